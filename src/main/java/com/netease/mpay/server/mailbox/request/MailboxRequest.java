/*
 * Base for mailbox calls, building each URL on the mailbox address read from the stored common
 * config, under /api/mailbox.
 */
package com.netease.mpay.server.mailbox.request;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.UrlUtils;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.localstore.CommonConfigStore;

public abstract class MailboxRequest extends ApiRequest {

    protected MailboxRequest(int method, String action) {
        super(method, action);
    }

    @Override
    public String buildUrl(Activity activity, String gameId) {
        CommonConfigStore configStore = new CommonConfigStore(activity);
        final String mailboxUrl = configStore.getCommonConfig().mailboxUrl;
        // With no mailbox address configured, the empty or null value is returned unchanged and no
        // URL is built.
        if (TextUtils.isEmpty(mailboxUrl)) {
            return mailboxUrl;
        }

        StringBuilder sb = new StringBuilder(UrlUtils.normalize(mailboxUrl));
        sb.append("/api/mailbox");
        // A slash is inserted only when path lacks one, so "x" and "/x" both give
        // <base>/api/mailbox/x.
        if (!TextUtils.isEmpty(path) && !path.startsWith("/")) {
            sb.append("/");
        }
        sb.append(path);
        return sb.toString();
    }
}
