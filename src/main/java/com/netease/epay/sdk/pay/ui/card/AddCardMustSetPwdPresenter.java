/*
 * Checks before adding a card whether the user has a short payment password and, if not, obtains
 * one. A value already held by the pay controller lets the flow continue at once; otherwise the
 * setPwd route opens after 200 ms and its result is stored. The value stays in dwspDecode until
 * justTrySetPassword sends it with set_short_pay_pwd.htm and clears it. Subclasses supply
 * addCardNextStep and may override isNeedSetPwd. succGoNext always finishes the screen and opens
 * the paying page only for a usable card.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardMustSetPwdPresenter {
    /**
     * Set by preSignPayCard to the inverse of BaseData.hasShortPwd.
     */
    public boolean mustSetPassWord = false;
    /**
     * Taken from the pay controller or the setPwd result, and cleared by clearData.
     */
    public String dwspDecode = null;


    /**
     * 检查是否设置支付密码。若没有，会延时跳转到设置密码流程
     * 若发现dwspDecode内已有保存的支付密码，会直接开始添加银行卡的流程
     *
     * @return true 表示没有支付密码、需要先设置，false表示可继续走 添加银行卡流程
     */
    public boolean preSignPayCard(final FragmentActivity act) {
        mustSetPassWord = !BaseData.hasShortPwd;
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            // Refreshed from the controller on every call, even when a password already exists, so
            // justTrySetPassword can use it.
            dwspDecode = payController.getA();
        }
        if (mustSetPassWord) {//无支付密码
            if (!TextUtils.isEmpty(dwspDecode)) {
                //已有存储的密码
                addCardNextStep();
            } else {
                //没有存储的密码，跳出设置密码页（验密or设密）
                new Handler().postDelayed(() -> {
                    // Built inside the delayed task, so isNeedSetPwd is read only when the route
                    // opens.
                    JSONObject jsonObject = ControllerJsonBuilder.getSetPwdJson(isNeedSetPwd(), false, null, 2);
                    ControllerRouter.route("setPwd", act, jsonObject, new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            afterSetPwd(result);
                        }
                    });
                }, 200);

            }
        }
        return mustSetPassWord;
    }

    /**
     * On success the returned psw goes into both dwspDecode and the controller. addCardNextStep
     * still runs on failure, or when psw is missing, with dwspDecode unchanged.
     */
    protected void afterSetPwd(ControllerResult result) {
        if (result.isSuccess) {
            try {
                PayController payController = (PayController) ControllerRouter.getController("pay");
                if (payController != null) {
                    String desEncode = result.otherParams.getString("psw");
                    dwspDecode = desEncode;
                    payController.setA(desEncode);
                }
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP1930_P");
            }
        }

        addCardNextStep();
    }


    protected void addCardNextStep() {
        //由子类实现
    }

    /**
     * Returns true here and is passed as the first flag of the set-password JSON.
     */
    protected boolean isNeedSetPwd() {
        return true;
    }

    // 有保存的密码时先设置短密，再继续后续流程
    public void justTrySetPassword(final FragmentActivity act, final SignCardData resp) {
        if (!TextUtils.isEmpty(dwspDecode)) {
            JSONObject jsonObject = new JsonBuilder().addBizType().build();
            LogicUtil.jsonPut(jsonObject, "shortPayPwd", dwspDecode);
            LogicUtil.jsonPut(jsonObject, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));

            // succGoNext runs whether or not setting succeeded; only failures are reported.
            HttpClient.startRequest("set_short_pay_pwd.htm", jsonObject, false, act, new SetPwdNetCallBack(act) {
                @Override
                protected void goNextStep(boolean success) {
                    if (resp != null) {
                        succGoNext(act, resp);
                    }
                    if (!success) {
                        // 设置短密失败时上报
                        Watch.Builder builder = new SWBuilder();
                        builder.action("OneKeyAddCardPaySetPwdFail").errorCode("EP1954");
                        PacManHelper.eat(builder.build());
                    }
                }
            });

            // Clears dwspDecode as soon as the request starts, without waiting for its result; the
            // request already carries the value in jsonObject.
            clearData();
        } else {
            if (resp != null) {
                succGoNext(act, resp);
            }
        }

    }

    /**
     * The activity finishes in every case; PayingActivity starts only when a controller exists and
     * the card is marked USEABLE. For preAuth and oneClickAddCardPay the add-card success flag is
     * set even if the card was not usable.
     */
    private void succGoNext(FragmentActivity act, SignCardData resp) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && resp != null && resp.cardInfo != null) {
            //卡可用时记录quickPayId并跳转支付页
            if ("USEABLE".equals(resp.cardInfo.useable)) {
                payController.quickPayId = resp.cardInfo.getBankQuickPayId();

                PayingActivity.startActivity(act);
            }
        }
        if (act != null)
            act.finish();

        if ("preAuth".equals(BaseData.payType)
                || "oneClickAddCardPay".equals(BaseData.payType)) {
            PayCrossModuleData.isOnlyAddCardSucc = true;
        }

    }

    public void clearData() {
        dwspDecode = null;
    }

    /**
     * 弹框处理事件
     */
    public void exit(final FragmentActivity fragActivity, String tag, final String action) {
        // Without a pay controller the activity is simply finished.
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            payController.deal(new BaseEvent(tag, action, fragActivity));
        } else {
            fragActivity.finish();
        }
    }
}
