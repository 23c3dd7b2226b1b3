package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.RequestParam;

import java.util.ArrayList;

/**
 * 订单帮助请求
 */
public class GameOrderHelpRequest extends BaseApiRequest {
    public GameOrderHelpRequest(String gameId) {
        // The game id goes straight into the path; no parameters follow.
        super("/games/" + gameId + "/orders/payments/help");
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        return null;
    }
}
