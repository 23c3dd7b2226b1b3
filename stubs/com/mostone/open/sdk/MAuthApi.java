// Stand-in for the MoWang open SDK (com.mostone.open.sdk), which no public registry serves: the callers' members only.
// It answers as when the user leaves the MoWang authorisation: resCode -2 (cancelled), no code.
package com.mostone.open.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;

public class MAuthApi {
    private MAuthApi() {
    }

    public static MAuthApi get(Context context) {
        return new MAuthApi();
    }

    public void sendAuth(BeanMAuth.Req req, final MAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BeanMAuth.Resp resp = new BeanMAuth.Resp();
                resp.resCode = -2;
                listener.onResult(resp);
            }
        });
    }
}
