package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.RequestParam;

import java.util.ArrayList;

/**
 * Fetches the review configuration from a fixed path and returns null in place of a parameter
 * list.
 */
public class ReviewConfigRequest extends BaseApiRequest {
    public ReviewConfigRequest() {
        super("/api/other/review");
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        return null;
    }
}
