/*
 * Fetches and caches the settings the game needs at start-up, in four steps that run in order
 * under one lock. First it registers the device when no device id is stored. Then it fetches
 * account settings and the account-type checker when the passed-in copies are missing or expired.
 * Last it loads the common config from cache or from the server. Each result goes into a
 * ResultHolder. The first failing step throws and ends the run. On completion, runWithLogin
 * updates login state and then calls the listener, which gets onSuccess or onError together with
 * the possibly partial holder.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.logintype.LoginType;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.AccountExtra;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.PendingTip;
import com.netease.mpay.account.model.SdkData;
import com.netease.mpay.account.model.SdkDataHolder;
import com.netease.mpay.account.model.TicketList;
import com.netease.mpay.login.RestoreProxy;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.RequestExecutor;
import com.netease.mpay.server.request.DeviceRegisterRequest;
import com.netease.mpay.widget.DeviceInfoCache;

import java.util.UUID;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.AccountSettingsRequest;
import com.netease.mpay.server.request.CommonConfigRequest;
import com.netease.mpay.server.request.login.AccountTypeRequest;
import com.netease.mpay.server.response.AccountSettingsResp;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.CommonConfigResp;
import com.netease.mpay.widget.NetUtils;
import com.netease.mpay.widget.TaskExecutor2;
import com.netease.mpay.widget.net.NetworkStatus;
import com.netease.payconfirm.ConfirmApi;

import java.util.Date;

public class GameInitTask extends AsyncTask2 {
    /**
     * Static, so fetchData runs one instance at a time across the whole process.
     */
    private static final Object lock = new Object();
    /**
     * Static and shared by all instances. Once set, later non-first-open completions skip
     * uploadLoginData.
     */
    private static volatile boolean loginRequested = false;
    /**
     * Set by handleServerError, and read by notifyListener to choose between ReadServerError and
     * Unknown.
     */
    private boolean loginExpired = false;
    private AccountConfig userInfo;
    private AccountTypeChecker accountInfo;
    private Listener listener;
    /**
     * Replaced with a new holder at the start of every fetchData run.
     */
    private ResultHolder result;
    /**
     * Passed as the second argument to every RequestExecutor.execute call in fetchData.
     */
    private boolean forceUpdate;

    /**
     * userInfo and accountInfo stay null when the passed-in copies were still valid. config is set
     * whenever the last step completes.
     */
    public static class ResultHolder {
        public AccountConfig userInfo;
        public AccountTypeChecker accountInfo;
        public DepositInfo config;
    }

    public enum ErrorType {
        ReadServerError, Unknown
    }

    public interface Listener {
        /**
         * Notification when successfully get userinfo.
         */
        void onSuccess(final ResultHolder result);

        /**
         * Notification when error
         *
         * @param message error message
         */
        void onError(final ErrorType type, final String message, final ResultHolder result);
    }

    /**
     * clientInfo and the callback are passed as null. setup and init are called, but the task is
     * not started here.
     */
    public GameInitTask(Activity activity, final String serverUrl, final AccountConfig userInfo, final AccountTypeChecker accountInfo, final Listener listener, boolean update) {
        super(activity, serverUrl, null, null);
        this.userInfo = userInfo;
        this.accountInfo = accountInfo;
        this.listener = listener;
        this.forceUpdate = update;
        super.setup();
        super.init();
    }

    private AccountConfig saveUserInfo(final TaskContext context, final AccountSettingsResp resp) {
        // Runs before the new config is saved, so updateExpireTime compares against the previously
        // stored config's lastUpdate.
        updateExpireTime(context.store, resp.expireTimestamp);
        final AccountConfig accountConfig = new AccountConfig();
        accountConfig.updateFrom(resp);
        context.store.configStore().saveConfig(accountConfig);
        // save tips
        PendingTip tip = applyUpdateTime(resp, context.store);
        if (null != tip) {
            context.store.configStore().saveTip(tip);
        }
        if (accountConfig.ticketList != null) {
            // Tickets are added to the cache on TaskExecutor2, so this method returns without
            // waiting. It also assumes ticketList.tickets is not null.
            TaskExecutor2.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for (TicketList.Ticket ticket : accountConfig.ticketList.tickets) {
                        context.store.getTicketCache().add(ticket.value);
                    }
                }
            });
        }

        return accountConfig;
    }

    /**
     * Returns the stored tip, updated, when tips are disabled or the server version is newer, and
     * null when nothing changed. For example, with stored tipId 3 and an enabled version 5 with a
     * ttl of 60 s, the result has hasTip true, tipId 5 and expireAt now+60000. With an enabled
     * version 3 the result is null.
     */
    private PendingTip applyUpdateTime(final AccountSettingsResp resp, final PayConfigLoader configLoader) {
        PendingTip tip = configLoader.configStore().getTip();
        if (!resp.tipEnabled || resp.tipVersion > tip.tipId) {
            tip.hasTip = resp.tipEnabled;
            tip.tipId = resp.tipVersion;
            // A ttl of zero or less stores 0 as expireAt.
            tip.expireAt = resp.tipTtlSeconds > 0 ? new Date().getTime() + resp.tipTtlSeconds * 1000L : 0L;
        } else {
            tip = null;
        }

        return tip;
    }

    /**
     * Copies the response into a DepositInfo and saves it to CommonConfigStore. Missing limits get
     * defaults: for example, retryCount 0 becomes 3, ttlSeconds 0 becomes 600000 ms, and
     * ttlSeconds 30 becomes 30000 ms.
     */
    private DepositInfo saveConfig(final TaskContext context, final CommonConfigResp config) {
        DepositInfo depositInfo = new DepositInfo();
        depositInfo.productId = config.productId;
        // The version comes from the locally stored account config, not from the response. The
        // cache check in fetchData compares against this same value.
        depositInfo.version = context.store.configStore().getConfig().configVersion;
        depositInfo.lastUpdate = new Date().getTime();
        depositInfo.channel = config.channel;
        depositInfo.retryCount = config.retryCount > 0 ? config.retryCount : 3; // fallback: 3times
        depositInfo.ttlMillis = config.ttlSeconds > 0L ? config.ttlSeconds * 1000L : 600000L; // fallback: 10minutes
        depositInfo.minAmount = config.minAmount;
        depositInfo.maxAmount = config.maxAmount;
        depositInfo.step = config.step;
        depositInfo.rate = config.rate;
        depositInfo.notice = config.notice;
        depositInfo.title = config.title;
        depositInfo.limit = config.limit;
        depositInfo.quota = config.quota;
        depositInfo.tip = config.tip;
        depositInfo.icon = config.icon;
        depositInfo.url = config.url;
        depositInfo.flag = config.flag;
        depositInfo.mode = config.mode;
        depositInfo.level = config.level;
        depositInfo.sort = config.sort;
        depositInfo.tag = config.tag;
        depositInfo.group = config.group;
        depositInfo.extra1 = config.extra1;
        depositInfo.extra2 = config.extra2;
        depositInfo.extra3 = config.extra3;
        depositInfo.extra4 = config.extra4;
        depositInfo.extra5 = config.extra5;
        depositInfo.extra6 = config.extra6;
        depositInfo.extra7 = config.extra7;
        depositInfo.extra8 = config.extra8;
        depositInfo.extra9 = config.extra9;

        new CommonConfigStore(activity).saveCommonConfig(depositInfo);
        return depositInfo;
    }

    /**
     * Prefers the checker fetched in this run over the one passed to the constructor. It returns
     * null when neither exists.
     */
    private AccountTypeChecker pickAccountInfo() {
        if (result != null && result.accountInfo != null) {
            return result.accountInfo;
        } else {
            return accountInfo;
        }
    }

    /**
     * Does nothing when the stored config's lastUpdate already equals the new timestamp.
     * Otherwise, when the config has extras, it stamps the time on the extra of each available
     * non-guest account that has a userId.
     */
    private void updateExpireTime(final PayConfigLoader configLoader, long time) {
        AccountConfig config = configLoader.configStore().getConfig();

        if (config.lastUpdate == time) {
            return;
        }
        for (LoginAccount a : configLoader.accountStore().load().accounts) {
            if (config.hasExtra && LoginType.isAvailableNonGuest(a.loginType) && a.userId != null) {
                AccountExtra accountExtra = configLoader.extraStore().get(a.userId);
                accountExtra.setUpdateTime(time);
                configLoader.extraStore().put(a.userId, accountExtra);
            }
        }
    }

    /**
     * The holder is passed on failure as well, so listeners may receive the steps that completed
     * before the error.
     */
    private void notifyListener(final TaskResult<Void> result) {
        if (listener != null) {
            if (result.success) {
                listener.onSuccess(this.result);
            } else {
                listener.onError(loginExpired ? ErrorType.ReadServerError : ErrorType.Unknown, result.message, this.result);
            }
        }
    }

    private void handleServerError(ServerException e) throws ServerException {
        // Set when the service could not be reached (no answer, or a server error status) while the
        // device is still connected.
        loginExpired = ServerException.CODE_NETWORK == e.getCode()
                && NetworkStatus.Errors.isNetworkError(e.getResponseCode(0))
                && NetUtils.isConnected(activity);
        // Always rethrows, so fetchData stops at the first failing step and the later steps don't
        // run.
        throw e;
    }

    /**
     * The login config is updated first with the freshest checker. On a first open, the runnable
     * is handed to recoverLoginData. Otherwise login data is uploaded if no task has done so yet,
     * and the runnable runs at once.
     */
    private void runWithLogin(Runnable runnable) {
        boolean firstOpen = RestoreProxy.getInstance().isFirstOpen();
        AccountTypeChecker serverConfig = pickAccountInfo();
        RestoreProxy.getInstance().updateLoginConfig(serverConfig);
        if (firstOpen) {
            RestoreProxy.getInstance().recoverLoginData(serverConfig, runnable);
        } else {
            if (!loginRequested) {
                loginRequested = true;
                RestoreProxy.getInstance().uploadLoginData();
            }
            runnable.run();
        }
    }

    /**
     * Steps run in order because later requests need deviceInfo.id from the first step. The
     * common-config cache check reads the configVersion that the settings step may just have
     * saved.
     */
    protected Void fetchData(TaskContext context) throws ServerException {
        synchronized (lock) {
            result = new ResultHolder();
            DeviceInfo deviceInfo = context.store.deviceStore().get();
            // A device the service does not know yet is registered first: its id and key go with
            // the requests that follow. The local unique id is the Android id, else a new one.
            if (TextUtils.isEmpty(deviceInfo.id)) {
                try {
                    String uniqueId = DeviceInfoCache.getAndroidId(activity);
                    // When the Android id is empty, a random UUID is sent instead.
                    DeviceRegisterRequest register = new DeviceRegisterRequest(serverUrl, TextUtils.isEmpty(uniqueId) ? UUID.randomUUID().toString() : uniqueId);
                    deviceInfo = new RequestExecutor<DeviceInfo>(activity, serverUrl, clientInfo).execute(register, forceUpdate);
                    context.store.deviceStore().save(deviceInfo);
                } catch (ServerException e) {
                    handleServerError(e);
                }
            }
            AccountConfig accountConfig = userInfo;
            // The passed-in settings are treated as expired when their expireTime in milliseconds
            // is before now.
            if (null == accountConfig || accountConfig.expireTime < new Date().getTime()) {
                try {
                    AccountSettingsRequest request = new AccountSettingsRequest(serverUrl, deviceInfo.id);
                    AccountSettingsResp resp = new RequestExecutor<AccountSettingsResp>(activity, serverUrl, clientInfo).execute(request, forceUpdate);
                    ConfirmApi.getInstance().setNgPushEnabled(resp.ngPushEnabled);
                    result.userInfo = saveUserInfo(context, resp);
                } catch (ServerException e) {
                    handleServerError(e);
                }
            }
            // && binds tighter than ||, so the checker is refetched when it is null, or when its
            // expireTime is not -1 and is in the past. An expireTime of -1 never expires.
            if (accountInfo == null || accountInfo.expireTime != -1L && accountInfo.expireTime < new Date().getTime()) {
                try {
                    SdkDataHolder cache = context.store.sdkDataStore().get();
                    SdkData box = cache != null ? cache.getData() : null;
                    AccountTypeRequest typeCheckerRequest = new AccountTypeRequest(serverUrl, deviceInfo.id, SdkAvailability.isChineseRegion(activity), box);
                    result.accountInfo = new RequestExecutor<AccountTypeChecker>(activity, serverUrl, clientInfo).execute(typeCheckerRequest, forceUpdate);
                    SdkData savedBox = result.accountInfo != null ? result.accountInfo.getSdkData() : null;
                    // check change sdkData
                    if (savedBox != null && !TextUtils.isEmpty(savedBox.content) && (box == null || !TextUtils.equals(box.content, savedBox.content))) {
                        // On the first save there is no holder yet, so one is created.
                        if (cache == null) {
                            cache = new SdkDataHolder();
                        }
                        cache.setData(savedBox);
                        context.store.sdkDataStore().save(cache);
                    }
                } catch (ServerException e) {
                    handleServerError(e);
                }
            }

            CommonConfigStore commonConfigStore = new CommonConfigStore(activity);
            DepositInfo cache = commonConfigStore.getCommonConfig();
            // A cached config is reused only while it is valid for the current configVersion;
            // otherwise it is fetched and saved again.
            if (null != cache && cache.isValid(context.store.configStore().getConfig().configVersion)) {
                result.config = cache;
            } else {
                try {
                    CommonConfigRequest request = new CommonConfigRequest();
                    CommonConfigResp resp = new RequestExecutor<CommonConfigResp>(activity, serverUrl, clientInfo).execute(request, forceUpdate);
                    result.config = saveConfig(context, resp);
                } catch (ServerException e) {
                    handleServerError(e);
                }
            }
            // The outcome is carried in the result field, not in the return value.
            return null;
        }
    }

    @Override
    protected void onComplete(final TaskResult result, final ResultCallback2 callback) {
        super.onComplete(result, callback);
        // The listener is notified inside the runnable, so on a first open it is called through
        // recoverLoginData rather than directly.
        runWithLogin(new Runnable() {
            @Override
            public void run() {
                notifyListener(result);
            }
        });
    }

    @Override
    protected Object runInBackground(TaskContext context) throws ServerException {
        return fetchData(context);
    }
}
