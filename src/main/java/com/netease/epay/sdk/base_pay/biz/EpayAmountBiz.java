/*
 * Requests get_pay_amount.htm for one payment chooser and passes the response to the caller's
 * NetCallback. prepareParams maps the chooser type to a paymethod value, adds the card's quick-pay
 * id for cards, and adds payType only for preAuth orders.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class EpayAmountBiz {

    public void execute(FragmentActivity activity, IPayChooser payChooser, NetCallback netCallback) {
        HttpClient.startRequest("get_pay_amount.htm", prepareParams(payChooser), false, activity, netCallback);
    }

    protected JSONObject prepareParams(IPayChooser payChooser) {
        JSONObject params = new JsonBuilder().build();
        if (payChooser instanceof Card) {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
            LogicUtil.jsonPut(params, "cardId", ((Card) payChooser).getBankQuickPayId());
        } else if (payChooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "balance");
        } else {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
        }
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        return params;
    }
}
