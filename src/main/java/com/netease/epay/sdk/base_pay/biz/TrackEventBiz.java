/*
 * Collects tracking data about the chosen payment method and verification item and posts it to
 * data_collect.htm. The two shorter execute overloads end in the six-argument one, which builds
 * the monitor JSON. startRequest wraps that JSON under monitorData in the body from prepareParams,
 * which subclasses override to change the event name. Network results are ignored.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IPayPage;
import com.netease.epay.sdk.base.ui.IUniversalPayPage;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackEventBiz {

    public void execute(FragmentActivity activity, String payMethod, String bankId, String quickPayId, String verifyItem) {
        execute(activity, payMethod, bankId, quickPayId, verifyItem, null);
    }

    public void execute(FragmentActivity activity, String payMethod, String bankId, String quickPayId, String verifyItem, String setBaseVerifyItem) {
        //该次埋点不需要payMethod（包括选卡和换验证方式），不执行任何埋点
        if (TextUtils.isEmpty(payMethod)) {
            return;
        }
        JSONObject monitor = new JSONObject();
        LogicUtil.jsonPut(monitor, "payMethod", payMethod);
        LogicUtil.jsonPut(monitor, "bankId", bankId);
        LogicUtil.jsonPut(monitor, "quickPayId", quickPayId);
        //当前支付方式下发的验证方式
        IPayChooser nowPayChooser = PayData.nowPayChooser;
        String baseVerifyItem = null;
        String switchVerifyItem = null;
        ArrayList<BaseVerifyPolicy> baseVerifyPolicy;
        // Reads the verify policy at PayData.nowVerifyPolicyIndex from the current chooser. If any
        // check fails, both items stay null and systemReturnVerifyName is left out.
        if (nowPayChooser != null
                && (baseVerifyPolicy = nowPayChooser.getBaseVerifyPolicy()) != null
                && !baseVerifyPolicy.isEmpty()
                && PayData.nowVerifyPolicyIndex < baseVerifyPolicy.size()) {
            baseVerifyItem = baseVerifyPolicy.get(PayData.nowVerifyPolicyIndex).baseVerifyItem;
            switchVerifyItem = baseVerifyPolicy.get(PayData.nowVerifyPolicyIndex).switchVerifyItem;
        }
        if (!TextUtils.isEmpty(baseVerifyItem)) {
            LogicUtil.jsonPut(monitor, "systemReturnVerifyName", baseVerifyItem);
        }
        // An explicit setBaseVerifyItem is sent as both the origin and the switch name. Otherwise
        // the policy's switch item is sent only while PayData.nowBaseVerifyItem is non-empty.
        if (!TextUtils.isEmpty(setBaseVerifyItem)) {
            LogicUtil.jsonPut(monitor, "originVerifyName", setBaseVerifyItem);
            LogicUtil.jsonPut(monitor, "switchVerifyName", setBaseVerifyItem);
        } else if (!TextUtils.isEmpty(PayData.nowBaseVerifyItem)) {
            LogicUtil.jsonPut(monitor, "switchVerifyName", switchVerifyItem);
        }
        if (!TextUtils.isEmpty(verifyItem)) {
            // The verify item is sent as a one-element array of {"name": verifyItem}.
            JSONObject verifyJSONObject = new JSONObject();
            LogicUtil.jsonPut(verifyJSONObject, "name", verifyItem);
            JSONArray verifyItems = new JSONArray();
            verifyItems.put(verifyJSONObject);
            LogicUtil.jsonPut(monitor, "verifyItems", verifyItems);
        }
        // IUniversalPayPage is checked first, so an activity that implements both interfaces is
        // tagged as the aggregate cashier. Other activities get no cashierName.
        if (activity instanceof IUniversalPayPage) {
            LogicUtil.jsonPut(monitor, "cashierName", "epaySdkAggregateCashier");
        } else if (activity instanceof IPayPage) {
            LogicUtil.jsonPut(monitor, "cashierName", "epaySdkCashier");
        }
        startRequest(activity, monitor);
    }

    public void execute(FragmentActivity activity, String verifyItem) {
        //该次埋点不需要verifyItem，不执行任何埋点
        if (TextUtils.isEmpty(verifyItem)) {
            return;
        }

        String payMethod = null;
        String bankId = null;
        String quickPayId = null;
        if (PayData.nowPayChooser instanceof BalanceInfo) {
            payMethod = "balance";
        } else if (PayData.nowPayChooser instanceof Card) {
            payMethod = "bindQuick";
            bankId = ((Card) PayData.nowPayChooser).bankId;
            quickPayId = ((Card) PayData.nowPayChooser).getBankQuickPayId();
        }

        String setBaseVerifyItem = null;
        // The current base verify item is passed as setBaseVerifyItem only when it differs from
        // verifyItem.
        if (!verifyItem.equals(PayData.nowBaseVerifyItem)) {
            setBaseVerifyItem = PayData.nowBaseVerifyItem;
        }

        execute(activity, payMethod, bankId, quickPayId, verifyItem, setBaseVerifyItem);
    }

    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "SELECT_PAYMETHOD");
        return params;
    }

    protected void startRequest(FragmentActivity activity, JSONObject monitor) {
        // A null monitor is sent as an empty object, so monitorData is always present.
        if (monitor == null) {
            monitor = new JSONObject();
        }
        JSONObject params = prepareParams();
        LogicUtil.jsonPut(params, "monitorData", monitor);
        // Both callbacks are empty, so tracking failures do not reach the user or the caller.
        HttpClient.startRequest("data_collect.htm", params, false, activity, new NetCallback<Object>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {

            }

            @Override
            public void success(FragmentActivity activity, Object data) {

            }
        }, false);
    }
}
