/*
 * Builds a request to the queue endpoint for a given group, optionally carrying a key. setKeyValue
 * sets two things: the key, which is sent as a parameter, and the value, which getUrl uses as the
 * host in place of ServerUrls.getQueueUrl(). It must be called before the URL and parameters are
 * built in order to affect them.
 */
package com.netease.mpay.server.queue;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.ServerUrls;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class QueueRequest extends ApiRequest {

    private String group;
    private String key;
    private String value;

    public QueueRequest(String group) {
        super(0, "/queue");
        this.group = group;

        key = null;
        value = null;
    }

    @Override
    public String getUrl(Activity activity, String backupUrl) {
        String host;
        // A null or empty value falls back to the default queue host; any other value becomes the
        // host outright, e.g. value "H" gives "H/queue".
        if (TextUtils.isEmpty(value)) {
            host = ServerUrls.getQueueUrl();
        } else {
            host = value;
        }

        return host + path;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("group", group));

        // The key parameter is left out entirely when key is null or empty, so a request built
        // without setKeyValue sends only group.
        if (!TextUtils.isEmpty(key)) {
            params.add(new StringParam("key", key));
        }
        return params;
    }

    public void setKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
