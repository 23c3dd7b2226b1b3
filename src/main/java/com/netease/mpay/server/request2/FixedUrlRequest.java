package com.netease.mpay.server.request2;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.RequestParam;

import java.util.ArrayList;

/**
 * Request sent to a URL the caller supplies whole. getUrl returns it unchanged and ignores the
 * empty path given to the parent, and buildParams returns null in place of a parameter list.
 */
public class FixedUrlRequest extends ApiRequest<Void> {

    private String url;

    public FixedUrlRequest(String url) {
        super(0, "");
        this.url = url;
    }

    @Override
    public String getUrl(Activity activity, String schemeConfig) {
        return url;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        return null;
    }
}
