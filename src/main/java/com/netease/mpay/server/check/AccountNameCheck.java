/*
 * Lets a background thread ask the user a yes/no question and wait for the answer. check posts the
 * dialog to the UI thread and then parks the calling thread on a BlockingResult. The OK, Cancel
 * and dismiss callbacks each fill that result, and the returned Boolean is never null.
 */
package com.netease.mpay.server.check;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.R;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.BlockingResult;

/**
 * Asked from a login task's background thread when the server answered with another account
 * than the name the user typed: the user confirms on the UI thread whether to go on with it.
 */
public class AccountNameCheck {
    private final Activity activity;
    private final String gameId;
    private final String sessionId;

    public AccountNameCheck(Activity activity, String gameId, String sessionId) {
        this.activity = activity;
        this.gameId = gameId;
        this.sessionId = sessionId;
    }

    /** Blocks until the user answers; a closed activity or a cancelled dialog counts as no. */
    public Boolean check(final int code) {
        final BlockingResult<Boolean> result = new BlockingResult<Boolean>();
        // Returning here matters: a finishing activity would not show the dialog, so nothing would
        // set the result that await waits for.
        if (activity == null || activity.isFinishing()) {
            return Boolean.FALSE;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Alerter2(activity).showAlertDialogWithCancel(
                        activity.getString(R.string.netease_mpay__login_other_account_confirm),
                        activity.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.setResult(Boolean.TRUE);
                            }
                        }, activity.getString(R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.setResult(Boolean.FALSE);
                            }
                        }, false, new Alerter2.CancelCallback() {
                            @Override
                            public void onDismiss() {
                                result.setResult(Boolean.FALSE);
                            }
                        });
            }
        });
        result.await();
        // Boolean.TRUE.equals turns a null result into false.
        return Boolean.TRUE.equals(result.getResult());
    }
}
