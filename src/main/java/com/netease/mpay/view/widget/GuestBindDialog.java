/*
 * Builds a short toast naming the account that is now logged in: show fetches the welcome template
 * text, formatMessage fills the name into it, and displayName picks that name. The name falls back
 * from the nickname to the masked mobile, then to the account name as masked by PhoneUtils for the
 * login type.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;

/**
 * Tells the user which account the game is now logged in with, after a login or a guest bind:
 * its nickname, else its masked mobile, else its account name.
 */
public class GuestBindDialog {
    private final Activity activity;
    private final String gameId;
    private final String uid;
    private final String username;
    private final int loginType;
    private final String maskedMobile;
    private final String userType;

    public GuestBindDialog(Activity activity, String gameId, String uid, String username, int loginType, String maskedMobile, String userType) {
        this.activity = activity;
        this.gameId = gameId;
        this.uid = uid;
        this.username = username;
        this.loginType = loginType;
        this.maskedMobile = maskedMobile;
        this.userType = userType;
    }

    /**
     * A template with a "%" is treated as a format string that takes the name as its one argument.
     * Any other template just gets the name appended, so "Welcome, " with the nickname "Ann" gives
     * "Welcome, Ann".
     */
    public String formatMessage(String nickname, String template) {
        String name = displayName(nickname);
        return template.contains("%") ? String.format(template, name) : template + name;
    }

    public void show(String nickname, String avatarUrl) {
        // No toast is made for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, formatMessage(nickname, PluginHelper.getText(activity, R.string.netease_mpay__login_welcome_template)),
                Toast.LENGTH_SHORT).show();
    }

    private String displayName(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        if (!TextUtils.isEmpty(maskedMobile)) {
            return maskedMobile;
        }
        // With no nickname, mobile or username the name is empty, so the message is the template
        // alone, or the template formatted with "".
        return username != null ? PhoneUtils.maskAccount(username, loginType) : "";
    }
}
