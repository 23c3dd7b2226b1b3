/*
 * Shows a dialog-style screen that, on creation, fetches quota-upgrade info from
 * `get_passwd_free_pay.htm`. The `quotaType` sent depends on whether the upgrade controller is in
 * after-pay mode. The guide fragment is shown only when the server reports the quota can be
 * raised, and it reads the stored info through `getUpgradeBaseInfo`. Every other outcome,
 * including the back button, reports a code to the upgrade controller, or fails the SDK with
 * `FC2201` if that controller is not registered.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController;
import com.netease.epay.sdk.passwdfreepay.model.UpgradeBaseInfo;

import org.json.JSONObject;

public class PasswdFreePayUpgradeGuideActivity extends FragmentDialogActivity {

    /**
     * Null until a successful fetch; it is set before the fragment is created, because the
     * fragment reads it in `onCreateView`.
     */
    private UpgradeBaseInfo upgradeBaseInfo;

    private void preFetchData() {
        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");

        if (controller != null) {
            JSONObject reqJson = new JsonBuilder().build();

            // After-pay mode asks for the `pay` quota; otherwise the `passwdFreePay` quota is
            // requested.
            if (controller.isUpgradeAfterPay) {
                LogicUtil.jsonPut(reqJson, "quotaType", "pay");
            } else {
                LogicUtil.jsonPut(reqJson, "quotaType", "passwdFreePay");
            }

            HttpClient.startRequest("get_passwd_free_pay.htm", reqJson, false, this, new AbsNetCallback<UpgradeBaseInfo>() {

                @Override
                public void success(FragmentActivity host, UpgradeBaseInfo obj) {
                    // A null body or false `canIncreasePasswdFreeQuota` both end the flow with
                    // `FC2207`; the field is assigned before the fragment is shown so the
                    // fragment's `refreshData` finds it.
                    if (obj != null && obj.canIncreasePasswdFreeQuota) {
                        upgradeBaseInfo = obj;
                        LogicUtil.showFragmentInActivity(PasswdFreePayUpgradeGuideFragment.getInstance(), PasswdFreePayUpgradeGuideActivity.this);
                    } else {
                        BaseEvent event = new BaseEvent("FC2207", "不满足提额条件", PasswdFreePayUpgradeGuideActivity.this);
                        controller.deal(event);
                    }
                }

                @Override
                public void onUnhandledFail(FragmentActivity host, NewBaseResponse rawResp) {
                    BaseEvent event = new BaseEvent(rawResp.retcode, rawResp.retdesc, PasswdFreePayUpgradeGuideActivity.this);
                    controller.deal(event);
                }
            });
        } else {
            // Without a registered controller there is no one to report to, so the error is
            // uploaded and the whole SDK fails with `FC2201`.
            ExceptionUtil.uploadSentry("EP2118");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        }
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    public static void startActivity(Context activity) {
        // A null context falls back to the activity currently tracked by
        // `FrameworkActivityManager`.
        if (activity == null) {
            activity = FrameworkActivityManager.getInstance().currentActivity();
        }
        Intent intent = new Intent(activity, PasswdFreePayUpgradeGuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void back(View view) {
        // Closes the screen first, then reports a manual exit with `FC0000` to the upgrade
        // controller.
        finish();

        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");

        if (controller != null) {
            BaseEvent event = new BaseEvent("FC0000", "用户手动退出该业务");
            controller.deal(event);
        } else {
            ExceptionUtil.uploadSentry("EP2116");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        }
    }

    public UpgradeBaseInfo getUpgradeBaseInfo() {
        return upgradeBaseInfo;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // The fetch runs after base activity setup; the screen stays empty of the guide until the
        // response arrives.
        preFetchData();
    }
}
