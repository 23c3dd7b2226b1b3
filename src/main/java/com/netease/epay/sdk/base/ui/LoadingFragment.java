/*
 * Dialog fragment that shows only the loading layout.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.R;

/**
 * The loading dialog shown while a request runs (tag "netLoading").
 */
public class LoadingFragment extends SdkFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_loading, container, false);
    }

    @Override
    public boolean onDialogBackPressed() {
        // Every back press is reported as handled, so back does not close the loading dialog.
        return true;
    }
}
