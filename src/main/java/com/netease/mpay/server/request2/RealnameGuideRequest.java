package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * 获取实名认证引导请求
 */
public class RealnameGuideRequest extends BaseApiRequest {
    String userId;
    String token;

    /**
     * 构造方法
     */
    public RealnameGuideRequest(String userId, String token) {
        super("/api/users/realname/guide");
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        // The key here is id, while the URS request uses user_id for the same kind of value.
        params.add(new StringParam("id", userId));
        params.add(new StringParam("token", token));
        return params;
    }
}
