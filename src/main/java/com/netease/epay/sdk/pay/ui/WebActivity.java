package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;
import com.netease.epay.sdk.base_pay.PayData;

/**
 * The cashier as an H5 page: opens the merchant's pay url (extra WebActivity_h5PostUrl) full-screen.
 */
public class WebActivity extends FragmentLayoutActivity {
    public static final String KEY_H5_POST_URL = "WebActivity_h5PostUrl";

    @Override
    public Fragment getFirstFragment() {
        String url = getIntent() == null ? null : getIntent().getStringExtra(KEY_H5_POST_URL);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return WebPayFullFragment.newInstance(true, url, PayData.mainOrderId);
    }

    /**
     * A full-screen pay page in a web view; its arguments name the url (WebView_postUrl), whether
     * it shows a title (WebView_isNeedTitle) and the order it pays (WebActivity_main_orderId).
     */
    public static class WebPayFullFragment extends WebViewFragment {

        public static WebPayFullFragment newInstance(boolean showTitle, String url, String orderId) {
            WebPayFullFragment fragment = new WebPayFullFragment();
            Bundle args = new Bundle();
            args.putString("WebView_postUrl", url);
            args.putBoolean("WebView_isNeedTitle", showTitle);
            args.putString("WebActivity_main_orderId", orderId);
            fragment.setArguments(args);
            return fragment;
        }

        /** The kind of pay page, for the pay result's tracking. */
        public String getType() {
            return "h5pay";
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Bundle in = getArguments();
            if (in != null) {
                in.putAll(WebViewFragment.args(in.getBoolean("WebView_isNeedTitle", true), null, false, true,
                        null, in.getString("WebView_postUrl"), null, null, null));
            }
            super.onCreate(savedInstanceState);
        }
    }
}
