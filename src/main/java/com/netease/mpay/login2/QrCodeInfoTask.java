/*
 * Asks the service what a scanned code refers to. It sends one QrCodeInfoRequest with the game id,
 * the device id if known, the scanned uuid and the optional scene, and returns the response
 * unchanged.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.QrCodeInfoRequest;
import com.netease.mpay.server.response.QrScannerResponse;

/**
 * What a scanned code is for (QrCodeInfoRequest), asked with this device's id and the scene the
 * scanner was opened in.
 */
public class QrCodeInfoTask extends AsyncTask2<QrScannerResponse> {
    private final String uuid;
    /**
     * This stays null unless withScene() is called before the task runs.
     */
    private String scene;

    public QrCodeInfoTask(Activity activity, String gameId, String uuid, ResultCallback2<QrScannerResponse> callback) {
        // No game key is passed to the base class.
        super(activity, gameId, null, callback);
        this.uuid = uuid;
    }

    public QrCodeInfoTask withScene(String scene) {
        this.scene = scene;
        return this;
    }

    @Override
    protected QrScannerResponse doInBackground(TaskContext ctx) throws ServerException {
        DeviceInfo device = ctx.getDeviceInfo();
        // A missing device sends a null device id instead of failing.
        return new ServerClient<QrScannerResponse>(activity, gameId, gameKey)
                .request(new QrCodeInfoRequest(gameId, device == null ? null : device.deviceId, uuid, scene));
    }
}
