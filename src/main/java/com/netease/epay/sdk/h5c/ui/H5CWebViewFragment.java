/*
 * Builds the web part of a page. onCreateView takes an H5cWebView from H5CWebViewCacheHolder,
 * moves it into a fresh frame and configures it for the url. It then installs clients that inject
 * the bridge after each load and pass titles up to the hosting H5CWebViewActivity, and finally
 * loads the url. onDestroyView detaches that web view and destroys it.
 */
package com.netease.epay.sdk.h5c.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.h5c.turbo.H5CWebViewCacheHolder;
import com.netease.epay.sdk.h5c.view.H5cWebView;

/**
 * The web part of an H5C page: an H5cWebView (the prepared one when the turbo holder has it) with
 * the JS bridge, loading the page's url.
 */
public class H5CWebViewFragment extends Fragment {
    public static final String TAG = "H5CWebViewFragment";
    private static final String ARG_URL = "url";
    /** Version of the bridge script injected into loaded pages (the local one). */
    private static final int BRIDGE_VERSION = 26;
    private H5cWebView webView;

    public static H5CWebViewFragment newInstance(String url) {
        H5CWebViewFragment fragment = new H5CWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The url comes from the arguments bundle that newInstance set, so it survives re-creation
        // of the fragment.
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        webView = H5CWebViewCacheHolder.getInstance().obtain(getActivity());
        // A web view handed out by the holder may still be attached elsewhere, and a view can have
        // only one parent, so it is detached first.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setHyBridConfigs(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, not just the first, so each new document gets the
                // bridge at BRIDGE_VERSION.
                webView.initBridge(BRIDGE_VERSION);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The fragment may be detached or hosted by another activity, so the title is
                // forwarded only to an H5CWebViewActivity.
                if (getActivity() instanceof H5CWebViewActivity) {
                    ((H5CWebViewActivity) getActivity()).onPageTitle(title);
                }
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return root;
    }

    public H5cWebView getWebView() {
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is removed from its parent before destroy, so the frame does not keep a
        // destroyed view as a child.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }
}
