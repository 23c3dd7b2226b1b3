package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public abstract class BindUserRequest extends AccountBindings {
    protected BindUserRequest(int method, String relativeUrl) {
        super(method, relativeUrl);
    }

    protected BindUserRequest(String userId, String token) {
        super(userId, token);
    }

    abstract void addParams(ArrayList<RequestParam> params);

    @Override
    protected void addBindParams(ArrayList<RequestParam> params) {
        // Bind fields are sent only when a bound user was set; subclass params are always added
        // afterwards.
        if (bindUser != null) {
            params.add(new StringParam("bind_user_id", bindUser.userId));
            params.add(new StringParam("bind_token", bindUser.token));
        }
        addParams(params);
    }
}
