/*
 * Builds a WebViewFragment for a pay page. newInstance stores the URL, the title flag and the
 * order id in the arguments. onCreateView merges them with the Bundle that the base class's
 * args(...) builds, before the base view is created. getOrderId reads the order id back from the
 * same arguments. getType names the route for exit notices, and subclasses may override it.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.WebViewFragment;

/**
 * A full-screen web page that pays (an H5 cashier or a bank's gateway). Its arguments: the page
 * "WebView_postUrl", "WebView_isNeedTitle" and the order "WebActivity_main_orderId"; getType()
 * names the route whose controller hears how the page was left.
 */
public class WebPayFullFragment extends WebViewFragment {

    public static WebPayFullFragment newInstance(boolean showTitle, String url, String orderId) {
        WebPayFullFragment fragment = new WebPayFullFragment();
        Bundle args = new Bundle();
        args.putString("WebView_postUrl", url);
        args.putBoolean("WebView_isNeedTitle", showTitle);
        args.putString("WebActivity_main_orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments a fresh Bundle is used, so the title defaults to shown and the URL is
        // null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Bundle page = args(args.getBoolean("WebView_isNeedTitle", true), null, true, true, null,
                args.getString("WebView_postUrl"), null, null, null);
        // putAll adds the base keys while keeping the order id. setArguments comes before
        // super.onCreateView, so the base view is created with the merged arguments in place.
        args.putAll(page);
        setArguments(args);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public String getOrderId() {
        return getArguments() == null ? null : getArguments().getString("WebActivity_main_orderId");
    }

    /** The route key of the flow this page pays for. */
    public String getType() {
        return "pay";
    }
}
