/*
 * Builds the pay request from the session's common fields plus the step's own, posts it to
 * charge.htm or withdraw.htm, and tells the PayFragment the answer first. On success it then
 * either starts WithdrawSuccActivity with the withdraw's amounts or hands the "dw" controller a
 * "000000" event carrying the new order id; a failure reaches the fragment as payResponse(false).
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.PayFragment;
import com.netease.epay.sdk.depositwithdraw.ui.WithdrawSuccActivity;

import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Sends the confirmed deposit (biz type 2) or withdraw and ends the flow through the "dw"
 * controller, or shows the withdraw result page when the caller asked for it.
 */
public class PayFragPresenter implements PayFragment.IPayPresenter {
    /**
     * Supplies the activity for the request and receives payResponse.
     */
    private PayFragment frag;

    public PayFragPresenter(PayFragment frag) {
        this.frag = frag;
    }

    @Override
    public void sendPayRequest(JSONObject params) {
        // Read once and captured by the callback, so the same type picks both the url and the id
        // key read from the answer.
        final boolean isDeposit = CoreData.biz.type() == 2;
        String url = isDeposit ? "charge.htm" : "withdraw.htm";
        // The step's own fields go with the session's common ones.
        JSONObject request = new JsonBuilder().build();
        // Copies every key of params into request one by one; params itself is not sent.
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            LogicUtil.jsonPut(request, key, params.opt(key));
        }
        HttpClient.startRequest(url, request, false, frag.getActivity(), new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject result) {
                // The fragment is told first, before any page is started or the flow is ended.
                frag.payResponse(true);
                DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
                // Only a withdraw can take the result page, and only when the "dw" controller
                // exists and asks for it; the early return below then skips the controller's
                // event.
                if (!isDeposit && controller != null && controller.isShowWithDrawSuccessPage()) {
                    Intent intent = new Intent(activity, WithdrawSuccActivity.class);
                    intent.putExtra("withdrawId", result == null ? null : result.optString("withdrawId", null));
                    // Each amount goes as a string, or as null when its source is unset, e.g. a
                    // withdrawHandFee cleared by DWData.initData.
                    intent.putExtra("totalAmount", BaseData.orderAmount == null ? null : BaseData.orderAmount.toString());
                    intent.putExtra("handFee", DWData.withdrawHandFee == null ? null : DWData.withdrawHandFee.toString());
                    intent.putExtra("actualAmount", result == null ? null : result.optString("actualAmount", null));
                    activity.startActivity(intent);
                    return;
                }
                if (controller != null) {
                    // The event's obj holds only the new id under the same key, e.g. a withdraw
                    // answer gives an object with withdrawId alone; with no answer body, obj stays
                    // unset.
                    BaseEvent event = new BaseEvent("000000", null, activity);
                    if (result != null) {
                        JSONObject obj = new JSONObject();
                        LogicUtil.jsonPut(obj, isDeposit ? "chargeId" : "withdrawId",
                                result.optString(isDeposit ? "chargeId" : "withdrawId", null));
                        event.obj = obj;
                    }
                    controller.deal(event);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returns false, where the finger requests return true after reporting the failure
                // themselves.
                frag.payResponse(false);
                return false;
            }
        });
    }
}
