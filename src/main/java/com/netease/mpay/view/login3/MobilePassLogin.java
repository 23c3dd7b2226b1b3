/*
 * Binds the password login page for a known mobile number, whose init data is that number as a
 * string. The page echoes the formatted number and builds a PasswordEditor. One listener, shared
 * by the editor and the login button, sends the typed text to onPasswordLogin. Two more links send
 * the user to SMS login and to the assist flow through the PassLoginView callback.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.view.widget.PasswordEditor;
import com.netease.mpay.widget.ThrottledClickListener;

public class MobilePassLogin extends BaseLoginPage<String, MobilePassLogin.PassLoginView> {
    private PasswordEditor passEditor;

    public MobilePassLogin(Activity activity, String mobile, PassLoginView callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_pass_login), mobile, callback);
    }

    @Override
    void bindViews() {
        ((TextView) rootView.findViewById(R.id.netease_mpay__echo_mobile))
                .setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__login_echo_format, PhoneUtils.formatPhone(initData)));

        // The editor and the login button share this listener, so submitting from either one sends
        // the same text.
        ThrottledClickListener loginClick = new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // Reads passEditor when clicked, not when bound, so it needs the assignment just
                // below. No validation happens here; the raw text goes to the callback.
                viewCallback.onPasswordLogin(passEditor.getText());
            }
        }.withClickAction();

        // The editor's behaviour comes from passwordEditorConfig, which a new CommonConfigStore
        // reads on each bind.
        passEditor = new PasswordEditor(rootView.findViewById(R.id.netease_mpay__pass_editor),
                loginClick, (new CommonConfigStore(activity)).getCommonConfig().passwordEditorConfig);
        passEditor.setHint(PluginHelper.getText(activity, R.string.netease_mpay__login_input_login_password));

        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(loginClick);

        rootView.findViewById(R.id.netease_mpay__sms_login).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                viewCallback.onSmsLoginClick();
            }
        }.withClickAction());

        rootView.findViewById(R.id.netease_mpay__assist).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                viewCallback.onAssistClick();
            }
        }.withClickAction());
    }

    public interface PassLoginView extends ScreenListener {
        void onPasswordLogin(String password);

        void onSmsLoginClick();

        void onAssistClick();
    }
}
