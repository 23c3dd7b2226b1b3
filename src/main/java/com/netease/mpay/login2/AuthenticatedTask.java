/*
 * Base for tasks that need a signed-in account. The doInBackground method is final: it loads the
 * account stored under gameKey into session and only then calls fetchData, so subclasses can read
 * session.userId and session.account there. A missing account, an empty userId or account, or a
 * false extFlagTwo after setCancelable() ends the task with a MessageException carrying the
 * login-expired text.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerException;

public abstract class AuthenticatedTask<Data> extends AsyncTask2<Data> {
    protected LoginAccount session;
    protected boolean cancelable = false;

    protected AuthenticatedTask(Activity act, String gameId, String gameKey, ResultCallback2<Data> callback) {
        super(act, gameId, gameKey, callback);
    }

    /**
     * Returns this so it can be chained after construction. It must be called before the task
     * runs, because doInBackground reads cancelable.
     */
    public AuthenticatedTask setCancelable() {
        cancelable = true;
        return this;
    }

    @Override
    protected final Data doInBackground(TaskContext ctx) throws ServerException {
        String errLoginInvalid = PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again);
        session = ctx.store.getAccountStore().getAccountByGameKey(gameKey);

        if (null == session || TextUtils.isEmpty(session.userId) || TextUtils.isEmpty(session.account) || (cancelable && !session.extFlagTwo)) {
            throw new ServerException.MessageException(errLoginInvalid);
        }

        return fetchData(ctx);
    }

    protected abstract Data fetchData(TaskContext ctx) throws ServerException;
}
