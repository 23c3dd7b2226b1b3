/*
 * The page's root is the activity's realname_code view, and its init data is the code string.
 * bindViews puts that string in the message text and makes the negative button call the listener's
 * onBack.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.ThrottledClickListener;

/**
 * The realname flow's third page: shows the challenge code given at launch, with a way back.
 */
public class RealnameCodePage extends BaseLoginPage<String, RealnameCodePage.RealnameCodeListener> {

    /**
     * Adds onBack to the base listener, so the owner decides where back leads.
     */
    public interface RealnameCodeListener extends ScreenListener {
        void onBack();
    }

    public RealnameCodePage(Activity activity, String code, RealnameCodeListener viewCallback) {
        // The root is looked up in the activity's current layout, which must already contain
        // realname_code when the page is built.
        super(activity, activity.findViewById(R.id.netease_mpay__realname_code), code, viewCallback);
    }

    @Override
    void bindViews() {
        ((TextView) rootView.findViewById(R.id.netease_mpay__realname_msg)).setText(initData);
        rootView.findViewById(R.id.netease_mpay__realname_negative).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                viewCallback.onBack();
            }
        });
    }
}
