/*
 * Builds the face page fragment from the shared web view arguments and, when the page closes
 * itself, moves on to fetching the result.
 */
package com.netease.epay.sdk.face_base.ui;

import android.app.Activity;
import android.content.Intent;

import com.netease.epay.sdk.base.ui.WebViewFragment;

/**
 * The face provider's H5 page of a face check, shown by FaceWebViewActivity. Leaving it is the
 * user giving up (FaceWebViewActivity reports that to the "faceH5" controller); the page closing
 * itself ends the check, whose result is then fetched (FaceH5FetchResultActivity).
 */
public class FaceWebFragment extends WebViewFragment {

    public static FaceWebFragment newInstance(boolean isNeedTitle, String titleName, boolean isNeedSecondTitle, boolean isNeedBack,
                                              String helpAddress, String url, String postFormData, String cookieUrl, String cookies) {
        FaceWebFragment fragment = new FaceWebFragment();
        // All arguments go through WebViewFragment's args, so this fragment reads them as any web
        // view fragment does.
        fragment.setArguments(args(isNeedTitle, titleName, isNeedSecondTitle, isNeedBack, helpAddress, url, postFormData, cookieUrl, cookies));
        return fragment;
    }

    @Override
    protected void onPageClosed() {
        Activity activity = getActivity();
        // With no activity, as after the fragment is detached, the close does nothing and no
        // result is fetched.
        if (activity != null) {
            activity.startActivity(new Intent(activity, FaceH5FetchResultActivity.class));
            activity.finish();
        }
    }
}
