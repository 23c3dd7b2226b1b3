/*
 * Starts a WeChat payment after a device task fetches the order's payment data, then routes the
 * server reply by its type. startPay runs DeviceTask; on success it hands the reply to applyH5Pay
 * when the bridge reports a cloud game that supports cloud pay, and to handleResponse otherwise.
 * handleResponse either loads a pay URL from a tagged pair or launches WeChat through the open SDK
 * with the prepay fields. applyH5Pay instead forwards the URL to the cloud platform as JSON.
 * canFinish decides availability from the cloud-game flag or whether WeChat is installed.
 */
package com.netease.mpay.pay.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.auth.WeixinHandlerActivity;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.DeviceTask;
import com.netease.mpay.server.response.PairResp;
import com.netease.mpay.server.response.TaggedPairResp;
import com.netease.mpay.server.response.TypedResp;
import com.netease.mpay.server.response.WechatPayResp;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ViewUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WechatPayActivity extends LinkPayActivity {

    public WechatPayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Dispatches on resp.type: type 2 must be a TaggedPairResp, and type 4 starts a task whose
     * validate receives a WechatPayResp. Any other type falls through with no action and no result
     * reported.
     */
    protected void handleResponse(TypedResp resp) {
        switch (resp.type) {
            case 2: {
                TaggedPairResp taggedPairResp = (TaggedPairResp)resp;
                // Only key and value are copied into the PairResp that loadPayUrl takes.
                PairResp pairResp = new PairResp(taggedPairResp.key, taggedPairResp.value);
                loadPayUrl(pairResp);
                break;
            }
            case 4: {
                // The task is kept in dialogCallback. validate returns true only when the request
                // was sent without throwing. onFire unregisters the WeChat app and reports the
                // result as unknown to the order result destination.
                dialogCallback = new ViewUtils.ValidatedTask<WechatPayResp>() {

                    @Override
                    public boolean validate(WechatPayResp data) {
                        try {
                            // The app id is registered with WeixinHandlerActivity as well as with
                            // the SDK API below; onFire later calls unRegisterApp to undo this.
                            WeixinHandlerActivity.registerApp(data.appId);

                            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
                            api.registerApp(data.appId);
                            // Each PayReq field, including the signature, is copied unchanged from
                            // the server reply.
                            PayReq request = new PayReq();
                            request.appId = data.appId;
                            request.partnerId = data.partnerId;
                            request.prepayId = data.prepayId;
                            request.packageValue = data.packageValue;
                            request.nonceStr = data.nonceStr;
                            request.timeStamp = data.timeStamp;
                            request.sign = data.sign;
                            api.sendReq(request);
                            return true;
                        } catch (Throwable e) {
                            Logger2.logError(e);
                            return false;
                        }
                    }

                    @Override
                    public void onFire() {
                        WeixinHandlerActivity.unRegisterApp();
                        payPresenter.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                    }
                };
                dialogCallback.start(resp);
                break;
            }
        }
    }

    /**
     * Tracks the start, then for a TaggedPairResp sends {"m":"payH5","url":key} to the cloud
     * platform with the pair and order id. Any other reply is tracked as a failed H5 pay and falls
     * back to handleResponse, so a type 4 reply still reaches the native WeChat path.
     */
    protected void applyH5Pay(TypedResp resp, String orderId) {
        Logger2.info("mpay-cloud,applyPayWithExecutor,start");
        MCountTracker.trackCloudgamePayStart(activity, "payH5", orderId);
        if(resp instanceof TaggedPairResp) {
            TaggedPairResp taggedPairResp = (TaggedPairResp)resp;

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("m", "payH5");
                jsonObject.put("url", taggedPairResp.key);
            }catch(Exception e) {
                Logger2.logError(e);
            }
            Logger2.info("mpay-cloud,applyPayWithExecutor,wxpay给云平台的数据:" + jsonObject);
            loadCloudPay(new PairResp(taggedPairResp.key, taggedPairResp.value), jsonObject, orderId);
        }else {
            Logger2.info("mpay-cloud,applyPayWithExecutor,resp不是WeixinH5PayResp的实例");
            MCountTracker.trackCloudgamePayFinish(activity, "payH5", orderId, "fail");
            handleResponse(resp);
        }
    }

    @Override
    protected void startPay() {
        // Requests pay data for the game, user type, user id and order; failures go to
        // handleResult with the error code and description.
        new DeviceTask(activity, ((PayChannelData2) data).getGameId(), ((PayChannelData2) data).getUserType(),
                payLinkInfo.userId, ((PayChannelData2) data).orderId, new ResultCallback2<TypedResp>() {
            @Override
            public void onFailure(ErrorCode code, String desc) {
                handleResult(code, desc);
            }

            @Override
            public void onSuccess(TypedResp resp) {
                // Both bridge checks must pass for the cloud path; a cloud game without cloud-pay
                // support still takes the native handleResponse path.
                if(MPayBridge.getInstance().isCloudGame() && MPayBridge.getInstance().supportsCloudPay()) {
                    applyH5Pay(resp, ((PayChannelData2) data).orderId);
                }else {
                    handleResponse(resp);
                }
            }
        });
    }

    @Override
    boolean canFinish() {
        // In a cloud game the WeChat install check is skipped, so finishing is allowed there.
        if(MPayBridge.getInstance().isCloudGame()) {
            return true;
        }
        return PackageUtils.isWeChatInstalled(activity);
    }
}
