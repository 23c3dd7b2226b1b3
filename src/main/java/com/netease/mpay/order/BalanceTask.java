/*
 * Loads two images into a QR payment result in the background. The constructor stores its
 * arguments and starts the task. fetch either reuses the cached ResultResp or requests one with
 * the auth token, channel id and quota, then wraps it in a QrCodeResp. It then asks the server for
 * the QR image URL and loads both bitmaps through ImageCache before the result goes to the
 * callback.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.Logger2;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.localstore.cache.ImageCache;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.ExternalPayQrcodeRequest;
import com.netease.mpay.server.request2.ExternalQrcodeImageRequest;
import com.netease.mpay.server.response.QrCodeResp;
import com.netease.mpay.server.response.ResultResp;
import com.netease.mpay.server.response.TokenResp;

public class BalanceTask extends AsyncTask2 {

    private String authToken;
    private int quota;

    private String channelId;
    private ResultResp cachedResult;

    private int width;
    private int height;

    public BalanceTask(Activity context, String guide, String caption, String authToken, int quota, String channelId, ResultResp cachedResult, int width, int height, ResultCallback2<QrCodeResp> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.quota = quota;
        this.channelId = channelId;
        this.cachedResult = cachedResult;
        this.width = width;
        this.height = height;

        // Called only after every field is set, because fetch reads them.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected QrCodeResp fetch(TaskContext ctx) throws ServerException {

        // A non-null cachedResult skips this network call. A ServerException here is outside the
        // try below, so it fails the whole task.
        ResultResp resp = cachedResult != null ? cachedResult : new ServerClient<ResultResp>(context, session, config).send(new ExternalPayQrcodeRequest(session, authToken, channelId, quota));

        QrCodeResp ret = new QrCodeResp(resp);
        // image failures are only logged; the result is returned without them
        try {
            ImageCache cache = new ImageCache(context);

            // The token field of this response holds the URL of the QR image.
            String qrCodeUrl = new ServerClient<TokenResp>(context, session, config).sendRaw(new ExternalQrcodeImageRequest(session, authToken, channelId)).token;
            // Loaded as a square, width on both sides.
            ret.qrImage = cache.loadBitmap(qrCodeUrl, width, width, false, true);
            // The rounded image is the icon shown with the QR code, from the response's iconUrl.
            ret.qrImageRounded = cache.loadBitmap(ret.qrInfo.iconUrl, height, height, true, true);

        } catch (Exception e) {
            // Partial results survive: if the QR image loaded and the icon then fails, qrImage
            // stays set and only qrImageRounded is missing.
            Logger2.logException(e);
        }
        return ret;
    }

}
