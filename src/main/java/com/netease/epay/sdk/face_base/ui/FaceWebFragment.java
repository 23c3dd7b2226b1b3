package com.netease.epay.sdk.face_base.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.epay.sdk.base.ui.WebViewFragment;

/**
 * The face provider's H5 page of a face check. Leaving it (the page done or given up) fetches the
 * check's result from the server (FaceH5FetchResultActivity), which ends the flow.
 */
public class FaceWebFragment extends WebViewFragment {

    public static FaceWebFragment newInstance(boolean isNeedTitle, String titleName, boolean isNeedSecondTitle, boolean isNeedBack,
                                              String helpAddress, String url, String postFormData, String cookieUrl, String cookies) {
        FaceWebFragment fragment = new FaceWebFragment();
        fragment.setArguments(args(isNeedTitle, titleName, isNeedSecondTitle, isNeedBack, helpAddress, url, postFormData, cookieUrl, cookies));
        return fragment;
    }

    @Override
    protected void back(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, FaceH5FetchResultActivity.class));
            activity.finish();
        }
    }

    @Override
    public boolean backKeyAction() {
        back(null);
        return true;
    }
}
