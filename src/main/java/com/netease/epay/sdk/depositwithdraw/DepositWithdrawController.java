/*
 * Controller for the deposit and withdraw flows. It reads two options from the launch JSON and
 * opens a transparent activity on start. On the closing event it tracks the result, resets shared
 * state, and exits either the whole SDK or back to the calling controller.
 */
package com.netease.epay.sdk.depositwithdraw;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DepositWithdrawController extends BaseController {

    /**
     * Static, so shared by every instance; deal resets it to -100 whenever a flow ends.
     */
    public static int lastCheckIndex = -100; // 默认-100

    private boolean showWithDrawSuccessPage = false;//提现是否显示成功页标示
    private CBGAccountDetail.CBGBalanceInfo cbgBalanceInfo = null;

    public boolean isShowWithDrawSuccessPage() {
        return showWithDrawSuccessPage;
    }

    public CBGAccountDetail.CBGBalanceInfo getCbgBalanceInfo() {
        return cbgBalanceInfo;
    }

    public DepositWithdrawController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        if (json != null) {
            showWithDrawSuccessPage = json.optBoolean("showWithDrawSuccessPage");
            // opt returns the stored object as-is, so the caller must put a CBGBalanceInfo
            // instance under this key. A missing key leaves null, and any other type throws
            // ClassCastException.
            cbgBalanceInfo = (CBGAccountDetail.CBGBalanceInfo) json.opt("cbgBalanceInfo");
        }
    }

    @Override
    public void start(Context context) {
        DWTransparentActivity.startActivity(context, null);
    }

    @Override
    public void deal(BaseEvent event) {
        // Order on exit: track the result, reset the static index, reset DWData, then hand the
        // event back.
        trackBizResult(event);
        lastCheckIndex = -100;
        DWData.initData();
        // A null callback means an external launch, so the whole SDK exits. Otherwise only code
        // and message go back through exitByCallBack.
        if (callback == null) {// external
            exitSDK(event);
        } else {
            exitByCallBack(new ControllerResult(event.code, event.msg));
        }
    }

    /**
     * Success is tracked as result SUCCESS; failure as FAILED plus the event's errorCode and
     * errorMsg.
     */
    private void trackBizResult(BaseEvent ev) {
        if (ev.isSuccess) {
            Map<String, String> extra = new HashMap<>();
            extra.put("result", "SUCCESS");
            trackData(null, null, "callResult", extra);
        } else {
            Map<String, String> extra = new HashMap<>();
            extra.put("result", "FAILED");
            extra.put("errorCode", ev.code);
            extra.put("errorMsg", ev.msg);
            trackData(null, null, "callResult", extra);
        }
    }

    private void trackData(String pageName, String subPageName, String actCode, Map<String, String> extra) {
        if (extra == null) {
            extra = new HashMap<>();
        }
        // isRealName is added to every tracked event, including when the caller passed null
        // extras.
        extra.put("isRealName", String.valueOf(BaseData.isRealName()));
        // Biz type 2 is tracked under "charge"; every other type falls to "withdraw".
        if (CoreData.biz.type() == 2) {
            // 充值流程
            EpayDaTrackUtil.trackEvent("charge", "charge", pageName, subPageName, actCode, extra);
        } else {
            // 提现流程
            EpayDaTrackUtil.trackEvent("withdraw", "withdraw", pageName, subPageName, actCode, extra);
        }
    }
}
