/*
 * Sends one-pass login analytics and uploads a mobile number obtained through snsapi. The start
 * and end log methods tag each provider with an api_type: 0 for snsapi, 1 for the cmcc methods, 2
 * for the unicom methods and 3 for the should-quick-login decision. Each event is sent as
 * "quickpass" through MCountTracker. handleSnsapiMobile checks the stored SnsapiMobileInfo against
 * the configured interval. It then uploads a mobile already given to setSnsapiMobile, or runs a
 * prefetch first. ExtraParamsTask sends the number and, on success, the info is marked uploaded
 * and saved. init must run first, because activity and dataManager start null.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.account.model.SnsapiMobileInfo;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.ExtraParamsTask;
import com.netease.mpay.login2.PrefetchMobileTask;
import com.netease.mpay.server.response.BooleanResp;
import com.netease.mpay.widget.MCountTracker;

import java.util.HashMap;
import java.util.Map;

public class OnePassLoginMgr {

    public static OnePassLoginMgr getInstance() {
        if (instance == null) {
            synchronized (OnePassLoginMgr.class) {
                if (instance == null) {
                    instance = new OnePassLoginMgr();
                }
            }
        }
        return instance;
    }

    private Activity activity;
    private String gameId;
    private String accountId;
    private MpayConfig config;
    private PayConfigLoader dataManager;
    private volatile static OnePassLoginMgr instance = null;
    private String snsapiMobile;

    private void logQuickPassStart(int apiType) {
        Logger2.log("OnePassLoginMgr: logQuickPassStart: apiType=" + apiType);
        Map<String, Object> params = new HashMap<>();
        params.put("api_type", apiType);
        // Start events pass a null result, while end events pass the result string plus timeout
        // and duration fields.
        MCountTracker.trackThirdAppWithMap(activity, "quickpass", null, params);
    }

    private void logQuickPassEnd(int apiType, String result, boolean isTimeout, long consumeTime) {
        Logger2.log("OnePassLoginMgr: logQuickPassEnd: apiType=" + apiType + ", result=" + result + ", isTimeout=" + isTimeout + ", consumeTime=" + consumeTime);
        Map<String, Object> params = new HashMap<>();
        params.put("api_type", apiType);
        params.put("fetch_mobile_timeout", isTimeout);
        params.put("fetch_mobile_consume_time", consumeTime);
        MCountTracker.trackThirdAppWithMap(activity, "quickpass", result, params);
    }

    private void uploadSnsapiMobile(final SnsapiMobileInfo info) {
        // With no mobile there is nothing to send, and the stored info stays not-uploaded.
        if (TextUtils.isEmpty(snsapiMobile))
            return;

        new ExtraParamsTask(activity, gameId, accountId, new ResultCallback2<BooleanResp>() {
            @Override
            public void onFailure(ErrorCode ecode, String errMsg) {

            }

            @Override
            public void onSuccess(BooleanResp booleanResp) {
                // The uploaded mark is set and persisted only after the server accepts the number.
                info.markUploaded();
                dataManager.getSettingsStore().save(info);
            }
        }).putParam(snsapiMobile).execute();
    }

    public void init(Activity activity, String gameId, String accountId, MpayConfig config) {
        this.activity = activity;
        this.gameId = gameId;
        this.accountId = accountId;
        this.config = config;
        this.dataManager = new PayConfigLoader(activity, gameId);
    }

    public void setSnsapiMobile(String snsapiMobile) {
        Logger2.log("OnePassLoginMgr: Enter setSnsapiMobile: " + snsapiMobile);
        // Empty input is ignored, so an earlier non-empty mobile is kept.
        if (TextUtils.isEmpty(snsapiMobile))
            return;
        this.snsapiMobile = snsapiMobile;
    }

    public void logSnsapiMobileEnd(String result, boolean isTimeout, long consumeTime) {
        logQuickPassEnd(0, result, isTimeout, consumeTime);
    }

    public void logShouldQuickLogin(boolean should) {
        Logger2.log("OnePassLoginMgr: logShouldQuickLogin: shouldQuickLogin=" + should);
        Map<String, Object> params = new HashMap<>();
        params.put("api_type", 3);
        params.put("should_quick_login", should ? 1 : 0);
        MCountTracker.trackThirdAppWithMap(activity, "quickpass", null, params);
    }

    public int getSnsapiTimeout() {
        int timeout = dataManager.getSettingsStore().getAccountConfig().snsapiTimeout;
        // Only configured values from 1 to 100 are used. Anything else, including 0, negatives or
        // 150, falls back to 3.
        if (timeout > 0 && timeout <= 100)
            return timeout;
        return 3;
    }

    public void logCmccEnd(String result, boolean isTimeout, long consumeTime) {
        logQuickPassEnd(1, result, isTimeout, consumeTime);
    }

    public void logSnsapiMobileStart() {
        logQuickPassStart(0);
    }

    public void logUnicomEnd(String result, boolean isTimeout, long consumeTime) {
        logQuickPassEnd(2, result, isTimeout, consumeTime);
    }

    public void logCmccStart() {
        logQuickPassStart(1);
    }

    public void logUnicomStart() {
        logQuickPassStart(2);
    }

    public void handleSnsapiMobile() {
        Logger2.log("OnePassLoginMgr: Enter handleSnsapiMobile...");
        final SnsapiMobileInfo info = dataManager.getSettingsStore().getSnsapiMobileInfo();
        // The interval check runs first, so neither prefetch nor upload happens when the stored
        // info says no upload is due.
        if (!info.needUpload(dataManager.getSettingsStore().getAccountConfig().snsapiUploadInterval)) {
            Logger2.log("OnePassLoginMgr: handleSnsapiMobile: no need to upload, ignore.");
            return;
        }
        // A mobile already set skips the prefetch entirely.
        if (!TextUtils.isEmpty(snsapiMobile)) {
            uploadSnsapiMobile(info);
            return;
        }
        // Whatever the prefetch outcome, the listener calls uploadSnsapiMobile. That call sends
        // only if snsapiMobile is non-empty by then; the listener's own mobile argument is not
        // used here.
        new PrefetchMobileTask(activity, gameId, 5, new PrefetchMobileTask.PrefetchListener() {
            @Override
            public void onResult(boolean success, String result, String mobile) {
                uploadSnsapiMobile(info);
            }
        }).skipDialogNow().start(false, true);
    }
}
