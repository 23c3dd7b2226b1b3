/*
 * Bridges the MobileLink related-login feature to this SDK's account storage and server tasks.
 * initRelatedLogin records the session and registers a RelatedLoginHandler. The handler's
 * callbacks read the current account through PayConfigLoader, run server tasks and report back
 * through RelatedLoginCallback. The enabled flag comes from SdkAvailability and is fixed when the
 * singleton is built. When it is false, registration is skipped and the public entry points do
 * nothing or return 0. Guide timestamps returned by checkGuideInLogin are written through
 * saveGuideTime into a LongCounterStore and read back with getRelatedLoginTime.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.MobileLink;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UpdateRlStatusResp;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.LongCounterStore;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkData;
import com.netease.mpay.login2.BalanceQueryTask;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.JsonRequestTask;
import com.netease.mpay.login2.UpdateAccountFlagTask;
import com.netease.mpay.intent.WebLinkData.WebLinkCallback;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.IntResp;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.widget.Alerter2;

import org.json.JSONObject;

public class MobileLinkProxy {

    /**
     * Set once in the constructor, so availability is sampled when the singleton is first created,
     * not on each call.
     */
    private final boolean enabled;

    public static MobileLinkProxy getInstance() {
        if (instance == null) {
            synchronized (MobileLinkProxy.class) {
                if (instance == null) {
                    instance = new MobileLinkProxy();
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
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static MobileLinkProxy instance = null;

    private MobileLinkProxy() {
        enabled = SdkAvailability.isRelatedLoginAvailable();
    }

    public void initRelatedLogin(final Activity activity, String gameId, String accountId, MpayConfig config) {
        this.activity = activity;
        this.gameId = gameId;
        this.accountId = accountId;
        this.config = config;
        // The session fields and dataManager are set before the enabled check, so they are filled
        // in even when the feature is unavailable.
        dataManager = new PayConfigLoader(activity, gameId);
        if (!enabled)
            return;

        // The handler reads MobileLinkProxy.this fields at call time, so a later initRelatedLogin
        // call changes which activity, game and account it works on.
        MobileLink.getInst().setRelatedLoginHandler(new RelatedLoginHandler() {
            @Override
            public void syncUserRelatedLoginInfo() {
                Logger2.log("MobileLinkProxy: Enter syncUserRelatedLoginInfo");
                syncRelatedLoginStatus();
            }

            @Override
            public void updateRelatedLoginStatus(final boolean enable, final String source, Activity dialogActivity, final RelatedLoginCallback callback) {
                Logger2.log("MobileLinkProxy: Enter updateRelatedLoginStatus: " + enable);
                // Only a disable request coming from "user_center" gets extra handling. Enabling,
                // or disabling from any other source, goes straight to the server update.
                if (enable || !"user_center".equals(source)) {
                    updateRlStatus(enable, source, callback);
                } else {
                    LoginAccount dueAccount = dataManager.getAccountStore().getAccount(MobileLinkProxy.this.accountId);
                    // With no stored account for the current id, the callback fails with -1 and an
                    // empty message and no request is sent.
                    if (dueAccount == null) {
                        callback.onFailure(-1, "");
                        return;
                    }
                    // If the account has a mobile, the user first confirms in a dialog that shows
                    // the masked mobile. OK sends the update and cancel reports failure -1.
                    // Without a mobile, the update is sent without asking.
                    if (AccountInfoMapper.hasMobile(dueAccount)) {
                        new Alerter2(dialogActivity).showAlertDialog(
                                PluginHelper.getFormattedText(dialogActivity, R.string.netease_mpay__related_login_close_warning_tips,
                                        dueAccount.maskedMobile),
                                PluginHelper.getText(MobileLinkProxy.this.activity, R.string.netease_mpay__ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateRlStatus(enable, source, callback);
                                    }
                                },
                                PluginHelper.getText(MobileLinkProxy.this.activity, R.string.netease_mpay__cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.onFailure(-1, "");
                                    }
                                },
                                false
                        );
                    } else {
                        updateRlStatus(enable, source, callback);
                    }
                }
            }

            @Override
            public void openMobileDisabledPage(String disabledMobile, final RelatedLoginCallback callback) {
                Logger2.log("MobileLinkProxy: Enter openMobileDisabledPage");
                // The disabled mobile is passed as the scene of MobileDisabledActivity. A returned
                // token goes to onSuccess, while both cancel and failure become onFailure(-1, ""),
                // so the page's error message is dropped.
                ActivityLauncher.launch(MobileLinkProxy.this.activity, ActivityLauncher.ActivityName.MobileDisabledActivity, new WebLinkData(
                        new IntentData.CommonData(MobileLinkProxy.this.gameId, MobileLinkProxy.this.accountId, MobileLinkProxy.this.config),
                        EcardPayRequest.EcardPayType.MOBILE_DISABLED_VERIFY)
                        .setScene(disabledMobile)
                        .setOnLogout(new WebLinkCallback() {
                            @Override
                            public void onCancel() {
                                callback.onFailure(-1, "");
                            }

                            @Override
                            public void onSuccess(String ecardToken) {
                                callback.onSuccess(ecardToken);
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                callback.onFailure(-1, "");
                            }
                        }), null, null
                );
            }

            @Override
            public void checkGuideInLogin(final RelatedLoginCallback callback) {
                Logger2.log("MobileLinkProxy: Enter checkGuideInLogin");
                new JsonRequestTask(MobileLinkProxy.this.activity, MobileLinkProxy.this.gameId, MobileLinkProxy.this.accountId,
                        new ResultCallback2<JSONObject>() {
                    @Override
                    public void onFailure(ErrorCode ecode, String errMsg) {
                        // The task's ErrorCode is converted to an MpayApi integer code before it
                        // reaches the MobileLink callback.
                        int errCode = MpayApi.ErrorCode.convertErrCode(ecode);
                        Logger2.log("MobileLinkProxy: CheckGuideLink onFailure: " + errCode + " " + errMsg);
                        callback.onFailure(errCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Logger2.log("MobileLinkProxy: CheckGuideLink onSuccess: " + jsonObject);
                        CheckGuideResp resp = CheckGuideResp.parse(jsonObject);

                        // The guide time is stored under resp.id. A non-forced guide writes the
                        // plain long value, a guide switch writes through the counter path, and
                        // any other response stores nothing. The callback receives the response in
                        // every case.
                        if (resp.isNonForceGuide()) {
                            saveGuideTime(resp.id, resp.guideTimeStamp, false);
                        } else if (resp.isGuideSwitch()) {
                            saveGuideTime(resp.id, resp.guideTimeStamp, true);
                        }

                        callback.onSuccess(resp);
                    }
                }).silent().execute();
            }

            @Override
            public UserConfig getUserConfig() {
                Logger2.log("MobileLinkProxy: Enter getUserConfig");
                LoginAccount account = dataManager.getAccountStore().getAccount(MobileLinkProxy.this.accountId);
                // Without a stored account, all four flags are reported as false.
                if (account == null) {
                    return new UserConfig(false, false, false, false);
                }

                AccountConfig config = dataManager.getSettingsStore().getAccountConfig();
                AccountTypeChecker checker = AccountTypeChecker.load(MobileLinkProxy.this.activity, MobileLinkProxy.this.gameId);
                LoginEntrance entrance = checker.getEntrance(account.loginType);
                // Combines the server entrance flag for the account's login type, two local config
                // flags, and the account's own related-login flag.
                UserConfig userConfig = new UserConfig(entrance.mobileLinkEnabled, config.relatedLoginEnabled,
                        config.relatedLoginGuideEnabled, account.relatedLoginEnabled);

                Logger2.log("MobileLinkProxy: getUserConfig: " + userConfig);
                return userConfig;
            }

            // Shared by every branch of updateRelatedLoginStatus that proceeds. A successful
            // response's int value is wrapped in UpdateRlStatusResp.
            private void updateRlStatus(boolean enable, String source, final RelatedLoginCallback callback) {
                new UpdateAccountFlagTask(MobileLinkProxy.this.activity, MobileLinkProxy.this.gameId, MobileLinkProxy.this.accountId,
                        enable, source, new ResultCallback2<IntResp>() {
                    @Override
                    public void onFailure(ErrorCode ecode, String errMsg) {
                        int errCode = MpayApi.ErrorCode.convertErrCode(ecode);
                        Logger2.log("MobileLinkProxy: UpdateRlStatusTask onFailure: " + errCode + " " + errMsg);
                        callback.onFailure(errCode, errMsg);
                    }

                    @Override
                    public void onSuccess(IntResp intResp) {
                        Logger2.log("MobileLinkProxy: UpdateRlStatusTask onSuccess: " + intResp);
                        callback.onSuccess(new UpdateRlStatusResp(intResp.value));
                    }
                }).silent().execute();
            }
        });
    }

    public void showMobileLinkInUserCenter2(final Activity parentActivity, final Callback callback, final OnRelatedLoginDisabledCallback disabledCallback) {
        if (!enabled)
            return;
        // A ticket is fetched first; the MobileLink user-center page opens only after the ticket
        // arrives.
        MpayManager.getInstance().getTicket(parentActivity, gameId, accountId, false, new UserTicketCallback() {
            @Override
            public void onSuccess(String ticket) {
                final LoginAccount account = dataManager.getAccountStore().getAccount(accountId);
                // If the account is no longer stored, nothing is shown and neither callback is
                // invoked.
                if (account == null)
                    return;

                MobileLink.getInst().showMobileLinkInUserCenter(account.userId, ticket,
                        !TextUtils.isEmpty(account.maskedMobile), callback, disabledCallback);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Error code 1 is reported to the caller as onFinish(2, 0). Any other error is
                // shown to the user as a message, and the caller's callback is not called.
                if (errCode == 1) {
                    callback.onFinish(2, 0);
                } else {
                    Alerter2 alerter = new Alerter2(parentActivity);
                    alerter.showMessage(errMsg);
                }
            }
        });
    }

    /**
     * Returns 0 when disabled. updateMCount selects the counter read or the plain long read, the
     * same choice saveGuideTime makes when writing.
     */
    public long getRelatedLoginTime(String key, boolean updateMCount) {
        if (!enabled)
            return 0L;

        LongCounterStore store = dataManager.getSettingsStore().getLongCounterStore();
        if (updateMCount)
            return store.getCounterValue(key);
        return store.getLongValue(key);
    }
    public void saveGuideTime(String key, long value, boolean updateMCount) {
        if (!enabled)
            return;

        LongCounterStore store = dataManager.getSettingsStore().getLongCounterStore();
        // updateMCount picks the counter slot over the plain long slot. checkGuideInLogin passes
        // true for a guide switch and false for a non-forced guide.
        if (updateMCount)
            store.putCounterValue(key, value);
        else
            store.putLongValue(key, value);

        // After each write the store is saved back through the settings store.
        dataManager.getSettingsStore().save(store);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void syncRelatedLoginStatus() {
        if (!enabled)
            return;

        // The status query is started with a null callback, so nothing here observes its result.
        new BalanceQueryTask(activity, gameId, accountId,
                BalanceQueryTask.BalanceMode.RELATED_LOGIN_STATUS, null).execute();
    }
}
