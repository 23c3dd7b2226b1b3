/*
 * Keeps a clear icon in the end compound-drawable slot in step with focus and text. The focus
 * listener and the text watcher both go through setClearIconVisible, which also obeys the
 * showClearIcon switch. onTouchEvent checks each touch first, and a release over the end padding
 * empties the field.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A one-line input with a clear icon at its end: the icon shows while the field has focus and
 * text (when showing it is allowed), and a tap on it empties the field.
 */
public class ClearEditText extends EditText {
    private Drawable clearIcon;
    private boolean showClearIcon = true;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        // setCompoundDrawables uses the drawable's bounds as they are, so the icon is sized here
        // to 18 dp, e.g. 54 px at density 3.
        clearIcon.setBounds(0, 0, size, size);
        setClearIconVisible(false);
        // A focus listener set later by a caller replaces this one, and focus would then stop
        // toggling the icon.
        setOnFocusChangeListener((v, hasFocus) -> setClearIconVisible(hasFocus && length() > 0));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setShowClearIcon(boolean show) {
        this.showClearIcon = show;
        if (!show) {
            setClearIconVisible(false);
        }
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Only the end slot changes; the start, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawables(d[0], d[1], visible && showClearIcon ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        // A tap counts when it is released right of the width minus the total right padding, which
        // covers the icon and its padding, e.g. width 600 and padding 80 need x > 520.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
