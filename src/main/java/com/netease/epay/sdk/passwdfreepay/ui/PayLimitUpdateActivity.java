/*
 * Dialog host for changing the limit of an existing agreement. startWithCloseIcon passes the
 * agreement id, the limits and the preselected id as extras. onCreate shows PayLimitFragment, and
 * the user's choice is sent as a QUOTA update to update_passwd_free_pay.htm. Each outcome reaches
 * SetPasswdFreePayLimitController through sendCallback, which also closes the page.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.SetPasswdFreePayLimitController;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hosts the limit page of an existing agreement; a picked limit is saved to the server and the
 * result goes to the "setPasswdFreePayLimit" controller.
 */
public class PayLimitUpdateActivity extends FragmentDialogActivity implements PayLimitFragment.OnPayLimitAction {

    private static final String EXTRA_KEY_PASSWD_FREE_PAY_ID = "extra_key_passwd_free_pay_id";
    private static final String EXTRA_KEY_PAY_LIMIT = "extra_key_pay_limit";
    private static final String EXTRA_KEY_PAY_LIMIT_DEFAULT = "extra_key_pay_limit_default";

    private String passwdFreePayId;

    public static void startWithCloseIcon(Activity activity, String passwdFreePayId, List<PayLimitInfo> payLimitInfoList, String defaultPayLimitId) {
        Intent intent = new Intent(activity, PayLimitUpdateActivity.class);
        intent.putExtra(EXTRA_KEY_PASSWD_FREE_PAY_ID, passwdFreePayId);
        if (payLimitInfoList != null) {
            // Copied into an ArrayList because putExtra needs a Serializable and a plain List is
            // not sure to be one; a null list is left out and then rejected by onCreate.
            intent.putExtra(EXTRA_KEY_PAY_LIMIT, new ArrayList<>(payLimitInfoList));
        }
        intent.putExtra(EXTRA_KEY_PAY_LIMIT_DEFAULT, defaultPayLimitId);
        activity.startActivity(intent);
    }

    private void sendCallback(String code, String msg) {
        // Reports the code and message to the controller first, then closes the page.
        SetPasswdFreePayLimitController.dealResult(new ControllerResult(code, msg));
        finish();
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwdFreePayId = getIntent().getStringExtra(EXTRA_KEY_PASSWD_FREE_PAY_ID);
        // The cast is unchecked; the extra holds the ArrayList that startWithCloseIcon wrote.
        List<PayLimitInfo> payLimitInfoList = (List<PayLimitInfo>) getIntent().getSerializableExtra(EXTRA_KEY_PAY_LIMIT);
        // A missing or empty list ends the flow at once with FC2202, and no fragment is shown.
        if (payLimitInfoList == null || payLimitInfoList.isEmpty()) {
            sendCallback("FC2202", "参数非法");
            return;
        }
        LogicUtil.showFragmentInActivity(PayLimitFragment.newInstance(payLimitInfoList,
                getIntent().getStringExtra(EXTRA_KEY_PAY_LIMIT_DEFAULT), true, false, false), this);
    }

    @Override
    public void onError(String errorMsg) {
        // A fragment error ends the flow with FC2202 and the fragment's message.
        sendCallback("FC2202", errorMsg);
    }

    @Override
    public void onPayLimitChanged(PayLimitInfo payLimitInfo) {
        // null: the page was closed without a choice
        if (payLimitInfo == null) {
            sendCallback("FC0000", "用户手动退出该业务");
            return;
        }
        // Starts from the common request body, then adds the agreement id, the update kind and the
        // chosen limit's id as quotaCode.
        JSONObject param = new JsonBuilder().build();
        LogicUtil.jsonPut(param, "passwdFreePayId", passwdFreePayId);
        LogicUtil.jsonPut(param, "updateType", "QUOTA");
        LogicUtil.jsonPut(param, "quotaCode", payLimitInfo.id);
        // A refused update is shown by the default failure handling and the page stays open.
        HttpClient.startRequest("update_passwd_free_pay.htm", param, false, this, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                sendCallback("000000", "");
            }
        });
    }
}
