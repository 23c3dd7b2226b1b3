/*
 * Opens the face check's first screen after the base controller has started.
 */
package com.netease.epay.sdk.face_base.controller;

import android.content.Context;

import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.face_base.ui.FaceH5TransparentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller "faceH5": the face check on the face provider's H5 page. Its screens upload the
 * identity, show the page, then fetch the check's result (isFaceFetchSuccess once fetched).
 */
public class FaceH5Controller extends BaseFaceController {
    /**
     * Java's default false holds until a screen sets it.
     */
    public boolean isFaceFetchSuccess;

    public FaceH5Controller(JSONObject bus, ControllerCallback callback) throws JSONException {
        super(bus, callback);
    }

    @Override
    public void start(Context context) {
        // The base start runs first, then the see-through screen opens with no extras.
        super.start(context);
        JumpUtil.go2Activity(context, FaceH5TransparentActivity.class, null);
    }
}
