/*
 * Lets the page set the title of the WebViewFragment in the activity's layout container, and
 * optionally hide its left action buttons. The callback is confirmed with code 0 whether or not
 * anything was applied.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.SetWebViewOptionMsg;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;

import org.json.JSONObject;

public class SetWebviewOptionHandler extends FinanceHandler<SetWebViewOptionMsg> {
    @Override
    protected SetWebViewOptionMsg buildMsgFromJson(JSONObject json) {
        return new SetWebViewOptionMsg(json);
    }

    @Override
    protected void handleRequest(WebView wv, Context activity, SetWebViewOptionMsg runtime, JsCallback jsCallback) {
        // Nothing is changed unless the Context is a FragmentActivity and the fragment found under
        // FRAGMENT_LAYOUT_ID is a WebViewFragment.
        if (runtime != null && activity instanceof FragmentActivity) {
            FragmentActivity act = (FragmentActivity) activity;
            Fragment fragment = act.getSupportFragmentManager().findFragmentById(FragmentLayoutActivity.FRAGMENT_LAYOUT_ID);
            if (fragment instanceof WebViewFragment) {
                // Hiding only goes one way: false does not bring the buttons back. The title,
                // however, is set on every call, even when it is null.
                if (runtime.hideLeftBtns) {
                    ((WebViewFragment) fragment).hideActionMenuAndLostBackKey();
                }
                ((WebViewFragment) fragment).setTitleText(runtime.title);
            }
        }
        jsCallback.confirm(createRep(0, null));
    }
}
