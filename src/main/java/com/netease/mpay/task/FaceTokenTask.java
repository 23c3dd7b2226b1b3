/*
 * A chained task: it is constructed, optionally given a scene and face-detect data with
 * setVerifyData, then prepared with configure and showLoading, each of which returns the task. In
 * the background it reads the device and the session from the TaskContext and builds a
 * FaceTokenRequest. It sends the request through ApiClient and returns the reply cast to
 * TokenResp. Any piece that is missing (device, session or identity data) goes into the request as
 * null rather than failing.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.realname.FaceTokenRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;

/**
 * Asks the server for the face token of the logged-in account (FaceTokenRequest); the scene and
 * identity data go along when set.
 */
public class FaceTokenTask extends AsyncTask2<TokenResp> {
    /**
     * The default scene, sent unless setVerifyData replaces it.
     */
    private String scene = "on_verify";
    /**
     * While this is null, the realname, idRegion and idNum fields are sent as null.
     */
    private GLFaceDetectData data;

    /** userType: the login key whose account asks (the account logged in under it). */
    public FaceTokenTask(Activity activity, String gameId, String userType, ResultCallback2<TokenResp> callback) {
        super(activity, gameId, userType, callback);
    }

    /**
     * Replaces the scene and the data together. Passing null data clears the identity fields
     * again.
     */
    public FaceTokenTask setVerifyData(String scene, GLFaceDetectData data) {
        this.scene = scene;
        this.data = data;
        return this;
    }

    public FaceTokenTask configure() {
        setup();
        return this;
    }

    public FaceTokenTask showLoading() {
        setupLoading();
        return this;
    }

    @Override
    protected TokenResp doInBackground(TaskContext ctx) throws ServerException {
        DeviceInfo device = ctx.getDeviceInfo();
        LoginAccount account = ctx.getSession();
        // Each null check keeps a missing device or a logged-out session from throwing. The
        // request simply carries null for those fields.
        FaceTokenRequest request = new FaceTokenRequest(device == null ? null : device.deviceId,
                account == null ? null : account.userId, account == null ? null : account.token, scene,
                data == null ? null : data.realname, data == null ? null : data.idRegion, data == null ? null : data.idNum);
        // The cast relies on send returning a TokenResp for a FaceTokenRequest. Any other reply
        // type throws ClassCastException here.
        return (TokenResp) new ApiClient<>(activity, gameId, gameKey).send(request);
    }
}
