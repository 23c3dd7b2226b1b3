package com.netease.mpay.server.request2;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.ServerUrls;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Builds the address and parameters for the real-name self-verification page, sent as five plain
 * parameters. When the service URL contains qatest, the address is rebuilt on a fixed host from
 * the service URL's last segment. Otherwise the parent's URL is used.
 */
public class RealnameVerifySelfRequest extends BaseApiRequest {

    private String gameId;
    private String deviceId;
    private String uid;
    private String token;
    private String scene;

    public RealnameVerifySelfRequest(String gameId, String deviceId, String uid, String token, String scene) {
        super("/page/assets/realname/verify_self/");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.uid = uid;
        this.token = token;
        this.scene = scene;
    }

    @Override
    public String getUrl(Activity activity, String schemeConfig) {
        String serviceUrl = ServerUrls.getServiceUrl();

        if (serviceUrl.contains("qatest")) {
            // A trailing slash on the service URL does not matter, because split discards trailing
            // empty pieces. If the last segment is qa2, the result is the fixed host, then qa2,
            // then /page/assets/realname/verify_self/.
            String[] split = serviceUrl.split("/");
            return "https://service.example/" + split[split.length - 1] + path;
        }
        return super.getUrl(activity, schemeConfig);
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        // The list is built by hand rather than through the base helpers, so opt_fields is not
        // included.
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("uid", uid));
        params.add(new StringParam("token", token));
        params.add(new StringParam("scene", scene));

        return params;
    }
}
