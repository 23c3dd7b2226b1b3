/*
 * Shared flow for login tasks that run a server login in the background and hand the answer to a
 * caller's callback. In the background, executeRequest builds a RequestContext, gets a request
 * from the subclass through buildRequest and sends it. It then fills missing fields from the
 * session's stored account and passes the answer down the onLoginSuccess chain, where a subclass
 * may save it with saveLoginResult. On the result side, onTaskResult goes through wrapCallback to
 * handleAsyncResult, which may first run a real-name step, and notifyCallback then reports to the
 * LoginCallback. The requestContext field links the two halves: it is set in the background and
 * read when the result is delivered.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.storage.CipherStore;
import com.netease.mpay.storage.ImageData;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.PermissionStore;
import com.netease.mpay.account.model.TicketList;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.bridge.douyin.DataLinkHelper;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.check.AccountNameCheck;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.view.widget.LoadingView;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.MpayManager;

public abstract class BaseLoginTask extends AsyncTask2<LoginResp> {

    /**
     * Per-login settings. name is sent as the request's bind name and checked against the answer;
     * when flag is set, the request context requires a bindable session account and sends its
     * credentials.
     */
    public static class LoginOptions {
        String name = null;

        // 是否是游客登录后升级
        boolean flag = false;

        public LoginOptions() {
        }

        public LoginOptions(String name, boolean flag) {
            this.name = name;
            this.flag = flag;
        }
    }

    protected LoginCallback callback;
    protected LoginOptions options;
    private LoadingView loadingView;

    protected BaseLoginTask(Activity activity, String userName, String args,
                         LoginOptions options, boolean autoExecute, LoginCallback callback) {
        super(activity, userName, args, null);

        this.options = options != null ? options : new LoginOptions();
        this.callback = callback;
        // Every caller starts the task itself (execute/start) once its fields are set; starting it
        // here as well sent each login twice, the first time before the subclass fields were set.
        checkBridgeInit();
    }

    /**
     * Takes the new value when forceNew is set or the new value is non-empty, else keeps the old
     * one; for example, old "a" and new "" give "a" without forceNew and "" with it.
     */
    private static String chooseName(String oldName, String newName, boolean forceNew) {
        return forceNew || !TextUtils.isEmpty(newName) ? newName : oldName;
    }

    /**
     * Writes a login answer into the local stores. It builds or updates the account record, folds
     * in an older record stored under the answer's alternateId, updates the login counters, saves
     * the record and applies the account policy, then stores tickets, a related account's name, an
     * image and the agreement notice. A null preAccount means a fresh record built from the
     * answer; otherwise the given record is updated in place.
     */
    public static void saveLoginResult(Activity activity, String userName, PayConfigLoader accountStore, String targetSessionId, LoginResp resp,
                                        LoginAccount preAccount, AccountInfoMapper.LoginOptions options, LoadingView loadingView, boolean needMerge) {
        AccountTypeChecker.load(activity, userName)
                .getEntrance(resp.code)
                .reportEvent(activity, userName);

        LoginAccount targetAccount = null;
        if (preAccount == null) {
            LoginAccount loginAccount = new LoginAccount(resp, true, true);
            // A fresh record keeps the stored record's last login time and login counter when they
            // are positive, so a relogin does not reset them.
            LoginAccount oldAccount = accountStore.getAccountStore().findByUserId(loginAccount.userId);
            if (null != oldAccount) {
                if (oldAccount.lastLoginTime > 0) {
                    loginAccount.lastLoginTime = oldAccount.lastLoginTime;
                }
                if (oldAccount.loginCounter > 0) {
                    loginAccount.loginCounter = oldAccount.loginCounter;
                }
            }
            targetAccount = loginAccount;
        } else {
            targetAccount = preAccount;
            // Fields set through chooseName with false keep the stored value when the answer
            // leaves them empty, while nickname, avatarUrl and extInfoJson take the answer's value
            // even when it is empty.
            targetAccount.loginChannel = resp.loginChannel;
            targetAccount.globalGameUserId = chooseName(targetAccount.globalGameUserId, resp.globalGameUserId, false);
            targetAccount.mobile = chooseName(targetAccount.mobile, resp.mobile, false);
            targetAccount.account = chooseName(targetAccount.account, resp.accountId, false);
            targetAccount.alternateId = chooseName(targetAccount.alternateId, resp.alternateId, false);
            targetAccount.nickname = chooseName(targetAccount.nickname, resp.nickname, true);
            targetAccount.avatarUrl = chooseName(targetAccount.avatarUrl, resp.avatarUrl, true);

            targetAccount.realnameSet = resp.realnameSet;
            targetAccount.realnameVerifyStatus = resp.realnameVerifyStatus;
            targetAccount.needAas = resp.needAas;
            targetAccount.mobileBindStatus = resp.mobileBindStatus;
            targetAccount.maskedMobile = resp.maskedMobile;
            targetAccount.relatedLoginEnabled = resp.relatedLoginEnabled;
            // A value of -1 in needBind or platform means the answer gives none, so the stored
            // value is kept.
            targetAccount.needBind = resp.needBind != -1 ? resp.needBind : targetAccount.needBind;


            // updateMobile receives the answer's displayName when it is non-empty, otherwise the
            // record's current display text.
            targetAccount.updateMobile(chooseName(targetAccount.getDisplayText(true), resp.displayName, false));


            targetAccount.extAccessToken = chooseName(targetAccount.extAccessToken, resp.extAccessToken, false);
            targetAccount.extInfoJson = chooseName(targetAccount.extInfoJson, resp.extInfoJson, true);
            targetAccount.extAccountId = chooseName(targetAccount.extAccountId, resp.extAccountId, false);


            if (-1 != resp.platform) {
                targetAccount.platform = resp.platform;
            }

            targetAccount.extFlagTwo = true;
            targetAccount.extFlagOne = true;
        }

        // When the answer names an alternateId other than its userId, a stored record under that
        // id is removed and its positive last login time and counter move to the target. If that
        // record was pending registration, the session store is cleared too.
        if (!TextUtils.isEmpty(resp.alternateId) && !TextUtils.equals(resp.userId, resp.alternateId)) {
            LoginAccount oldAccount = accountStore.getAccountStore().findByUserId(resp.alternateId);
            if (oldAccount != null && TextUtils.equals(oldAccount.userId, resp.alternateId)) {
                accountStore.getAccountStore().remove(oldAccount.userId, oldAccount.account);
                if (oldAccount.isPendingRegistration()) {
                    accountStore.getSessionStore().clear();
                }
                if (oldAccount.lastLoginTime > 0) {
                    targetAccount.lastLoginTime = oldAccount.lastLoginTime;
                }
                if (oldAccount.loginCounter > 0) {
                    targetAccount.loginCounter = oldAccount.loginCounter;
                }
            }
        }

        targetAccount.mergeExtras(options);

        // Only saves under the "login" session id with needMerge set count as a login: the time is
        // set to now in milliseconds and the counter goes up by one, for example from 4 to 5.
        if (targetSessionId.equals("login") && needMerge) {
            targetAccount.lastLoginTime = System.currentTimeMillis();
            targetAccount.loginCounter++;
        }

        accountStore.getAccountStore().save(targetAccount, targetSessionId, needMerge);
        // The policy is applied after the save, using the account policy loaded from the common
        // config store.
        accountStore.getAccountStore().applyPolicy(targetAccount, new CommonConfigStore(activity).load().accountPolicy);
        // Tickets are stored keyed by the answer's userId; a null or empty ticket list stores
        // nothing.
        if (null != resp.tickets && resp.tickets.size() > 0) {
            TicketList ticketList = new TicketList();
            ticketList.token = resp.userId;
            ticketList.tickets = resp.tickets;
            accountStore.getTicketStore().saveExitInfo(ticketList);
        }

        // When the answer points to a different related user and carries an account name, the
        // related record is rewritten with that name and saved without merging, but only if it
        // already has an account name.
        if (!TextUtils.isEmpty(resp.relatedUserId) && !TextUtils.equals(resp.relatedUserId, resp.userId)) {
            if (!TextUtils.isEmpty(resp.account)) {
                LoginAccount relatedAccount = accountStore.getAccountStore().findByUserId(resp.relatedUserId);
                if (null != relatedAccount && !TextUtils.isEmpty(relatedAccount.account)) {
                    relatedAccount.account = resp.account;
                    accountStore.getAccountStore().save(relatedAccount, targetSessionId, false);
                }
            }
        }

        if (!TextUtils.isEmpty(resp.imageUrl)) {
            // The image data is built from the loading view only when initLoadingView has set one;
            // otherwise null is passed.
            accountStore.getSessionStore().saveImage(resp.imageUrl, loadingView != null ? new ImageData(loadingView.load(resp.mobile), resp.mobile) : null, false);
        }

        // The agreement notice is sent unless the answer skips it or the SDK context is in direct
        // login.
        if (!resp.skipAgreement && !com.netease.mpay.context.SdkContext.getInstance().isDirectLogin()) {
            MpayManager.getInstance().notifyAgreeProtocol(activity, resp.userId);
        }
    }

    /**
     * Runs one-time setup guarded by a flag in the stored permissions. The bridge is initialized
     * and the flag saved, so later tasks return at once; the image caching below also runs only on
     * that first pass.
     */
    private void checkBridgeInit() {
        PayConfigLoader accountStore = new PayConfigLoader(activity, userName);
        PermissionStore permissionStore = accountStore.getSettingsStore().loadPermissions();
        if (permissionStore.bridgeInitialized)
            return;
        permissionStore.bridgeInitialized = true;
        MPayBridge.getInstance().init(activity);
        accountStore.getSettingsStore().savePermissions(permissionStore);

        // Cache the current account's image once, when the type is enabled and scoped storage is in use
        if (AccountTypeChecker.load(activity, this.userName).getEntrance(2).enabled && CipherStore.isScopedStorage()) {
            LoginAccount account = accountStore.getAccountStore().getCurrentAccount();
            if (null != account && !TextUtils.isEmpty(account.mobile)) {
                accountStore.getSessionStore().putImage(new ImageData(LoadingView.get(activity).load(account.mobile), account.mobile));
            }
        }
    }

    /**
     * Subclasses return true to turn on the token-trace calls in onFinishLoading and
     * notifyCallback; TicketLoginTask does.
     */
    protected boolean showLoading() {
        return false;
    }

    /**
     * Must be called before a save for loadingView to be non-null when saveLoginResult builds
     * image data.
     */
    public void initLoadingView() {
        loadingView = LoadingView.get(activity);
    }

    @Override
    protected void onFinishLoading() {
        super.onFinishLoading();

        if (showLoading()) {
            LoginTraceLog.traceGetTokenStart(false);
        }
    }

    /** The login's request; the logins build it under one of these two names. */
    protected AccountBindings buildRequest(RequestContext context) throws ServerException {
        return doLogin(context);
    }

    /**
     * Reached only when a subclass overrides neither buildRequest nor doLogin; the task then fails
     * with an IllegalStateException naming the class.
     */
    protected AccountBindings doLogin(RequestContext context) throws ServerException {
        throw new IllegalStateException(getClass().getSimpleName() + " builds no request");
    }

    /**
     * Set at the start of executeRequest and read later on the result side by notifyCallback and
     * the ticket-cache runnable.
     */
    private RequestContext requestContext;

    /**
     * Per-run state shared by buildRequest and the later steps: the store, the ApiCall used to
     * send the request, the device info from the task context and, when binding, the session
     * account to bind.
     */
    public class RequestContext {
        private final TaskContext task;
        protected PayConfigLoader store;
        protected ApiCall<LoginResp> serverCall;
        protected DeviceInfo guestInfo;
        protected LoginAccount bindAccount;

        RequestContext(TaskContext task) throws ServerException {
            this.task = task;
            this.store = task.store;
            serverCall = new ApiCall<LoginResp>(activity, userName, sessionId);
            guestInfo = task.getDeviceInfo();

            LoginAccount account = null;

            // With flag set, the session account must have loginType 2, a userId and an account;
            // otherwise construction throws a ServerException.Message before any request is built.
            if (options.flag) {
                account = store.getAccountStore().getSessionAccount(sessionId);
                bindAccount = account;
                if (null == account || 2 != account.loginType || TextUtils.isEmpty(account.userId) || TextUtils.isEmpty(account.account)) {
                    throw new ServerException.Message(PluginHelper.getText(activity, R.string.netease_mpay__login_err_not_guest_to_bind));
                }
            }

            // The task context gets the bind account only when binding and is otherwise set to
            // null; subclasses can set an account later with deliverAccount.
            task.setAccount(options.flag ? account : null);
        }

        protected void deliverAccount(LoginAccount account) {
            task.setAccount(account);
        }
    }

    @Override
    protected LoginResp doInBackground(TaskContext taskContext) throws ServerException {
        return executeRequest(taskContext);
    }

    /**
     * Final, so every login follows one order: context, request, send, name check, error handling,
     * field fill-in, then onLoginSuccess. Errors thrown while building or sending, including a
     * failed name check, go to handleRequestError, which rethrows by default. A subclass may
     * instead return a substitute answer, which then takes the rest of the path.
     */
    protected final LoginResp executeRequest(TaskContext taskContext) throws ServerException {
        LoginResp resp;
        requestContext = new RequestContext(taskContext);
        try {
            AccountBindings params = buildRequest(requestContext);
            params.setBindName(options.name);
            if (options.flag &&
                    null != requestContext.bindAccount &&
                    !TextUtils.isEmpty(requestContext.bindAccount.userId) &&
                    !TextUtils.isEmpty(requestContext.bindAccount.account)) {
                params.setBindCredentials(new AccountBindings.BindCredentials(requestContext.bindAccount.userId, requestContext.bindAccount.account));
            }
            resp = requestContext.serverCall.request(params);
            // When the answer belongs to an account other than options.name and the name check on
            // its code returns false, the answer is rejected as Invalid.
            if (resp.isOtherAccount(options.name) && !new AccountNameCheck(activity, userName, sessionId).check(resp.code).booleanValue()) {
                throw new ServerException.Invalid();
            }
        } catch (ServerException e) {
            resp = handleRequestError(requestContext, e);
        }

        // For codes 18, 1 and 7, an empty external account id or access token is taken from the
        // session's stored account, but only when that account matches the answer's userId or
        // alternateId.
        if (resp.code == 18 ||
            resp.code == 1 ||
            resp.code == 7) {
            LoginAccount oldAccount = requestContext.store.getAccountStore().getSessionAccount(sessionId);
            if (null != oldAccount && (TextUtils.equals(oldAccount.userId, resp.userId) || TextUtils.equals(oldAccount.userId, resp.alternateId))) {
                if (TextUtils.isEmpty(resp.extAccountId)) {
                    resp.extAccountId = oldAccount.extAccountId;
                }
                if (TextUtils.isEmpty(resp.extAccessToken)) {
                    resp.extAccessToken = oldAccount.extAccessToken;
                }
            }
        }

        // A platform of -1 is replaced by the matching stored account's platform, and an empty
        // extInfoJson is filled from that account too.
        if (-1 == resp.platform) {
            LoginAccount oldAccount = requestContext.store.getAccountStore().getSessionAccount(sessionId);
            if (null != oldAccount && (TextUtils.equals(oldAccount.userId, resp.userId) || TextUtils.equals(oldAccount.userId, resp.alternateId))) {
                resp.platform = oldAccount.platform;
                if (TextUtils.isEmpty(resp.extInfoJson)) {
                    resp.extInfoJson = oldAccount.extInfoJson;
                }
            }
        }

        onLoginSuccess(requestContext, resp);
        return resp;
    }

    /**
     * Failure hook for the background request: return a LoginResp to continue as a success, or
     * throw to fail the task.
     */
    protected LoginResp handleRequestError(RequestContext context, ServerException e) throws ServerException {
        throw e;
    }

    /**
     * Where a login answer goes once the request succeeded; the logins take it under one of the
     * names below, each falling through to the next. By default the answer is saved only when the
     * login says so (shouldSaveLogin).
     */
    protected void onLoginSuccess(RequestContext context, LoginResp resp) {
        handleResponse(context, resp);
    }

    protected void handleResponse(RequestContext context, LoginResp resp) {
        onResponse(context, resp);
    }

    protected void onResponse(RequestContext context, LoginResp resp) {
        onLoginResponse(context, resp);
    }

    protected void onLoginResponse(RequestContext context, LoginResp resp) {
        onLoginSucceeded(context, resp);
    }

    protected void onLoginSucceeded(RequestContext context, LoginResp resp) {
        if (shouldSaveLogin()) {
            // Saving here builds a fresh record (no preAccount) with needMerge set.
            saveLoginResult(context, resp, new AccountInfoMapper.LoginOptions(resp), true);
        }
    }

    protected boolean shouldSaveLogin() {
        return false;
    }

    /** Saves the answer as the account it tells (a bound guest's record takes the answer's type). */
    protected void saveLoginResult(RequestContext context, LoginResp resp, AccountInfoMapper.LoginOptions options, boolean needMerge) {
        saveResultNoAccount(context, resp, options, needMerge);
    }

    /**
     * handleLoginResponse and finishLogin are alternate names that reach saveLoginResult with the
     * same arguments.
     */
    protected void handleLoginResponse(RequestContext context, LoginResp resp, AccountInfoMapper.LoginOptions options, boolean needMerge) {
        saveLoginResult(context, resp, options, needMerge);
    }

    protected void finishLogin(RequestContext context, LoginResp resp, AccountInfoMapper.LoginOptions options, boolean needMerge) {
        saveLoginResult(context, resp, options, needMerge);
    }

    /** Saves the answer into the given stored account (a relogin of it). */
    protected void finishLoginWithAccount(RequestContext context, LoginResp resp, LoginAccount preAccount, AccountInfoMapper.LoginOptions options, boolean needMerge) {
        saveResult(context, resp, preAccount, options, needMerge);
    }

    /** A failed login; the logins may answer some failures themselves. */
    protected void handleRequestError(TaskResult<LoginResp> result, LoginCallback callback) {
        // By default, failures go straight to notifyCallback, which reports them through
        // onFailure.
        notifyCallback(result, callback);
    }

    @Override
    protected final void onTaskResult(final TaskResult<LoginResp> result, ResultCallback2<LoginResp> resultCallback) {
        wrapCallback(result, callback);
        if (result.success && result.data != null && new PayConfigLoader(activity, userName).getSettingsStore().loadConfig().ticketCacheEnabled) {
            new RunnableAsyncTask(new Runnable() {
                @Override
                public void run() {
                    if (null != result.data.tickets && result.data.tickets.size() > 0) {
                        for (TicketList.Ticket ticket : result.data.tickets) {
                            requestContext.store.getTicketCache().add(ticket.value);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Where the result goes to the login's callback; the logins wrap the callback under one of
     * these names, each falling through to the next.
     */
    protected void wrapCallback(TaskResult<LoginResp> result, LoginCallback callback) {
        requestLogin(result, callback);
    }

    protected void requestLogin(TaskResult<LoginResp> result, LoginCallback callback) {
        onTaskResult(result, callback);
    }

    /**
     * This overload takes a LoginCallback and is separate from the final onTaskResult above; it
     * hands off to handleAsyncResult.
     */
    protected void onTaskResult(TaskResult<LoginResp> result, LoginCallback callback) {
        handleAsyncResult(result, callback);
    }

    /**
     * Both save helpers call the static saveLoginResult with this task's session id and loading
     * view. This one updates the given stored account; saveResultNoAccount builds a new record.
     */
    protected void saveResult(RequestContext context, LoginResp resp, LoginAccount preAccount, AccountInfoMapper.LoginOptions options, boolean needMerge) {
        saveLoginResult(
                activity, userName, context.store, sessionId,
                resp, preAccount, options, loadingView, needMerge
        );
    }

    protected void saveResultNoAccount(RequestContext context, LoginResp resp, AccountInfoMapper.LoginOptions options, boolean needMerge) {
        saveLoginResult(
                activity, userName, context.store, sessionId,
                resp, null, options, loadingView, needMerge
        );
    }

    /**
     * Picks one of four paths for the result: a real-name verification step when the answer asks
     * for one, a confirm dialog when the answer has an entrance, handleRequestError for failures,
     * or direct notification.
     */
    protected void handleAsyncResult(final TaskResult<LoginResp> result, final LoginCallback callback) {
        if (result.success && result.data != null && result.data.needRealnameVerify) {
            RealnameVerifier realnameVerifier = new RealnameVerifier(activity, userName, sessionId, result.data, new RealnameVerifier.RealnameListener() {
                @Override
                public void onConfirm() {
                    // Confirming marks the answer as real-name set before reporting success;
                    // cancelling reports a failure with code -1 and an empty message instead of
                    // the login.
                    result.data.realnameSet = true;
                    notifyCallback(result, callback);
                }

                @Override
                public void onCancel() {
                    TaskResult<LoginResp> errRet = new TaskResult<LoginResp>()
                            .setError(-1, "", null);
                    notifyCallback(errRet, callback);
                }
            });
            realnameVerifier.show();
        } else if (result.success && result.data != null && result.data.hasEntrance()) {
            RealnameConfirm confirm = new RealnameConfirm(activity, userName, sessionId, result.data, new RealnameConfirm.RealnameResultListener() {
                @Override
                public void onResult(LoginResp resp) {
                    // A null answer from the confirm step falls back to the original result.
                    TaskResult<LoginResp> lastResult = resp != null ? new TaskResult<LoginResp>().setData(resp) : result;
                    notifyCallback(lastResult, callback);
                }
            });
            confirm.showConfirmDialog();
        } else if (!result.success) {
            handleRequestError(result, callback);
        } else {
            notifyCallback(result, callback);
        }
    }

    /**
     * Reports through the base class's result handling. On success it shows the answer's message
     * if there is one, updates the data link with the user id and first-login flag, and passes on
     * the udid from requestContext's device info. The message and user data come from the outer
     * result, while d is what is handed to onSuccess.
     */
    protected void notifyCallback(final TaskResult<LoginResp> result, final LoginCallback callback) {
        super.onTaskResult(result, new ResultCallback2<LoginResp>() {
            @Override
            public void onFailure(ErrorCode error, String errorData) {
                if (callback != null) {
                    if (showLoading()) {
                        LoginTraceLog.traceGetTokenDone(1, 0, false);
                    }
                    callback.onError(error, errorData);
                }
            }

            @Override
            public void onResult(LoginResp d) {
                if (callback != null) {
                    if (showLoading()) {
                        LoginTraceLog.traceGetTokenDone(0, 0, false);
                    }
                    if (!TextUtils.isEmpty(result.data.message)) {
                        new Alerter2(activity).showMessage(result.data.message);
                    }
                    DataLinkHelper.getInst().updateUserInfo(result.data.userId, result.data.isFirstLogin);
                    callback.onSuccess(requestContext.guestInfo.udid, d);
                }
            }
        });
    }

    /**
     * Receives the final outcome; onSuccess also gets the device udid used for the request.
     */
    public interface LoginCallback {
        public void onError(ResultCallback2.ErrorCode error, String errorData);
        public void onSuccess(String udid, LoginResp loginResp);
    }
}
