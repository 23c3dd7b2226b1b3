/*
 * Drives the upgrade guide's two actions. upGradePay routes to setPasswdFreePayLimit with the
 * agreement id taken from the guide's data. exit builds an event with the given code. Both end in
 * deal(), which passes the event to the registered passwdFreePayUpgrade controller, or fails the
 * SDK call when no such controller is registered.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController;
import com.netease.epay.sdk.passwdfreepay.model.UpgradeBaseInfo;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayUpgradeGuideActivity;

/**
 * Actions of the limit upgrade guide: upgrading opens the limit setting of the agreement and, once
 * a limit is saved, reports success to the upgrade controller; exit reports the given code.
 */
public class PasswdFreePayUpgradePresenter {

    /**
     * Must be a PasswdFreePayUpgradeGuideActivity, because upGradePay casts it.
     */
    private final FragmentActivity activity;

    public PasswdFreePayUpgradePresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void upGradePay() {
        // The guide must already hold its UpgradeBaseInfo; a missing passwdFreePayInfo only gives
        // the limit flow a null id.
        UpgradeBaseInfo info = ((PasswdFreePayUpgradeGuideActivity) activity).getUpgradeBaseInfo();
        String passwdFreePayId = info.passwdFreePayInfo == null ? null : info.passwdFreePayInfo.passwdFreePayId;
        // Closing the limit page (FC0000) leaves the guide on screen; a saved limit ends the guide
        // with success, any other result is shown and the guide stays.
        ControllerRouter.route("setPasswdFreePayLimit", activity, ControllerJsonBuilder.getSetPasswdFreePaySequenceJson(passwdFreePayId), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if ("000000".equals(result.code)) {
                    deal(new BaseEvent("000000", "", activity));
                } else if (!"FC0000".equals(result.code) && !TextUtils.isEmpty(result.msg)) {
                    ToastUtil.show(activity, result.msg);
                }
            }
        });
    }

    /**
     * FC0000 closes the guide and the business; FC2208 skips the upgrade.
     */
    public void exit(String code) {
        // Any code other than FC0000, not only FC2208, gets the skip message.
        deal(new BaseEvent(code, "FC0000".equals(code) ? "用户手动退出该业务" : "用户跳过提额", activity));
    }

    private void deal(BaseEvent event) {
        // Looked up at call time, so if the controller is already gone the call ends in the FC2201
        // failure below rather than an exception.
        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");
        if (controller != null) {
            controller.deal(event);
        } else {
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        }
    }
}
