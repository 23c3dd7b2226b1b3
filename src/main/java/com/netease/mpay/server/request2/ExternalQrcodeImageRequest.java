package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Requests an external QR code image from a fixed path. It passes the game id, uid and data id as
 * three plain parameters and sends none of the base defaults.
 */
public class ExternalQrcodeImageRequest extends BaseApiRequest {
    private String gameId;
    private String uid;
    private String dataId;

    public ExternalQrcodeImageRequest(String gameId, String uid, String dataId) {
        super("/api/qrcode/external_image");
        this.gameId = gameId;
        this.uid = uid;
        this.dataId = dataId;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        // The fields are private and set only in the constructor, so these values stay fixed for
        // the life of the request.
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("uid", uid));
        params.add(new StringParam("data_id", dataId));
        return params;
    }
}
