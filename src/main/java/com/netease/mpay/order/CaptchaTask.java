/*
 * Loads a captcha image in the background and reports it to a CaptchaCallback rather than a
 * ResultCallback2. With no image URL, fetchBitmap first requests a captcha token and uses that
 * token as the URL, then loads a square bitmap through ImageCache. onTaskResult swaps in a wrapper
 * that routes a bitmap to onBitmap, a null bitmap to onUrl and failures to onError.
 */
package com.netease.mpay.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.localstore.cache.ImageCache;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.order.CaptchaTokenRequest;
import com.netease.mpay.server.response.TokenResp;

public class CaptchaTask extends AsyncTask2 {

    public interface CaptchaCallback {
        void onBitmap(Bitmap bitmap);
        void onUrl(String url);
        void onError(ResultCallback2.ErrorCode code, String error);
    }

    private String authToken;
    private String deviceId;
    private String imageKey;
    private String imageUrl;
    private int imageSize;

    private CaptchaCallback listener;

    // not started here; begin() starts the task
    public CaptchaTask(Activity context, String guide, String caption, String authToken, String deviceId, String imageKey, String imageUrl, int imageSize, CaptchaCallback listener) {
        // The callback given to super is null; results reach the listener only through the wrapper
        // built in onTaskResult.
        super(context, guide, caption, null);

        this.authToken = authToken;
        this.deviceId = deviceId;
        this.imageKey = imageKey;
        this.imageUrl = imageUrl;
        this.imageSize = imageSize;

        this.listener = listener;
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetchBitmap(ctx);
    }

    protected Bitmap fetchBitmap(TaskContext ctx) throws ServerException {

        // Null or empty triggers the token request, which uses the session token, auth token,
        // device id and image key; a preset URL skips the network call.
        if (TextUtils.isEmpty(this.imageUrl)) {
            TokenResp tokenResp = new ServerClient<TokenResp>(context, session, config)
                    .send(new CaptchaTokenRequest(session, ctx.getSession().token, authToken, deviceId, imageKey));
            // Kept on the field so the success wrapper can pass this same URL to onUrl.
            this.imageUrl = tokenResp.token;
        }

        // A square bitmap with imageSize on both sides.
        return new ImageCache(context).loadBitmap(this.imageUrl, this.imageSize, this.imageSize, false, true);
    }

    public CaptchaTask begin() {
        super.start();
        return this;
    }

    @Override
    public void start() {
        // Both entry points end in super.start(), so starting through start() or begin() behaves
        // the same.
        begin();
    }

    @Override
    protected void onTaskResult(TaskResult result, ResultCallback2 callback) {
        // The callback argument is ignored in favour of this wrapper. A null listener makes both
        // outcomes do nothing.
        super.onTaskResult(result, new ResultCallback2<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                if (listener == null) {
                    return;
                } else if (result == null) {
                    listener.onUrl(imageUrl);
                } else {
                    listener.onBitmap(result);
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String error) {
                if (listener != null) {
                    listener.onError(errorCode, error);
                }
            }
        });
    }
}
