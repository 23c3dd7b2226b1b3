/*
 * RealnameTask variant that turns a real-name ticket into a status code for a SetRealnameCallback.
 * execute prefers the RealnameApi registered with MpayManager, maps its verify result to a status
 * and finishes. When no API is registered, it opens SetRealnameActivity if source is 1 and
 * finishes with 999 otherwise. finishWithStatus also marks the stored account as realname-set and
 * saves it when the status counts as set.
 */
package com.netease.mpay.login2;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityLauncher.ActivityName;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayManager;
import com.netease.mpay.SetRealnameCallback;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.SetRealnameData;
import com.netease.mpay.login2.base.ResultCallback2.ErrorCode;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.realname.RealnameCallback;
import com.netease.mpay.realname.VerifyResult;
import com.netease.mpay.account.PayConfigLoader;

public class RealnameTask2 extends RealnameTask {
    int source; // 1: open the realname screen when no realname API is available
    SetRealnameCallback callback;

    public RealnameTask2(String account, String sessionKey, int source, Integer requestCode, SetRealnameCallback callback) {
        super(account, sessionKey, requestCode);
        this.source = source;
        this.callback = callback;
    }

    /**
     * Does nothing, not even the local save, when callback is null. The account is saved at most
     * once per result object, because realnameSet is flipped to true before saving.
     */
    private void finishWithStatus(int status) {
        if (callback == null) {
            return;
        }
        if (result != null && !result.realnameSet && MpayApi.RealnameStatus.isSet(status)) {
            result.realnameSet = true;
            // The account is saved under tag, with the result's extFlagTwo as the third argument.
            new PayConfigLoader(activity, account).getLocalStore().saveAccount(result, tag, result.extFlagTwo);
        }
        callback.onFinish(status);
    }

    private void openRealnameActivity() {
        // The callback and requestCode are sent along with the launch; this method itself never
        // calls finishWithStatus.
        ActivityLauncher.launch(activity, ActivityName.SetRealnameActivity, new SetRealnameData(new IntentData.CommonData(account, tag,
                MpayManager.getInstance().getMpayConfig(account)), callback), null, requestCode);
    }

    @Override
    int getType() {
        // Ticket type that RealnameSubmitTask sends for this variant.
        return 1;
    }

    @Override
    void execute(String verifyTicket) {
        if (MpayManager.getInstance().getRealnameApi() != null) {
            MpayManager.getInstance().getRealnameApi().verify(activity, verifyTicket, new RealnameCallback() {
                @Override
                public void onAgeApiFinish(AgeResult ageResult) {
                    // Completion of the age API always finishes with 999.
                    finishWithStatus(999);
                }

                @Override
                public void onVerifyApiFinish(VerifyResult verifyResult) {
                    int status = 999;
                    // Mapping: null or -2 gives 999, -1 gives 1, 0 gives 0, 1 gives 2, and any
                    // other value keeps 999; for example, status 1 calls finishWithStatus(2).
                    if (verifyResult == null || -2 == verifyResult.status) {
                        // status stays 999
                    } else if (-1 == verifyResult.status) {
                        finishWithStatus(1);
                        return;
                    } else if (verifyResult.status == 0) {
                        status = 0;
                    } else if (1 == verifyResult.status) {
                        status = 2;
                    }

                    finishWithStatus(status);
                }
            });
        } else if (1 == source) {
            openRealnameActivity();
        } else {
            finishWithStatus(999);
        }
    }

    @Override
    boolean shouldRetry(ErrorCode errorCode, String message) {
        // ERR_ROLLBACK_REALNAME opens the activity and returns true, so RealnameSubmitTask shows
        // no dialog.
        if (ErrorCode.ERR_ROLLBACK_REALNAME == errorCode) {
            openRealnameActivity();
            return true;
        }
        return false;
    }

    @Override
    void onError(ErrorCode errorCode, String message) {
        // Every error that RealnameSubmitTask forwards ends with status 999.
        finishWithStatus(999);
    }
}
