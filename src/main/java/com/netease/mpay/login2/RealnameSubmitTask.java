/*
 * Fetches a real-name ticket for a RealnameTask and then hands control back to that task. The
 * constructor initialises the task with the activity and app keys. doRequest first gives the task
 * the session token and the stored account for task.sessionKey, then requests a ticket of
 * task.getType(). On success the ticket token goes to task.execute. On failure the task may take
 * over through shouldRetry; otherwise a dialog is shown and task.onError runs once the user gives
 * up.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.realname.RealnameTicketRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.Alerter2;

public class RealnameSubmitTask extends AsyncTask2<TokenResp> {
    /**
     * The same task object is passed to any retry, so whatever it gained from init and setResult
     * carries over to the new attempt.
     */
    private RealnameTask task;

    public RealnameSubmitTask(Activity activity, String appId, String appKey, RealnameTask task) {
        // With a null callback, results reach only the wrapper built in handleResult.
        super(activity, appId, appKey, null);
        super.setup();
        this.task = task;
        task.init(activity, appId, appKey);
    }

    protected TokenResp doRequest(TaskContext context) throws ServerException {
        // setResult runs before the request, so the task holds the token and account even if the
        // ticket request fails.
        task.setResult(context.getSession().token, context.store.getLocalStore().getAccount(task.sessionKey));
        return (TokenResp) new ApiClient<>(activity, appId, appKey).send(new RealnameTicketRequest(context.getDeviceInfo().deviceId, task.sessionKey, context.getSession().token,
                task.getType()));
    }

    @Override
    protected void handleResult(TaskResult<TokenResp> netResult, ResultCallback2<TokenResp> callback) {
        super.handleResult(netResult, new ResultCallback2<TokenResp>() {
            @Override
            public void onError(final ErrorCode errorCode, final String message) {

                // A true return means the task handled the error itself, and no dialog is shown.
                if (task.shouldRetry(errorCode, message)) {
                    return;
                }

                if (ErrorCode.ERR_RETRY == errorCode) {
                    // ERR_RETRY offers retry and cancel. Retry starts a new RealnameSubmitTask
                    // with the same task, which calls init again; cancel reports the error to the
                    // task.
                    new Alerter2(activity).showAlertDialog(message, PluginHelper.getText(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new RealnameSubmitTask(activity, appId, appKey, task).start();
                        }
                    }, PluginHelper.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            task.onError(errorCode, message);
                        }
                    }, false);
                } else {
                    // Any other error shows a single OK button, which reports the error to the
                    // task.
                    new Alerter2(activity).showMessageDialogWithListener(message, PluginHelper.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            task.onError(errorCode, message);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(TokenResp result) {
                // Only the ticket token from the response is handed to the task, not the whole
                // response.
                task.execute(result.token);
            }
        });
    }

    @Override
    protected TokenResp doInBackground(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
