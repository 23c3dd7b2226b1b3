/*
 * Binds a set-password page for a mobile number given as a string. The page shows a title with the
 * formatted number when one is present. A PasswordEditor and a set button share one validating
 * listener. Only a password that passes every check reaches onPasswordSet; any other input gets a
 * message through showMessage.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.view.widget.PasswordEditor;
import com.netease.mpay.widget.ThrottledClickListener;

public class MobileSetPassword extends BaseLoginPage<String, MobileSetPassword.SetPasswordView> {
    private PasswordEditor passEditor;

    public MobileSetPassword(Activity activity, String mobile, SetPasswordView callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_set_pass), mobile, callback);
    }

    // only visible ASCII characters ('!' to '~') are allowed
    private boolean isPrintable(String pass) {
        // An empty string returns true. "abc def" returns false because a space falls below '!',
        // and "é" returns false because it falls above '~'.
        for (char c : pass.toCharArray()) {
            if (c < '!' || c > '~') {
                return false;
            }
        }
        return true;
    }

    @Override
    void bindViews() {
        TextView title = (TextView) rootView.findViewById(R.id.netease_mpay__title);
        // With a null or empty mobile the title is hidden rather than showing an empty number.
        if (!TextUtils.isEmpty(initData)) {
            title.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__set_pass_title, PhoneUtils.formatPhone(initData)));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        final ThrottledClickListener click = new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                String pass = passEditor.getText();
                // The checks run in order: empty, then characters, then length 6 to 16 inclusive.
                // "abc 12345" fails on characters even though its length is valid; "abc" passes
                // the character check and fails on size; "abcdef" is accepted.
                if (pass.equals("")) {
                    String emptyVerify = PluginHelper.getText(activity, R.string.netease_mpay__login_input_password);
                    viewCallback.showMessage(emptyVerify);
                } else if (!isPrintable(pass)) {
                    String illegalPass = PluginHelper.getText(activity, R.string.netease_mpay__login_err_password_illeagal_character);
                    viewCallback.showMessage(illegalPass);
                } else if (pass.length() >= 6 && pass.length() <= 16) {
                    viewCallback.onPasswordSet(pass);
                } else {
                    String illegalLength = PluginHelper.getText(activity, R.string.netease_mpay__login_err_password_size);
                    viewCallback.showMessage(illegalLength);
                }
            }
        }.withClickAction();

        // Passing the same listener to the editor means the editor's submit action runs the same
        // validation as the button.
        passEditor = new PasswordEditor(rootView.findViewById(R.id.netease_mpay__pass_editor), click, (new CommonConfigStore(activity)).getCommonConfig().passwordEditorConfig);
        passEditor.setHint(PluginHelper.getText(activity, R.string.netease_mpay__set_mobile_pass_hint));
        rootView.findViewById(R.id.netease_mpay__set).setOnClickListener(click);
    }

    public interface SetPasswordView extends ScreenListener {
        void onPasswordSet(String password);
    }
}
