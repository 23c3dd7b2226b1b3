/*
 * Gets QR code info and loads its images in the background. requestData uses the given PayResp2 if
 * one was passed; otherwise it fetches one with a QrCodeCreateRequest. It then requests the QR
 * image by the info's uuid and loads it through the pay config's image loader, plus an icon image
 * when qrcodeIconUrl is set.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.localstore.cache.ImageLoader;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request2.QrcodeImageRequest;
import com.netease.mpay.server.login.QrCodeCreateRequest;
import com.netease.mpay.server.response.AvatarResult;
import com.netease.mpay.server.response.PayResp2;

public class AvatarLoadTask extends AsyncTask2<AvatarResult> {
    private PayResp2 avatarInfo;
    private int avatarWidth;
    private int avatarHeight;

    public AvatarLoadTask(Activity activity, String gameId, String gameKey, PayResp2 avatarInfo, int avatarWidthDp, int avatarHeightDp, ResultCallback2<AvatarResult> callback) {
        super(activity, gameId, gameKey, callback);
        this.avatarInfo = avatarInfo;
        this.avatarWidth = avatarWidthDp;
        this.avatarHeight = avatarHeightDp;
        execute();
    }

    @Override
    protected AvatarResult doInBackground(TaskContext ctx) throws ServerException {
        return requestData(ctx);
    }

    protected AvatarResult requestData(AsyncTask2<AvatarResult>.TaskContext ctx) throws ServerException {
        PayResp2 info = avatarInfo;
        // A null avatarInfo costs one extra network round trip before the image request.
        if (null == info) {
            ServerClient<PayResp2> client = new ServerClient<PayResp2>(activity, gameId, gameKey);
            QrCodeCreateRequest request = new QrCodeCreateRequest(gameId, ctx.getRequestInfo().deviceId);
            info = client.request(request);
        }

        AvatarResult result = new AvatarResult(info);
        // Failures from here on are only logged. The result is still returned with its info, and
        // avatar or thumbnail is then not assigned by this code, so callers must cope with a
        // missing image.
        try {
            QrcodeImageRequest imageRequest = new QrcodeImageRequest(gameId, result.info.uuid);
            String responseHeaders = new ServerClient<>(activity, gameId, gameKey).requestRaw(imageRequest).first;

            ImageLoader loader = new PayConfigLoader(activity, gameId).getImageLoader();
            result.avatar = loader.loadImage(responseHeaders, avatarWidth, avatarWidth, false, true);
            // The icon is skipped for a null or empty URL, and its size uses avatarHeight for both
            // dimensions.
            if (!TextUtils.isEmpty(result.info.qrcodeIconUrl)) {
                result.thumbnail = loader.loadImage(result.info.qrcodeIconUrl, avatarHeight, avatarHeight, true, true);
            }
        } catch (Exception e) {
            Logger2.log(e);
        }

        return result;
    }
}
