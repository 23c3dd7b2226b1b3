package com.netease.mpay.server.request2;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Sends a ticket to the address held in the stored common config. Its plain parameter list is
 * null. Only buildTicketParams gives data: a single ticket entry holding the constructor's
 * argument, with the game, device and token it receives left unused.
 */
public class TicketRequest extends BaseApiRequest {

    private String ticket;

    public TicketRequest(String deviceId) {
        super("");
        ticket = deviceId;
    }

    @Override
    public String getUrl(Activity activity, String schemeConfig) {
        // A new store is created on every call rather than kept on the request, so getUrl reads
        // the config each time it runs.
        return new CommonConfigStore(activity).getCommonConfig().ticketUrl;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        return null;
    }

    @Override
    public ArrayList<RequestParam> buildTicketParams(Context context, String gameId, String deviceId, String token) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("ticket", ticket));
        return params;
    }
}
