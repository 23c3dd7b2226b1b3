package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Requests a QR code image for a game and a uuid from a fixed path. It sends exactly game_id and
 * uuid and none of the base defaults, and both values are fixed at construction.
 */
public class QrcodeImageRequest extends BaseApiRequest {
    private String gameId;
    private String uuid;

    public QrcodeImageRequest(String gameId, String uuid) {
        super("/api/qrcode/image");
        this.gameId = gameId;
        this.uuid = uuid;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("uuid", uuid));
        return params;
    }
}
