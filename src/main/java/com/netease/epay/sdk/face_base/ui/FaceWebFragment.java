package com.netease.epay.sdk.face_base.ui;

import com.netease.epay.sdk.base.ui.WebViewFragment;

/**
 * The face provider's H5 page of a face check, shown by FaceWebViewActivity. Leaving it is the
 * user giving up (FaceWebViewActivity reports that to the "faceH5" controller).
 */
public class FaceWebFragment extends WebViewFragment {

    public static FaceWebFragment newInstance(boolean isNeedTitle, String titleName, boolean isNeedSecondTitle, boolean isNeedBack,
                                              String helpAddress, String url, String postFormData, String cookieUrl, String cookies) {
        FaceWebFragment fragment = new FaceWebFragment();
        fragment.setArguments(args(isNeedTitle, titleName, isNeedSecondTitle, isNeedBack, helpAddress, url, postFormData, cookieUrl, cookies));
        return fragment;
    }
}
