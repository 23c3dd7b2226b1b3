/*
 * Asks the server for a contract credential for the signed-in user and renders its secret as a
 * square bitmap of the requested size. Without a captcha it sends ApplyContract. After setCaptcha
 * with a non-empty value it sends ApplyAndPayContract carrying that value, so setCaptcha has to be
 * called before the task runs. The result bundles the secret, the token and the bitmap.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.contract.ApplyAndPayContract;
import com.netease.mpay.server.contract.ApplyContract;
import com.netease.mpay.server.response.AccountCredential;
import com.netease.mpay.localstore.cache.ImageCache;

public class QrCodeFetchTask extends AuthenticatedTask {
    private int type;
    private String captcha;
    private int size;

    /**
     * Pair credential (secret and token) plus the bitmap drawn from the secret.
     */
    public static class QrCodeResult extends AccountCredential.PairCredential {
        public Bitmap bitmap;

        QrCodeResult(String secret, String token, Bitmap bitmap) {
            super(secret, token);
            this.bitmap = bitmap;
        }
    }

    public QrCodeFetchTask(Activity activity, String appId, String appKey, int type, int size, ResultCallback2<QrCodeResult> callback) {
        super(activity, appId, appKey, callback);
        this.type = type;
        this.size = size;
        setup();
    }

    protected QrCodeResult doRequest(TaskContext context) throws ServerException {
        ApiRequest<AccountCredential> apiRequest;
        // captcha is null unless setCaptcha was called, and an empty string also selects the plain
        // ApplyContract.
        if (TextUtils.isEmpty(captcha)) {
            apiRequest = new ApplyContract(context.getDevice().deviceId, session.userId, session.token, type);
        } else {
            apiRequest = new ApplyAndPayContract(context.getDevice().deviceId, session.userId, session.token, type, captcha);
        }

        AccountCredential credential = new ApiClient<AccountCredential>(activity, appId, appKey).send(apiRequest);

        // A missing credential or an empty secret becomes a ServerException with the generic
        // server-error text, so no result is ever built without a secret.
        if (credential == null || TextUtils.isEmpty(credential.getSecret())) {
            throw new ServerException.Builder().setMessage(PluginHelper.getText(activity, R.string.netease_mpay__network_err_server));
        }
        String contractSlice = credential.getSecret();
        String sessionId = credential.getToken();

        // The bitmap is loaded through ImageCache from the secret string at size by size; for
        // example, size 300 asks for a 300 by 300 image.
        Bitmap bitmap = new ImageCache(activity).loadBitmap(credential.getSecret(), size, size, false, true);
        return new QrCodeResult(contractSlice, sessionId, bitmap);
    }

    public QrCodeFetchTask setCaptcha(String captcha) {
        this.captcha = captcha;
        return this;
    }

    @Override
    protected Object fetchData(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
