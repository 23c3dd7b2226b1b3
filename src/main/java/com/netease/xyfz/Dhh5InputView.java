/*
 * Manages a single EditText laid over the game's page so that the player types with the native
 * keyboard. The game first places and styles it (initLocation, setFontSize, setType and the other
 * setters). show(true) then reveals it and raises the keyboard. While it shows, every edit is sent
 * to JS through PluginEgret.sendToJS, and show(false), also fired by the done key, hides it and
 * sends the final text. The showing flag gates both the change and the completion events, and
 * adjustLocation and resetLocation use the stored rectangle to keep the field above the keyboard.
 */
package com.netease.xyfz;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native text input laid over the game's input element (openKeyboard / closeKeyboard). Its text
 * goes to JS as "nativeInputChange" {text} on each change and "nativeInputComplete" {text} when
 * the player finishes (done key or closing). adjustLocation gives how far the game must scroll so
 * the input stays above the keyboard.
 */
public class Dhh5InputView {
    private final Client client;
    private final EditText editText;
    /**
     * The rectangle the game last asked for, in pixels of the root layout. It is kept so that
     * resetLocation can restore it and adjustLocation can compute the scroll.
     */
    private int x, y, w, h;
    /**
     * True from show(true) until show(false). setText clears it for a moment so that text set in
     * code is not echoed back to JS.
     */
    private boolean showing = false;

    public Dhh5InputView(Client client) {
        this.client = client;
        editText = new EditText(client);
        editText.setBackgroundColor(Color.WHITE);
        editText.setPadding(8, 0, 8, 0);
        // Hidden until show(true), but it stays in the layout so its params can be set beforehand.
        editText.setVisibility(View.GONE);
        // NO_EXTRACT_UI stops the IME from swapping in a full-screen editor in landscape, so the
        // player still sees the game.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Suppresses events while the field is hidden or while setText is filling it.
                if (showing) {
                    send("nativeInputChange");
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME's done action, or a hardware Enter in single-line mode, finishes input.
                // In multi-line mode Enter falls through, returning false, so the editor handles
                // it.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !isMultiLine())) {
                    show(false);
                    return true;
                }
                return false;
            }
        });
        // The client's layout must hold a FrameLayout with id rootLayout. The view is added with
        // zero size, and initLocation later gives it its place through margins.
        FrameLayout root = (FrameLayout) client.findViewById(R.id.rootLayout);
        root.addView(editText, new FrameLayout.LayoutParams(0, 0));
    }

    private boolean isMultiLine() {
        return (editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
    }

    private void send(String event) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("text", editText.getText().toString());
            // The plugin is looked up on every send, so an Egret plugin must be registered with
            // the client before any text event fires.
            PluginEgret egret = (PluginEgret) client.getPlugin("Egret");
            egret.sendToJS(event, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setText(String text) {
        // Showing is cleared around setText so that the afterTextChanged it fires is not sent to
        // JS as a player edit; the flag is then restored.
        boolean was = showing;
        showing = false;
        editText.setText(text);
        // The caret moves to the end so the player goes on typing after the given text.
        editText.setSelection(editText.getText().length());
        showing = was;
    }

    public void initLocation(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) editText.getLayoutParams();
        // setLayoutParams is skipped when nothing changed, which avoids a relayout and makes
        // resetLocation a no-op when the field is already in place.
        if (lp.leftMargin == x && lp.topMargin == y && lp.width == w && lp.height == h) {
            return;
        }
        lp.leftMargin = x;
        lp.topMargin = y;
        lp.width = w;
        lp.height = h;
        editText.setLayoutParams(lp);
    }

    public void setFontSize(float size) {
        // The size is in raw pixels, not sp, so it matches the game's pixel measures and ignores
        // the user's font scale.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setFontColor(int color) {
        editText.setTextColor(color);
    }

    public void setMaxLength(int max) {
        // A max of zero or less sets an empty filter array, so there is no length limit.
        editText.setFilters(max > 0 ? new InputFilter[]{new InputFilter.LengthFilter(max)} : new InputFilter[0]);
    }

    public void setMultiLine(boolean multiLine) {
        int type = editText.getInputType();
        editText.setInputType(multiLine ? type | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                : type & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // isMultiLine reads the flag set here, and it decides whether a hardware Enter finishes
        // input.
        editText.setSingleLine(!multiLine);
    }

    /** "password", "number" or "tel"; anything else is plain text. */
    public void setType(String type) {
        // The multi-line flag survives only for plain text. For example, setMultiLine(true)
        // followed by setType("number") leaves just TYPE_CLASS_NUMBER, so isMultiLine becomes
        // false.
        int multi = editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        int inputType;
        if ("password".equals(type)) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if ("number".equals(type)) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if ("tel".equals(type)) {
            inputType = InputType.TYPE_CLASS_PHONE;
        } else {
            inputType = InputType.TYPE_CLASS_TEXT | multi;
        }
        editText.setInputType(inputType);
    }

    public void show(boolean show) {
        InputMethodManager imm = (InputMethodManager) client.getSystemService(Context.INPUT_METHOD_SERVICE);
        // show(true) may be repeated while the field shows; it only refocuses and asks for the
        // keyboard again.
        if (show) {
            showing = true;
            editText.setVisibility(View.VISIBLE);
            // Focus comes first so that this view is the one the keyboard serves.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else if (showing) {
            showing = false;
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.setVisibility(View.GONE);
            // Sent after hiding, with the final text, so the game can commit the value.
            send("nativeInputComplete");
        }
    }

    /** Scroll for the root so the input's bottom is at the top of the keyboard (visibleBottom); 0 when it is already above. */
    public int adjustLocation(int visibleBottom) {
        if (!showing) {
            return 0;
        }
        // Example: an input at y 900 with h 60, and a keyboard top at visibleBottom 800, gives 900
        // + 60 - 800 = 160 px of scroll. At y 500 the sum is -240, which is clamped to 0.
        return Math.max(0, y + h - visibleBottom);
    }

    /** The keyboard is closed: the input goes back to where the game put it (a no-op when it is there). */
    public void resetLocation() {
        initLocation(x, y, w, h);
    }
}
