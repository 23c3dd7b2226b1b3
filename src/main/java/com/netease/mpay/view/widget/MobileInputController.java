/*
 * Binds the zone label, number field and clear button found in the editor view, and keeps the
 * chosen zone in one field. The constructor splits the prefilled mobile with
 * PhoneUtils.parsePhone, picks its zone from the subclass's getZoneList and wires the listeners;
 * getMobile later joins the zone code to the trimmed number. Subclasses supply the zones, the
 * hint, content visibility and the entry and clear callbacks. Because the constructor calls
 * getZoneList and getHint, those two run before the subclass's own field initialisers and must not
 * depend on them.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.R;
import com.netease.mpay.account.model.ZoneInfo;

import java.util.ArrayList;

/**
 * The mobile number field of the login pages: a zone picker, the number and a clear button inside
 * the editor view. The page supplies the zones, the hint and what happens on entry.
 */
public abstract class MobileInputController {
    protected final Activity activity;
    private final View editorView;
    private final EditText numberInput;
    private final TextView zoneView;
    private final View clearView;
    /**
     * Null when getZoneList gives null or an empty list; showZone and getMobile then work with no
     * zone code.
     */
    private ZoneInfo zone;

    public MobileInputController(Activity activity, View editorView, String prefilledMobile, boolean enterToLogin) {
        this.activity = activity;
        this.editorView = editorView;
        numberInput = (EditText) editorView.findViewById(R.id.netease_mpay__mobile_input);
        zoneView = (TextView) editorView.findViewById(R.id.netease_mpay__mobile_zone);
        clearView = editorView.findViewById(R.id.netease_mpay__mobile_clear);

        PhoneUtils.PhoneNumber prefilled = PhoneUtils.parsePhone(prefilledMobile);
        ArrayList<ZoneInfo> zones = getZoneList();
        // An empty country code is looked up as "86", and a code the list lacks falls back to the
        // first zone.
        zone = findZone(zones, prefilled.countryCode);
        showZone();
        numberInput.setHint(getHint());
        numberInput.setText(prefilled.number);
        // The clear button shows only while the field holds text; the watcher below keeps it that
        // way after every edit.
        clearView.setVisibility(TextUtils.isEmpty(prefilled.number) ? View.GONE : View.VISIBLE);

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides the clear button, before the
                // page's onClearInput runs.
                numberInput.setText("");
                onClearInput();
            }
        });
        // Without enterToLogin the done key keeps the editor's default behaviour and never reaches
        // onMobileEntered.
        if (enterToLogin) {
            numberInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onMobileEntered(getMobile());
                        return true;
                    }
                    return false;
                }
            });
        }
        zoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickZone();
            }
        });
    }

    /** The zones offered; null or one zone shows no picker list. */
    public abstract ArrayList<ZoneInfo> getZoneList();

    public abstract String getHint();

    /** The page hides its content while the zone list is open. */
    public abstract void setContentVisible(boolean isVisible);

    public abstract void onMobileEntered(String mobileCountryCode);

    public abstract void onClearInput();

    /** The number with its zone, as "852-12345678", or the bare number for the default zone. */
    public String getMobile() {
        return PhoneUtils.joinNumber(zone != null ? zone.code : "", numberInput.getText().toString().trim());
    }

    public void onShow() {
        editorView.setVisibility(View.VISIBLE);
    }

    public void onHide() {
        editorView.setVisibility(View.INVISIBLE);
    }

    /** An empty number, one that is not all digits, or a default-zone number that is not 11 digits. */
    public static boolean isInvalidMobile(String mobile) {
        // Only numbers with no country code are length-checked: "1234567890" (10 digits) is
        // invalid, while any non-empty run of digits passes once a country code is present.
        PhoneUtils.PhoneNumber number = PhoneUtils.parsePhone(mobile);
        if (TextUtils.isEmpty(number.number) || !TextUtils.isDigitsOnly(number.number)) {
            return true;
        }
        return TextUtils.isEmpty(number.countryCode) && number.number.length() != 11;
    }

    /**
     * Example: with zones ["852", "86"], an empty code matches "86", while the unlisted code "1"
     * returns the first zone, "852". A null or empty list gives null.
     */
    private static ZoneInfo findZone(ArrayList<ZoneInfo> zones, String code) {
        if (zones == null || zones.isEmpty()) {
            return null;
        }
        for (ZoneInfo item : zones) {
            if (TextUtils.equals(item.code, TextUtils.isEmpty(code) ? "86" : code)) {
                return item;
            }
        }
        return zones.get(0);
    }

    private void showZone() {
        zoneView.setText(PhoneUtils.withCountryCode(zone != null ? zone.code : null));
    }

    private void pickZone() {
        final ArrayList<ZoneInfo> zones = getZoneList();
        // With fewer than two zones, tapping the label does nothing.
        if (zones == null || zones.size() < 2) {
            return;
        }
        String[] names = new String[zones.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = zones.get(i).name + " " + PhoneUtils.withCountryCode(zones.get(i).code);
        }
        // The content is hidden before the dialog opens. The dismiss listener brings it back
        // whether the user picks a row or cancels, since picking a row also dismisses the dialog.
        setContentVisible(false);
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The zones list captured by this call is indexed, so which lines up with the
                // names built above even if getZoneList would return a different list later.
                zone = zones.get(which);
                showZone();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setContentVisible(true);
            }
        }).show();
    }
}
