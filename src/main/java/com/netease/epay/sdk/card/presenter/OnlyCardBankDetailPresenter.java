/*
 * Adapts the shared bank-detail presenter to the add/verify card flow. It reads the card
 * controller's type once, at construction, and three overrides branch on that value. Type 4 sends
 * the done click through a server check on whether the bank allows an upgrade. Type 13 and the
 * not-identity scene skip the identity check and send risk-face responses to real-name
 * verification under their own scene keys. After face verification, the liveness id and its
 * outcome are copied back onto the controller.
 */
package com.netease.epay.sdk.card.presenter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.model.UpgradeIdentityData;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * add/verify独有的输入页BankDetail Presenter
 */

public class OnlyCardBankDetailPresenter extends CardBankDetailPresenter {

    protected int ctrlType; // 绑卡控制器类型

    /**
     * If no card controller is registered, ctrlType stays 0 and none of the type-specific branches
     * below apply.
     */
    public OnlyCardBankDetailPresenter(CardBankDetailFragment host) {
        super(host);
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            ctrlType = controller.type;
        }
    }

    @Override
    public void doneClick() {
        // With type 4, the default done flow in the superclass is skipped entirely. The upgrade
        // check decides whether next() runs.
        if (ctrlType == 4) {
            goAllowUpgrade();
            return;
        }
        super.doneClick();
    }

    @Override
    public JSONObject getJsonForCard() {
        return AddOrVerifyCardController.getJsonForCard().build();
    }

    @Override
    protected void jumpToAddCard1() {
        Activity curActivity = FrameworkActivityManager.getInstance().currentActivity();
        // When the current activity is not an AddCardActivity, the jump does nothing.
        if (curActivity instanceof AddCardActivity) {
            ((AddCardActivity) curActivity).setContentFragment(new OnlyAddCard1Fragment());
        }
    }

    @Override
    public boolean needFaceVerify(NewBaseResponse response) {
        // 支持reSign类型
        if (ctrlType == 13 && containRiskFace(response)) {
            goRealName("verified_inGateSign");
            return true;
        }

        if (AddOrVerifyCardController.isNotIdentityScene() && containRiskFace(response)) {
            goRealName("NOT_IDENTITY_SDK_BIND_CARD");
            return true;
        }
        return super.needFaceVerify(response);
    }

    @Override
    public boolean isIdentified() {
        // Both early returns report the user as identified without asking the superclass.
        if (ctrlType == 13) {
            return true;
        }

        // 非用户身份，不需要检测结果
        if (AddOrVerifyCardController.isNotIdentityScene()) {
            return true;
        }
        return super.isIdentified();
    }

    @Override
    protected void cacheFaceVerifyId(ControllerResult result) {
        // The superclass runs first and fills livenessId. The controller is updated only when that
        // id is non-empty, and isFaceSuccess is taken from the same result.
        super.cacheFaceVerifyId(result);
        if (!TextUtils.isEmpty(livenessId)) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.livenessId = livenessId;
                controller.isFaceSuccess = result.isSuccess;
            }
        }
    }

    protected void goAllowUpgrade() {
        // When no card is selected, no request is sent and the button stays enabled.
        if (card == null) {
            return;
        }

        // The button stays disabled until onResponseArrived re-enables it, which blocks duplicate
        // requests while one is in flight.
        host.setButtonEnable(false);

        JSONObject jsonObject = getJsonForCard();
        LogicUtil.jsonPut(jsonObject, "bankId", card.bankId);

        HttpClient.startRequest("judge_bank_allow_Upgrade.htm",
                jsonObject, false,
                actv, new NetCallback<UpgradeIdentityData>() {
                    @Override
                    public void onResponseArrived() {
                        host.setButtonEnable(true);
                    }

                    @Override
                    public void success(FragmentActivity activity, UpgradeIdentityData response) {
                        if (response.isAllowUpgrade) {
                            next();
                        } else {
                            // The flag is copied to a local so the dialog callback can read it
                            // later. Dismissing the warning continues to next() only when signing
                            // is allowed; otherwise the user stays on this page.
                            boolean ifAllowSign = response.isAllowSign;
                            OnlyMessageFragment.getInstance("code", response.unSupportDesc, (key, value) -> {
                                if (ifAllowSign) {
                                    next();
                                }
                            }).show(actv.getSupportFragmentManager(), "WarningFragment");
                        }
                    }
                });

    }
}
