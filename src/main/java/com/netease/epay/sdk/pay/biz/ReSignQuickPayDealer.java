/*
 * Handles the "016011" response, which asks for the current quick-pay card to be re-signed, and
 * reports whether it was handled. The constructor copies the retcode and description. For
 * installment payments, deal toasts and hands the error to the pay controller. Otherwise it shows
 * a two-button dialog: the left button changes pay method, and the right button routes to the card
 * module to re-sign the current card. A successful re-sign stores the returned quickPayId on the
 * pay controller and restarts PayingActivity. A failed one passes the error to the controller, or
 * fails through ExitUtil. Both buttons send a tracking event.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class ReSignQuickPayDealer {


    /**
     * Copied from the response; they stay null when the response was null, so deal then returns
     * false.
     */
    String errorCode;
    String errorDesc;
    /**
     * Set only on the dialog path of deal.
     */
    TwoButtonMessageFragment.ITwoBtnFragCallback twoBtnFragCallback;

    public ReSignQuickPayDealer(NewBaseResponse response) {
        if (response != null) {
            errorCode = response.retcode;
            errorDesc = response.retdesc;
        }
    }



    public boolean deal(FragmentActivity activity) {
        boolean dealt = false;
        if (activity == null) {
            return false;
        }
        if ("016011".equals(errorCode)) {
            // Inside CardPayActivity the response is not handled here, and false is returned to
            // the caller.
            if (activity instanceof CardPayActivity) {
                return false;
            }
            PayController controller = (PayController) ControllerRouter.getController("pay");
            // With a registered pay controller and payType "installment", no dialog is shown;
            // without a controller the dialog is used even for installment.
            if (controller != null && "installment".equals(BaseData.payType)) {
                //若是分期，则toast提示
                ToastUtil.show(activity, errorDesc);
                controller.deal(new BaseEvent(errorCode, errorDesc, activity));
                dealt = true;
            } else {
                twoBtnFragCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getLeft() {
                        return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                    }

                    @Override
                    public String getMsg() {
                        return errorDesc;
                    }

                    @Override
                    public String getRight() {
                        return activity.getResources().getString(R.string.epaysdk_go_re_add_card);

                    }

                    @Override
                    public void leftClick() {
                        // Outside PayingActivity the left button shows no chooser, yet the
                        // tracking below is still sent.
                        if (activity instanceof PayingActivity) {
                            PayChooserFragment.showPayChooserFragment(activity);
                        }
                        // Tracking uses the current chooser only if it is a Card; otherwise bank
                        // id and quick pay id are sent as empty strings.
                        Card card = null;
                        IPayChooser nowPayChooser = PayData.nowPayChooser;
                        if (nowPayChooser instanceof Card) {
                            card = (Card) nowPayChooser;
                        }
                        HashMap<String, String> TrackMap = new HashMap<>();
                        TrackMap.put("bankid", card != null ? card.bankId : "");
                        TrackMap.put("quickpayid", card != null ? card.getBankQuickPayId() : "");
                        TrackMap.put("resultdesc", errorDesc);
                        DATrackUtil.trackEvent("transferPaytypeClick", "pay", "payInfo", TrackMap);
                    }

                    @Override
                    public void rightClick() {
                        Card card = null;
                        IPayChooser nowPayChooser = PayData.nowPayChooser;
                        if (nowPayChooser instanceof Card) {
                            card = (Card) nowPayChooser;
                        }
                        // The card module is routed with re-sign data built from card, which is
                        // null when the current chooser is not a Card.
                        ControllerRouter.route("card", activity, ControllerJsonBuilder.getReSignCardJson(card),
                                new ControllerCallback() {
                                    @Override
                                    public void dealResult(ControllerResult result) {
                                        if (result.isSuccess) {
                                            String quickPayId = null;
                                            Object obj = result.obj;
                                            if (obj instanceof JSONObject) {
                                                // optString returns an empty string when the key is
                                                // absent, so the controller can receive "" here; a
                                                // result that is not a JSONObject leaves it null.
                                                quickPayId = ((JSONObject) obj).optString("quickPayId");
                                            }
                                            PayController payController = (PayController) ControllerRouter.getController("pay");
                                            if (payController != null) {
                                                payController.quickPayId = quickPayId; //设置快捷支付id
                                            }
                                            // Closes the current screen and starts PayingActivity,
                                            // so payment resumes with the stored quickPayId.
                                            activity.finish();
                                            PayingActivity.startActivity(activity);
                                        } else {
                                            quit();
                                        }
                                    }
                                });
                        // Sent right after the route call, whatever the re-sign outcome.
                        HashMap<String, String> TrackMap = new HashMap<>();
                        TrackMap.put("bankid", card != null ? card.bankId : "");
                        TrackMap.put("quickpayid", card != null ? card.getBankQuickPayId() : "");
                        TrackMap.put("resultdesc", errorDesc);
                        DATrackUtil.trackEvent("addCardClick", "pay", "payInfo", TrackMap);
                    }

                    // Failure path: the pay controller receives the error as a BaseEvent; with no
                    // controller registered, the failure is reported through
                    // ExitUtil.failCallback.
                    private void quit() {
                        PayController payController = (PayController) ControllerRouter.getController("pay");
                        if (payController != null) {
                            payController.deal(new BaseEvent(errorCode, errorDesc, activity));
                        } else {
                            ExitUtil.failCallback(errorCode, errorDesc);
                        }
                    }

                };

                // Marked handled before the dialog is shown; any retcode other than 016011 leaves
                // dealt false.
                dealt = true;
                LogicUtil.showFragmentInActivity(TwoButtonMessageFragment
                        .getInstance(twoBtnFragCallback), activity);
            }

        }
        return dealt;
    }
}
