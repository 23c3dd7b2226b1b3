/*
 * Runs one background step per task on a shared thread pool and brings its outcome back to the UI
 * thread. A task is configured by chained setters: silent or with a progress dialog, thread
 * priority, and whether to look up the session. It is then started once through start, startTask
 * or execute. On the worker thread the step gets a fresh TaskContext, which opens the game's
 * stores and loads the logged-in account only when asked. Any ServerException, field error or
 * runtime exception becomes a failed TaskResult. On the UI thread the dialog is closed first, then
 * the result goes down the onTaskResult chain to the callback.
 */
package com.netease.mpay.login2.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.ApiRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the SDK's tasks: runs one background step off the UI thread and hands its result to
 * the callback on the UI thread. Built from (activity, game id, game key, callback); the two
 * strings are kept under every name the task classes read them by.
 *
 * The background step is found under its several names, each default passing on to the next:
 * doInBackground, runInBackground, doInBackgroundWithSession, doAuthenticated. The result goes
 * through onTaskResult, deliverResult, dispatchResult, handleResult, onComplete, onResult the
 * same way, so any one of them may be overridden; the last calls the callback.
 */
public abstract class AsyncTask2<T> {
    /**
     * A cached pool shared by all tasks: each launch gets an idle or new thread, so tasks run side
     * by side instead of waiting for one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so result delivery and dialog dismissal run on the UI thread
     * whatever thread the worker is.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected Activity activity;
    protected Context context;
    protected String gameId;
    protected String gameKey;
    protected String appId;
    protected String appKey;
    protected String session;
    protected String config;
    protected String userName;
    protected String serverUrl;
    protected String host;
    protected String sessionId;
    protected String loginType;
    protected String clientInfo;
    protected String taskName;
    protected ResultCallback2<T> callback;

    /**
     * Silent by default. No progress dialog is shown unless a call such as setupDefault or
     * withProgress clears this before launch, since onPreExecute reads it only once.
     */
    private boolean silent = true;
    /**
     * Only read back through isRetryable; launch itself never runs the step a second time.
     */
    private boolean retryable = false;
    /**
     * Cleared by withoutSession. TaskContext.getSession then skips the account store and returns
     * only an account given through setAccount.
     */
    private boolean useSession = true;
    /**
     * Applied by the worker thread as it begins the run. Pool threads are reused, so each run sets
     * it again.
     */
    private int priority = Process.THREAD_PRIORITY_BACKGROUND;
    /**
     * Created by onPreExecute and released by onFinishLoading.
     */
    private ProgressDialog progressDialog;
    /**
     * Set on the first launch; later start, startTask or execute calls return at once without
     * running the step again.
     */
    private boolean launched;

    public AsyncTask2(Activity activity, String gameId, String gameKey, ResultCallback2<T> callback) {
        this.activity = activity;
        this.context = activity;
        this.gameId = gameId;
        this.appId = gameId;
        this.session = gameId;
        this.userName = gameId;
        this.serverUrl = gameId;
        this.host = gameId;
        this.gameKey = gameKey;
        this.appKey = gameKey;
        this.config = gameKey;
        this.sessionId = gameKey;
        this.loginType = gameKey;
        this.clientInfo = gameKey;
        this.callback = callback;
        // Used as the prefix of the server error log line in runTask; for UserTicketTask it is
        // "UserTicketTask".
        this.taskName = getClass().getSimpleName();
    }

    // ---- setup; each returns the task so calls can be chained ----

    public AsyncTask2<T> prepare() {
        return this;
    }

    public AsyncTask2<T> setup() {
        return this;
    }

    public AsyncTask2<T> init() {
        return this;
    }

    /**
     * setupDefault, setupLoading and useProgressMode all turn the progress dialog on; the other
     * setup names without a body only return the task.
     */
    public AsyncTask2<T> setupDefault() {
        silent = false;
        return this;
    }

    public AsyncTask2<T> setupLoading() {
        silent = false;
        return this;
    }

    public AsyncTask2<T> setupNoCache() {
        return this;
    }

    public AsyncTask2<T> useProgressMode() {
        silent = false;
        return this;
    }

    public AsyncTask2<T> withLoading() {
        return setupLoading();
    }

    public AsyncTask2<T> withProgress() {
        return useProgressMode();
    }

    public AsyncTask2<T> hideLoading() {
        return useSilentMode();
    }

    public AsyncTask2<T> useSilentMode() {
        silent = true;
        return this;
    }

    public AsyncTask2<T> silent() {
        return useSilentMode();
    }

    public AsyncTask2<T> disableLoading() {
        return useSilentMode();
    }

    public AsyncTask2<T> setRetryable() {
        return setRetryable(true);
    }

    public AsyncTask2<T> setRetryable(boolean retryable) {
        this.retryable = retryable;
        return this;
    }

    public AsyncTask2<T> withoutSession() {
        useSession = false;
        return this;
    }

    /**
     * The default thread priority is higher than the background priority a task starts with;
     * lowerPriority goes below both.
     */
    public AsyncTask2<T> raisePriority() {
        priority = Process.THREAD_PRIORITY_DEFAULT;
        return this;
    }

    public AsyncTask2<T> lowerPriority() {
        priority = Process.THREAD_PRIORITY_LOWEST;
        return this;
    }

    public AsyncTask2<T> normalPriority() {
        priority = Process.THREAD_PRIORITY_BACKGROUND;
        return this;
    }

    public boolean isRetryable() {
        return retryable;
    }

    // ---- run ----

    // start, startTask and execute are overridden under each other's names by some tasks, so none
    // of them calls another: each runs the task itself, once. (Tasks that start themselves in their
    // constructor are still executed by their callers: a second call sends nothing.)

    public void start() {
        launch();
    }

    public AsyncTask2<T> startTask() {
        return launch();
    }

    public AsyncTask2<T> execute() {
        return launch();
    }

    /**
     * Shared body of start, startTask and execute. It shows the dialog on the calling thread, runs
     * the step on the pool and posts the result to the main thread.
     */
    private AsyncTask2<T> launch() {
        if (launched) {
            return this;
        }
        launched = true;
        // Runs on the launching thread before the step is submitted, so a non-silent task shows
        // its dialog before any work starts.
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(priority);
                // runTask turns the caught failures into a result instead of throwing, so the post
                // below still happens for them.
                final TaskResult<T> result = runTask();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before the result goes down the chain, so the
                        // callback runs with no progress dialog left on screen.
                        onFinishLoading();
                        // Passes the callback given at construction to the head of the override
                        // chain, which ends in onResult.
                        onTaskResult(result, callback);
                    }
                });
            }
        });
        return this;
    }

    /**
     * The TaskContext is built inside the try, so a failure while reading the stores or the device
     * record also ends up as an error result.
     */
    private TaskResult<T> runTask() {
        TaskResult<T> result = new TaskResult<T>();
        try {
            TaskContext ctx = new TaskContext();
            result.setData(doInBackground(ctx));
        } catch (ServerException e) {
            // Server errors are logged with their code and message only; the other failures log
            // the whole exception.
            Logger2.log(taskName + ": " + e.getCode() + " " + e.getErrorMessage());
            // Keeps the server's code and message and adds the callback's error kind; for example,
            // a CODE_NETWORK failure becomes ERR_RETRY.
            result.setError(e.getCode(), e.getErrorMessage(), e).setErrorCode(toErrorCode(e));
        } catch (ApiRequest.FieldError e) {
            Logger2.logException(e);
            // A response field that could not be read is reported as a data parsing error with the
            // default code, and its errorCode stays ERR_DEFAULT.
            result.setError(ServerException.CODE_DEFAULT, text(R.string.netease_mpay__network_err_data_parsing), e);
        } catch (RuntimeException e) {
            Logger2.logException(e);
            // Any other runtime failure in the step gets the generic network error text and the
            // default code.
            result.setError(ServerException.CODE_DEFAULT, text(R.string.netease_mpay__network_err_others), e);
        }
        // A failure that came without a message gets the generic network error text, so the
        // callback normally receives some text.
        if (!result.success && result.message == null) {
            result.message = text(R.string.netease_mpay__network_err_others);
        }
        return result;
    }

    /**
     * Returns null instead of throwing, since it is called from runTask's catch blocks and from
     * onPreExecute, where a second exception would escape.
     */
    private String text(int resId) {
        try {
            return PluginHelper.getText(activity, resId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Network failures may be retried; an invalid login ends the session. */
    protected ResultCallback2.ErrorCode toErrorCode(ServerException e) {
        // Checked first, so a network code gives ERR_RETRY even when the exception is a
        // LoginError.
        if (e.getCode() == ServerException.CODE_NETWORK) {
            return ResultCallback2.ErrorCode.ERR_RETRY;
        }
        // Either the LoginError type, which UserTicketTask throws for a missing account, or the
        // server's expired-login code ends the session.
        if (e instanceof ServerException.LoginError || e.getCode() == ServerException.CODE_LOGIN_EXPIRED) {
            return ResultCallback2.ErrorCode.ERR_LOGOUT;
        }
        return ResultCallback2.ErrorCode.ERR_DEFAULT;
    }

    protected void onPreExecute() {
        // Skipped for silent tasks and for an activity that is absent or finishing, since the
        // dialog needs a live activity window.
        if (!silent && activity != null && !activity.isFinishing()) {
            try {
                // Indeterminate and not cancelable, so the user cannot close it; it stays until
                // onFinishLoading.
                progressDialog = ProgressDialog.show(activity, null, text(R.string.netease_mpay__loading), true, false);
            } catch (RuntimeException e) {
                Logger2.logException(e);
            }
        }
    }

    protected void onFinishLoading() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException e) {
                Logger2.logException(e);
            }
            // Cleared even when dismiss failed, so a second call does nothing.
            progressDialog = null;
        }
    }

    // ---- background step, under the names subclasses give it ----

    protected T doInBackground(TaskContext ctx) throws ServerException {
        return runInBackground(ctx);
    }

    protected T runInBackground(TaskContext ctx) throws ServerException {
        return doInBackgroundWithSession(ctx);
    }

    protected T doInBackgroundWithSession(TaskContext ctx) throws ServerException {
        return doAuthenticated(ctx);
    }

    /**
     * End of the step chain: a task that overrides none of the four names succeeds with null data.
     */
    protected T doAuthenticated(TaskContext ctx) throws ServerException {
        return null;
    }

    // ---- result, under the names subclasses give it ----

    protected void onTaskResult(TaskResult<T> result, ResultCallback2<T> callback) {
        deliverResult(result, callback);
    }

    protected void deliverResult(TaskResult<T> result, ResultCallback2<T> callback) {
        dispatchResult(result, callback);
    }

    protected void dispatchResult(TaskResult<T> result, ResultCallback2<T> callback) {
        handleResult(result, callback);
    }

    protected void handleResult(TaskResult<T> result, ResultCallback2<T> callback) {
        onComplete(result, callback);
    }

    protected void onComplete(TaskResult<T> result, ResultCallback2<T> callback) {
        onResult(result, callback);
    }

    /**
     * Last link of the result chain. Without a callback the result is dropped.
     */
    protected void onResult(TaskResult<T> result, ResultCallback2<T> callback) {
        if (callback == null) {
            return;
        }
        if (result.success) {
            callback.onSuccess(result.data);
        } else {
            // Failures pass on only the error kind and message; the server code and the exception
            // stay in the TaskResult for overriding hooks.
            callback.onError(result.errorCode, result.message);
        }
    }

    /**
     * What the background step may read: the game's stores, the device record and the logged-in
     * account of this game key.
     */
    public class TaskContext {
        public final PayConfigLoader store;
        /**
         * The same loader as store, kept under a second name.
         */
        public final PayConfigLoader owner;
        public final AsyncTask2<T> task = AsyncTask2.this;
        public final DeviceInfo guestInfo;
        private LoginAccount account;

        /**
         * Built on the worker thread for each run, so the store reads and the device lookup happen
         * off the UI thread.
         */
        protected TaskContext() {
            this.store = new PayConfigLoader(activity, gameId);
            this.owner = store;
            // The device record is read once, when the context is built; the account is read
            // lazily by getSession.
            this.guestInfo = store.getDeviceStore().getDevice();
        }

        public LoginAccount getSession() {
            // Loads on the first call only. A null answer is not remembered, so each later call
            // asks the store again until an account is found or set.
            if (account == null && useSession) {
                account = store.getAccountStore().getAccountByGameKey(gameKey);
            }
            return account;
        }

        public LoginAccount session() {
            return getSession();
        }

        public LoginAccount getCurrentAccount() {
            return getSession();
        }

        /**
         * Replaces whatever getSession would load. It is also the only way getSession returns an
         * account when the task runs without a session.
         */
        public void setAccount(LoginAccount account) {
            this.account = account;
        }

        public void deliverAccount(LoginAccount account) {
            setAccount(account);
        }

        public DeviceInfo getGuestInfo() {
            return guestInfo;
        }

        public DeviceInfo getGuest() {
            return guestInfo;
        }

        public DeviceInfo getDevice() {
            return guestInfo;
        }

        public DeviceInfo getDeviceInfo() {
            return guestInfo;
        }

        public DeviceInfo deviceInfo() {
            return guestInfo;
        }

        public DeviceInfo getRequestInfo() {
            return guestInfo;
        }

        public DeviceInfo getAccountInfo() {
            return guestInfo;
        }
    }
}
