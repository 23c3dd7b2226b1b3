/*
 * Prepares a signed payment. It fills in any missing sign data, creates an order, then tells the
 * subclass which path to take through abstract hooks. querySignPay runs as fetchData and leaves
 * selectedSignInfo, signMethods and orderInit in fields. onTaskResult reads those same fields
 * afterwards, so the outcome depends on what the background step stored. A non-empty channel list
 * takes precedence over sign methods, and a failure goes to onSignFailed with whatever had been
 * gathered. The constructor passes a null callback, and onTaskResult hands super a wrapper that
 * calls the hooks.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.AuthenticatedTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.contract.ContractInfo;
import com.netease.mpay.server.contract.QuerySignMethods;
import com.netease.mpay.server.request.order.OrderInitRequest;
import com.netease.mpay.server.response.ItemListResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;

public abstract class SignPayTask extends AuthenticatedTask<Void> {

    private String cpOrderId;

    /**
     * Supplied by the caller or, when null, fetched before the order is created.
     */
    private ItemListResp selectedSignInfo;

    private SignMethodsResp signMethods;

    /**
     * Passed as the last argument of OrderInitRequest.
     */
    private Boolean signRequired;

    private OrderInit orderInit;

    public SignPayTask(Activity activity, String host, String deviceId, String cpOrderId, ItemListResp selectedSignInfo, SignMethodsResp signMethods) {
        super(activity, host, deviceId, null);
        this.cpOrderId = cpOrderId;
        this.selectedSignInfo = selectedSignInfo;
        this.signMethods = signMethods;
        this.orderInit = null;
        this.signRequired = null;
        super.lowerPriority();
    }

    protected Void querySignPay(TaskContext taskContext) throws ServerException {

        // Channel info is loaded only when the caller gave none.
        if (selectedSignInfo == null) {
            selectedSignInfo = new ServerCall<ItemListResp>(activity, context, taskName).execute(new ContractInfo(taskContext.getDevice().deviceId, session.userId, session.token));
        }

        // Sign methods are queried only when none were given and the channel list is empty, since
        // onSuccess prefers a non-empty list.
        if (signMethods == null && (selectedSignInfo.items == null || selectedSignInfo.items.size() < 1)) { //查询可用签约方式
            signMethods = new ServerCall<SignMethodsResp>(activity, context, taskName).execute(new QuerySignMethods(taskContext.getDevice().deviceId, session.token));
        }

        // The order result is stored in a field, not returned, so onSuccess can pass it to the
        // chosen hook.
        orderInit = new ServerCall<OrderInit>(activity, context, taskName).execute(new OrderInitRequest(context, session.token, taskContext.getDevice().deviceId, cpOrderId, true, signRequired));

        return null;
    }

    @Override
    protected void onTaskResult(TaskResult<Void> result, final ResultCallback2<Void> callback) {

        // The wrapper ignores the callback argument and sends success and failure to the abstract
        // hooks.
        super.onTaskResult(result, new ResultCallback2<Void>() {
            @Override
            public void onFailure(ResultCallback2.ErrorCode errorCode, String msg) {
                // The failure hook gets the fields as they stood when the failure happened, so
                // either may still be null.
                onSignFailed(selectedSignInfo, signMethods, errorCode, msg);
            }

            @Override
            public void onSuccess(Void item) {
                // With channels A and B, onChannelSelected gets A and the order. With no channels
                // but sign methods present, onSignMethodSelected gets the methods. With neither,
                // no hook is called.
                if (selectedSignInfo != null && selectedSignInfo.items != null && selectedSignInfo.items.size() > 0) {
                    final ItemListResp.Item item0 = selectedSignInfo.items.get(0);
                    onChannelSelected(item0, orderInit);
                } else if (signMethods != null) {
                    onSignMethodSelected(signMethods, orderInit);
                }
            }
        });

    }

    public abstract void onSignMethodSelected(SignMethodsResp signMethods, OrderInit orderInit);

    public abstract void onChannelSelected(ItemListResp.Item channel, OrderInit orderInit);

    public abstract void onSignFailed(ItemListResp selectedSignInfo, SignMethodsResp signMethods, ResultCallback2.ErrorCode errorCode, String msg);

    @Override
    protected Void fetchData(TaskContext taskContext) throws ServerException {
        return querySignPay(taskContext);
    }

}
