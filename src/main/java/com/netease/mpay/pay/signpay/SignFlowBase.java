/*
 * Drives the wait-for-result screens shared by the sign and sign-and-pay flows. A controller holds
 * an ordered queue of up to two query tasks, a sign-status query and then a pay-status query, each
 * with its own poller, plus one view holder that shows either a loading page or a result page.
 * showQueryDialog starts one INIT task at a time, and a decisive reply moves on to the next task
 * or to the result page through showResultView. On the result page, back and close clear the queue
 * and finish with a pay or sign result, and retry reruns the query that matches the shown result.
 */
package com.netease.mpay.pay.signpay;

import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.login2.SignStatusQueryTask;
import com.netease.mpay.order.AccountQueryTask;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.PollingData;
import com.netease.mpay.intent.SignResult;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.server.response.ItemListResp;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.view.login.DeferredViewHolder;
import com.netease.mpay.view.login.PageCallback;
import com.netease.mpay.view.sign.SignResultLoadingPage;
import com.netease.mpay.view.sign.SignResultPage;
import com.netease.mpay.widget.QrCodeView;

import java.util.ArrayList;

public abstract class SignFlowBase<T extends PollingData> extends SignPayBaseActivity<T> {
    /**
     * Created lazily by obtainController and then kept for the screen's life, so the arguments of
     * the first call fix which query tasks exist.
     */
    private SignFlowController controller;

    protected SignFlowBase(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        // Only reacts when focus is gained and a holder exists; the current holder is then given
        // the config through resumeDeferred.
        if (focused && controller != null && controller.dialog != null) {
            controller.dialog.resumeDeferred(activity, data.getMpayConfig());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration selected) {
        super.onConfigurationChanged(selected);
        // Unlike the focus handler, this resumes the holder on every configuration change, whether
        // the window is focused or not.
        if (controller != null && controller.dialog != null) {
            controller.dialog.resumeDeferred(activity, data.getMpayConfig());
        }
    }

    /**
     * Returns the single controller for this screen, and later calls ignore their arguments.
     * Example: a first call with (null, orderId) builds a pay-only queue, and a later call that
     * passes a sign method still returns that pay-only controller.
     */
    SignFlowController obtainController(SignMethodsResp.SignMethod signMethod, String orderId) {
        if (controller == null) {
            controller = new SignFlowController(signMethod, orderId);
        }
        return controller;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * What the result page shows: a result type and an optional message. The controller also reads
     * it back when the page is closed or retried.
     */
    public static class ViewSpec {
        SignResultPage.ResultType viewState;
        String message;

        ViewSpec(SignResultPage.ResultType viewState) {
            this.viewState = viewState;
            this.message = null;
        }

        /**
         * Changes this spec and returns it, so it can be chained onto the constructor.
         */
        ViewSpec withMessage(String message) {
            this.message = message;
            return this;
        }

    }

    /**
     * Kind of query a task runs: SIGN_RESULT uses the sign status query, PAY_RESULT the order
     * status query.
     */
    enum QueryType {
        SIGN_RESULT,
        PAY_RESULT
    }

    /**
     * A task's lifecycle: INIT until poll starts it, POLLING while its poller runs, and QUERIED
     * once poll moves past it or findTask visits it.
     */
    enum QueryState {
        INIT,
        POLLING,
        QUERIED
    }

    /**
     * Keeps tasks in insertion order, with the sign task first when there is one; poll and
     * resolveQueryMode rely on that order.
     */
    private static class QueryTaskQueue {
        ArrayList<QueryTask> tasks = new ArrayList<QueryTask>();

        /**
         * Stops each poller and drops its reference before emptying the list. Afterwards
         * hasPayResult and hasInitTask both report false.
         */
        synchronized void clearTasks() {
            if (tasks != null) {
                for (QueryTask task : tasks) {
                    if (task != null && task.poller != null) {
                        task.poller.stop();
                        task.poller = null;
                    }
                }
                tasks.clear();
            }
        }

        /**
         * Walks the tasks in order, and marks every task it visits, up to and including the match,
         * as QUERIED and stops its poller. Example: with [sign, pay] and PAY_RESULT, both pollers
         * are stopped; with SIGN_RESULT only the sign poller is stopped, and the pay task keeps
         * its state. Returns null when no task has the type.
         */
        QueryTask findTask(QueryType type) {
            if (tasks != null) {
                for (QueryTask task : tasks) {
                    if (task == null) {
                        continue;
                    }
                    final boolean found = task.type == type;
                    task.state = QueryState.QUERIED;
                    if (task.poller != null) {
                        task.poller.stop();
                    }
                    if (found) {
                        return task;
                    }
                }
            }
            return null;
        }

        /**
         * True while some task has not been started yet. handleSignResponse uses it to tell
         * whether a pay query still follows the sign query.
         */
        synchronized boolean hasInitTask() {
            if (tasks == null) {
                return false;
            }
            for (QueryTask task : tasks) {
                if (task != null && QueryState.INIT == task.state) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Reports whether a pay query exists in any state, not whether payment succeeded, so it
         * must be read before clearTasks empties the list.
         */
        synchronized boolean hasPayResult() {
            if (tasks == null) {
                return false;
            }
            for (QueryTask task : tasks) {
                if (task != null && QueryType.PAY_RESULT == task.type) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Advances the queue by one step. Tasks that are not INIT are marked QUERIED and stopped,
         * and the first INIT task gets the timeout, switches to POLLING and starts, which ends the
         * walk. Example: [sign POLLING, pay INIT] becomes [sign QUERIED, pay POLLING]; a further
         * call, with no INIT task left, stops every poller.
         */
        synchronized void poll(long timeout) {
            if (tasks == null || tasks.size() == 0) {
                return;
            }
            for (QueryTask task : tasks) {
                if (task != null) {
                    if (QueryState.INIT == task.state) {
                        task.state = QueryState.POLLING;
                        task.poller.setTimeout(timeout);
                        task.poller.start();
                        break;
                    } else {
                        task.state = QueryState.QUERIED;
                        task.poller.stop();
                    }
                }
            }
        }

        /**
         * Chooses the loading text from the queue's shape, read after poll has run. With two
         * tasks, a second task still in INIT means the sign query runs first, while a second task
         * that has left INIT means the pay query is running after the sign. A single task maps to
         * its own type, and an empty queue gives null.
         */
        SignResultLoadingPage.QueryType resolveQueryMode() {
            QueryTask firstTask = null;
            if (tasks != null && tasks.size() > 0) {
                firstTask = tasks.get(0);
            }
            QueryTask secondTask = null;
            if (tasks != null && tasks.size() > 1) {
                secondTask = tasks.get(1);
            }
            if (firstTask != null && secondTask != null) {
                if (secondTask.state != QueryState.INIT) {
                    return SignResultLoadingPage.QueryType.QUERY_PAY_AFTER_SIGN;
                } else {
                    return SignResultLoadingPage.QueryType.QUERY_SIGN_THEN_PAY;
                }
            } else if (firstTask != null) {
                if (firstTask.type == QueryType.SIGN_RESULT) {
                    return SignResultLoadingPage.QueryType.QUERY_SIGN_ONLY;
                } else if (firstTask.type == QueryType.PAY_RESULT) {
                    return SignResultLoadingPage.QueryType.QUERY_PAY_ONLY;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * One query: its kind, the value it queries with (the sign method or the order id), its poller
     * and its state. clearTasks sets poller to null.
     */
    private static class QueryTask<D> {
        QueryType type;
        D data;
        QrCodeView<D> poller;
        QueryState state;

        QueryTask(QueryType type, D data, QrCodeView poller) {
            this.type = type;
            this.data = data;
            this.poller = poller;
            this.state = QueryState.INIT;
        }
    }

    /**
     * Owns the task queue and the single view holder. dialog holds either the loading page or the
     * result page, and switching between the two kinds releases the old holder. currentSpec keeps
     * the last result shown, for the exit and retry handlers.
     */
    class SignFlowController {
        private DeferredViewHolder dialog;
        private QueryTaskQueue taskQueue = new QueryTaskQueue();
        private ViewSpec currentSpec;

        /**
         * Builds the queue: a sign task when a sign method is given, then a pay task when the
         * order id is not empty, so a null method and an empty id give an empty queue. Each
         * poller's timeout shows the matching unknown result, and each reply goes through the same
         * handlers that retry uses.
         */
        private SignFlowController(final SignMethodsResp.SignMethod signMethod, final String orderId) {
            if (signMethod != null) {
                taskQueue.tasks.add(new QueryTask<SignMethodsResp.SignMethod>(QueryType.SIGN_RESULT, signMethod, new QrCodeView<ItemListResp>(activity, data.pollingInterval) {
                    @Override
                    public AsyncTask2<ItemListResp> createTask(ResultCallback2<ItemListResp> callback) {
                        return new SignStatusQueryTask(activity, data.getGameId(), data.getUserType(), false, callback);
                    }

                    @Override
                    public void onTimeout() {
                        showResultView(new ViewSpec(SignResultPage.ResultType.SIGN_ONLY_UNKNOWN));
                    }

                    @Override
                    public boolean handleResult(ItemListResp object) {
                        return handleSignResponse(object, signMethod);
                    }
                }));
            }

            if (!TextUtils.isEmpty(orderId)) {
                taskQueue.tasks.add(new QueryTask<String>(QueryType.PAY_RESULT, orderId, new QrCodeView<EcardStatusResp>(activity, data.pollingInterval) {
                    @Override
                    public AsyncTask2<EcardStatusResp> createTask(ResultCallback2<EcardStatusResp> callback) {
                        return new AccountQueryTask(activity, data.getGameId(), data.getUserType(), orderId, false, callback);
                    }

                    @Override
                    public void onTimeout() {
                        showResultView(new ViewSpec(SignResultPage.ResultType.SIGN_PAY_UNKNOWN));
                    }

                    @Override
                    public boolean handleResult(EcardStatusResp object) {
                        return handlePayResponse(object);
                    }
                }));
            }
        }

        /**
         * Returns false while the reply is missing or does not yet list the sign method's id. Once
         * the item is found the sign is done: if the pay task is still INIT the loading page is
         * shown again, which also starts pay polling; otherwise the sign-only success page is
         * shown.
         */
        private boolean handleSignResponse(ItemListResp resp, SignMethodsResp.SignMethod signMethod) {
            if (resp == null || signMethod == null) {
                return false;
            }
            if (resp.findItem(signMethod.id) == null) {
                return false;
            }
            if (taskQueue != null && taskQueue.hasInitTask()) {
                //另外一个任务还需要查询，显示支付查询中的对话框
                showQueryDialog();
            } else {
                //只有一个任务，直接显示结果
                showResultView(new ViewSpec(SignResultPage.ResultType.SIGN_ONLY_SUCCESS));
            }
            return true;
        }

        /**
         * Only success and failure decide the outcome; any other status returns false and shows
         * nothing. A failure carries the server message onto the page.
         */
        private boolean handlePayResponse(EcardStatusResp resp) {
            if (resp == null) {
                return false;
            }
            if (resp.isSuccess()) {
                showResultView(new ViewSpec(SignResultPage.ResultType.SIGN_PAY_SUCCESS));
            } else if (resp.isFailure()) {
                showResultView(new ViewSpec(SignResultPage.ResultType.SIGN_PAY_FAILURE).withMessage(resp.message));
            } else {
                return false;
            }
            return true;
        }

        /**
         * The holder is reused only when it already shows a loading page; otherwise the old holder
         * is released first.
         */
        void showQueryDialog() {
            if (dialog != null && !dialog.isShowing(SignResultLoadingPage.class)) {
                dialog.release();
                dialog = null;
            }

            if (dialog == null) {
                dialog = new DeferredViewHolder<SignResultLoadingPage, SignResultLoadingPage.QueryType>() {
                    @Override
                    public SignResultLoadingPage createView() {
                        return new SignResultLoadingPage(activity, new PageCallback() {
                            @Override
                            public void showMessage(String message) {
                                toast(message);
                            }

                            @Override
                            public void onBack() {
                                cancel();
                            }

                            @Override
                            public void onClose() {
                                cancel();
                            }

                            // Cancelling from the loading page stops all polling and finishes with
                            // a login-cancel result, not a pay or sign result.
                            private void cancel() {
                                if (taskQueue != null) {
                                    taskQueue.clearTasks();
                                }
                                new LoginCancelResult().finishActivity(activity);
                            }
                        });
                    }

                    // The bound value is the mode from resolveQueryMode, which is null for an
                    // empty queue.
                    @Override
                    public void bind(SignResultLoadingPage v, SignResultLoadingPage.QueryType data) {
                        v.showQueryText(data);
                    }

                };
            }
            // poll runs before resolveQueryMode, so the text matches the task that was just
            // started.
            if (taskQueue != null) {
                taskQueue.poll(data.pollingTimeout);
                dialog.showOrDefer(activity, data.getMpayConfig(), taskQueue.resolveQueryMode());
            }
        }

        /**
         * Stores the spec first, so exitWithResult and resolveTask read this result even when an
         * existing result holder is reused and only rebound by showOrDefer.
         */
        void showResultView(final ViewSpec spec) {
            currentSpec = spec;
            if (this.dialog != null && !this.dialog.isShowing(SignResultPage.class)) {
                this.dialog.release();
                this.dialog = null;
            }

            if (this.dialog == null) {
                this.dialog = new DeferredViewHolder<SignResultPage, SignFlowBase.ViewSpec>() {
                    @Override
                    public SignResultPage createView() {
                        return new SignResultPage(activity, new SignResultPage.SignResultCallback() {
                            @Override
                            public void showMessage(String message) {
                                toast(message);
                            }

                            @Override
                            public void onBack() {
                                exitWithResult();
                            }

                            @Override
                            public void onClose() {
                                exitWithResult();
                            }

                            // Pay-related results go straight to the game through
                            // PayResultNotifier. For sign-only results the queue decides: if a pay
                            // task exists the pay is reported as unknown, otherwise the activity
                            // finishes with the sign code, and SIGN_ONLY_UNKNOWN keeps UNKNOWN
                            // through the default case.
                            void exitWithResult() {
                                boolean paySuccess = true;
                                // hasPayResult is read before clearTasks, because clearTasks
                                // empties the list it checks.
                                if (taskQueue != null) {
                                    paySuccess = taskQueue.hasPayResult();
                                    taskQueue.clearTasks();
                                }
                                PayResultNotifier notifier = new PayResultNotifier(activity, data);
                                SignResult.SignResultCode signResultCode = SignResult.SignResultCode.UNKNOWN;
                                switch (currentSpec.viewState) {
                                    case SIGN_PAY_FAILURE:
                                        notifier.notifyError(PayResult.RedirectDestination.GAME, null);
                                        return;
                                    case SIGN_PAY_SUCCESS:
                                        notifier.notifySuccess(PayResult.RedirectDestination.GAME);
                                        return;
                                    case SIGN_PAY_UNKNOWN:
                                        notifier.notifyChannelUnknown(PayResult.RedirectDestination.GAME);
                                        return;
                                    case SIGN_ONLY_SUCCESS:
                                        signResultCode = SignResult.SignResultCode.SUCCESS;
                                        break;
                                    case SIGN_ONLY_FAILURE:
                                        signResultCode = SignResult.SignResultCode.FAILURE;
                                        break;
                                    default:
                                        break;
                                }
                                if (paySuccess) {
                                    //有支付查询任务，按支付结果未知返回
                                    new PayResultNotifier(activity, data).notifyChannelUnknown(PayResult.RedirectDestination.GAME);
                                } else if (signResultCode != null) {
                                    //如果只有绑定，返回绑定结果
                                    new SignResult(signResultCode).finishActivity(activity);
                                }
                            }

                            @Override
                            public void onRetry() {
                                // Picks the task that matches the shown result, which stops its
                                // polling, then runs a single query of that kind outside the
                                // poller. A reply that decides nothing only shows a toast and
                                // leaves the page as it is.
                                final QueryTask task = resolveTask();
                                if (task == null) {
                                    return;
                                }
                                switch (task.type) {
                                    case SIGN_RESULT: {
                                        new SignStatusQueryTask(activity, data.getGameId(), data.getUserType(), true, new ResultCallback2<ItemListResp>() {
                                            @Override
                                            public void onSuccess(ItemListResp resp) {
                                                if (!handleSignResponse(resp, (SignMethodsResp.SignMethod) task.data)) {
                                                    toast(PluginHelper.getText(activity, R.string.netease_mpay__sign_unknown));
                                                }
                                            }

                                            @Override
                                            public void onError(ErrorCode errorCode, String message) {
                                                toast(message);
                                            }
                                        }).start();
                                    }
                                    break;
                                    case PAY_RESULT: {
                                        new AccountQueryTask(activity, data.getGameId(), data.getUserType(), (String) task.data
                                                , true, new ResultCallback2<EcardStatusResp>() {
                                            @Override
                                            public void onSuccess(EcardStatusResp resp) {
                                                if (!handlePayResponse(resp)) {
                                                    toast(PluginHelper.getText(activity, R.string.netease_mpay__sign_pay_unknown));
                                                }
                                            }

                                            @Override
                                            public void onError(ErrorCode errorCode, String message) {
                                                toast(message);
                                            }
                                        }).start();
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }

                    // Pay result types retry the pay query, and every other type, including the
                    // sign-only ones, retries the sign query. Returns null when the queue has no
                    // task of that type, for example SIGN_ONLY_UNKNOWN shown on a pay-only queue.
                    private QueryTask resolveTask() {
                        QueryType type;
                        switch (currentSpec.viewState) {
                            case SIGN_PAY_FAILURE:
                            case SIGN_PAY_SUCCESS:
                            case SIGN_PAY_UNKNOWN:
                                type = QueryType.PAY_RESULT;
                                break;
                            default:
                                type = QueryType.SIGN_RESULT;
                        }
                        return taskQueue != null ? taskQueue.findTask(type) : null;
                    }

                    @Override
                    public void bind(SignResultPage v, ViewSpec data) {
                        // A null spec leaves the page unchanged.
                        if (data != null) {
                            v.showResult(data.viewState, data.message);
                        }
                    }
                };
            }
            this.dialog.showOrDefer(activity, data.getMpayConfig(), spec);
        }

    }
}
