/*
 * Renders and drives a payment-settings screen whose data comes from abstract getters that a
 * subclass supplies, and whose actions go through ControllerRouter to flows named by string.
 * onCreateSdkActivity binds the views and calls refreshViewState, which reads the getters to set
 * visibility, labels and switch states. Click handlers set CoreData.biz and start a flow, and that
 * flow's callback updates both the views and the subclass through the update and set methods.
 * isNeedRefresh, raised by the set/forget-password flow or by the local card-added broadcast,
 * makes the next onResume call the subclass's refresh. onDestroy resets CoreData.biz to the wallet
 * type and drops the receiver.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.finger.FingerController;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.util.WalletDATrackUtil;
import com.netease.epay.sdk.wallet.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbsManagerActivity extends SdkActivity implements View.OnClickListener {

    private CheckBox checkBoxFinger;
    private CheckBox checkBoxGen;
    private TextView tvSetPwd;
    private View vSetForgetPwd;
    private View vModifyPwd;
    private TextView tvModifySecurePhoneNo;
    private TextView tvHelpSelf;
    private View vSwitchGen;
    private View vSwitchFinger;
    private View vDivierNoShortGone;
    private View vTextViewNoShortGone;
    private TextView tvMaskPhoneNo;
    /**
     * Set by the set/forget-password flow or by the broadcast receiver, and consumed once by
     * onResume, which clears it before calling refresh.
     */
    private boolean isNeedRefresh = false;
    /**
     * Read from the launching intent and defaults to true; when false, the modify-password hint
     * text is blanked in onCreateSdkActivity.
     */
    private boolean showModifyPwdHint;

    protected abstract boolean hasShortPwd();

    protected abstract void refresh();

    protected abstract boolean hasProtect();

    protected abstract boolean isFreePassProtect();

    protected abstract boolean isOpenFingerprintPay();

    protected abstract boolean isCanSetFingerprintPay();

    protected abstract boolean showModifyPhoneEntrence();

    protected abstract boolean showSelfHelpEntrence();

    /**
     * 获取遮罩手机号
     */
    protected abstract String getMaskProtectPhone();

    protected abstract String getSelfHelperUrl();

    protected abstract void setMaskProtectPhone(String maskProtectPhone);

    protected abstract void updateHasShortPwd(boolean has);

    protected abstract void updateIsOpenFingerprintPay(boolean is);


    /**
     * Only ever makes the fingerprint row and its tip visible; a false argument leaves their
     * visibility untouched. checkBoxFinger must already be bound, which refreshViewState does
     * right before calling this.
     */
    private void dealFingerViews(boolean show) {
        if (show) {
            findViewById(R.id.fl_open_finger).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_open_finger_tips).setVisibility(View.VISIBLE);
            checkBoxFinger.setChecked(isOpenFingerprintPay());
        }
    }

    /**
     * Rebinds checkBoxGen on every call so refreshViewState can set it afterwards; as with the
     * fingerprint rows, the free-pass rows are only shown here and never hidden.
     */
    private void dealGenProtect(boolean has) {
        checkBoxGen = findViewById(R.id.cb_gen_status);
        if (has) {
            findViewById(R.id.fl_close_gen).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_close_gen_tips).setVisibility(View.VISIBLE);
        }
    }

    /**
     * vTextViewNoShortGone is the same view as vModifyPwd. Without a short password, the modify
     * entry and its divider disappear and the set/forget row switches to the set-password wording.
     * With one, both reappear and the row switches to the forget-password wording.
     */
    private void dealHasShortpwd(boolean has) {
        if (!has) {
            vDivierNoShortGone.setVisibility(View.GONE);
            vTextViewNoShortGone.setVisibility(View.GONE);
            tvSetPwd.setText("设置手机支付密码");
        } else {
            vDivierNoShortGone.setVisibility(View.VISIBLE);
            vTextViewNoShortGone.setVisibility(View.VISIBLE);
            tvSetPwd.setText("忘记手机支付密码");
        }
    }

    private void onModifyPwd() {
        // The business type is set before routing so the modify-password flow runs under it; no
        // callback is passed, so nothing on this screen changes when that flow ends.
        CoreData.biz = BizType.BIZ_MODIFY_PWD;
        ControllerRouter.route("modifyPwd", this, null, null);
    }

    private void onSetorForgetPwd() {
        if (hasShortPwd()) {
            CoreData.biz = BizType.BIZ_FORGET_PWD;
            trackData("findPasswordClick", null);
        } else {
            CoreData.biz = BizType.BIZ_SET_PWD;
            trackData("setPasswordClick", null);
        }
        // The second JSON argument is 1 when a short password already exists (forget) and 2 when
        // it does not (set). On success, both the label and the subclass flag switch to the
        // has-password state.
        ControllerRouter.route("resetPwd", this, ControllerJsonBuilder.getResetPwdJson(false, (hasShortPwd() ? 1 : 2)), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    dealHasShortpwd(true);
                    updateHasShortPwd(true);
                }
            }
        });
        // Raised right after the flow starts, so returning to this screen through onResume reloads
        // from the subclass even if the callback did not report success.
        isNeedRefresh = true;
    }

    private void onSwitchFinger() {
        String event;
        // The checkbox is read as the current state. Checked means fingerprint pay is on, so a tap
        // asks for confirmation and then closes it; unchecked opens it directly. The tracked state
        // is recorded as soon as the tap is handled, before either flow reports back.
        if (checkBoxFinger.isChecked()) {
            TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public void rightClick() {
                    // getFingerJson(2, ...) is the close request; success leaves the switch off,
                    // while failure keeps it on and toasts the message.
                    ControllerRouter.route("finger", AbsManagerActivity.this, ControllerJsonBuilder.getFingerJson(2, false, null), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult controllerResult) {
                            if (controllerResult.isSuccess) {
                                dealCloseFingerResult(false, null);
                            } else {
                                dealCloseFingerResult(true, controllerResult.msg);
                            }
                        }
                    });
                }

                @Override
                public String getMsg() {
                    return "确定暂停使用指纹支付";
                }

                @Override
                public String getRight() {
                    return "暂停使用";
                }

            }).show(getSupportFragmentManager(), "closeFinger_confirm");
            event = "closeFingerPay";
        } else {
            ControllerRouter.route("finger", AbsManagerActivity.this, ControllerJsonBuilder.getFingerJson(1, isCanSetFingerprintPay(), null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult controllerResult) {
                    if (controllerResult.isSuccess) {
                        dealCloseFingerResult(true, null);
                    } else {
                        // Open failures leave the switch off. A result whose code equals the
                        // literal FC0000 does so without a toast; any other failure shows its
                        // message.
                        dealCloseFingerResult(false, "FC0000".equals(controllerResult.code) ? null : controllerResult.msg);
                    }
                }
            });
            event = "openFingerPay";
        }
        Map<String, String> datacustom = new HashMap<>();
        datacustom.put("state", event);
        trackData("fingerPayClick", datacustom);
    }

    private void trackData(String event, Map<String, String> datacustom) {
        WalletDATrackUtil.trackCommonData(event, "payManagement", "payManagement", datacustom);
    }

    /**
     * Handles both open and close outcomes. It clears the fragments on screen (including the
     * confirmation dialog), stores the new state in the subclass, mirrors it on the checkbox, and
     * toasts msg only when it is non-empty.
     */
    public void dealCloseFingerResult(boolean open, String msg) {
        LogicUtil.clearAllFragments(this);
        updateIsOpenFingerprintPay(open);
        checkBoxFinger.setChecked(open);
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(this, msg);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the references bound in onCreateSdkActivity.
        // tvSetPwd and vSetForgetPwd are the same view, so only the vSetForgetPwd branch handles
        // it.
        if (v == vSetForgetPwd) {
            onSetorForgetPwd();
        } else if (v == vModifyPwd) {
            trackData("fmodifyPasswordClick", null);
            onModifyPwd();
        } else if (v == vSwitchGen) {
            onSwitchGen();
        } else if (v == vSwitchFinger) {
            onSwitchFinger();
        } else if (v == tvModifySecurePhoneNo) {
            trackData("modifyMobileClick", null);
            JSONObject json = new JSONObject();
            // Passes the current masked phone to the modify-phone flow as the number to verify.
            LogicUtil.jsonPut(json, "verifyPhone", getMaskProtectPhone());
            ControllerRouter.route("modifyPhone", this, json, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult controllerResult) {
                    // The flow's own activity is finished whatever the outcome. Only a successful
                    // result carrying a String replaces the stored masked phone, and the label is
                    // then redrawn from getMaskProtectPhone.
                    if (controllerResult.activity != null) {
                        controllerResult.activity.finish();
                    }
                    if (controllerResult.isSuccess && controllerResult.obj instanceof String) {
                        ToastUtil.show(AbsManagerActivity.this, R.string.epaysdk_modify_success);
                        if (controllerResult.obj instanceof String) {
                            setMaskProtectPhone((String) controllerResult.obj);
                            tvMaskPhoneNo.setText(getMaskProtectPhone());
                        }
                    }
                }
            });
        } else if (v == tvHelpSelf) {
            WebViewActivity.launch(this, getSelfHelperUrl());
        }
    }

    /**
     * Only marks the screen stale. The reload happens in onResume, so a broadcast that arrives
     * while another flow is on top takes effect when this screen returns.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNeedRefresh = true;
        }
    };

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the flag is already set if the base class's onCreate
        // invokes onCreateSdkActivity.
        showModifyPwdHint = getIntent().getBooleanExtra("showModifyPwdHint", true);
        super.onCreate(savedInstanceState);
        // Paired with removeTempKeepActivityClass in onDestroy.
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        IntentFilter intentFilter = new IntentFilter("com.netease.epay.sdk.add.card.suc");
        // Registered on the LocalBroadcastManager singleton for the application, the same instance
        // onDestroy unregisters from.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackData("enter", null);
        setContentView(R.layout.epaysdk_actv_wallet_pay_manager);
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            Drawable bg;
            bg = getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo);
            contentView.setBackgroundDrawable(bg);
            contentView.setContentDescription("epaysdk_bg|GradientDrawable");
        }
        tvSetPwd = findViewById(R.id.tv_forget_pwd);
        vDivierNoShortGone = findViewById(R.id.v_divier1);
        vTextViewNoShortGone = findViewById(R.id.tv_modify_pwd);
        vSetForgetPwd = findViewById(R.id.tv_forget_pwd);
        tvModifySecurePhoneNo = findViewById(R.id.tvModifySecurePhoneNo);
        tvMaskPhoneNo = findViewById(R.id.tvMaskPhoneNo);
        tvHelpSelf = findViewById(R.id.tv_help_self);
        vModifyPwd = findViewById(R.id.tv_modify_pwd);
        vSwitchGen = findViewById(R.id.v_close_gen);
        vSwitchFinger = findViewById(R.id.v_switch_finger);
        vSetForgetPwd.setOnClickListener(this);
        vModifyPwd.setOnClickListener(this);
        vSwitchGen.setOnClickListener(this);
        vSwitchFinger.setOnClickListener(this);
        // 是否显示修改支付密码提示信息
        if (!showModifyPwdHint) {
            TextView tvModifyPwdHint = findViewById(R.id.tvModifyPwdHint);
            tvModifyPwdHint.setText("");
            // Empties the hint but keeps 12dp of height in its place as spacing.
            tvModifyPwdHint.setHeight(UiUtil.dp2px(this, 12));
        }
        refreshViewState();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        // Restores the wallet business type that the click handlers overwrite before routing.
        CoreData.biz = BizType.BIZ_WALLET;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refresh is called, so one stale mark causes one reload on the
        // next resume.
        if (isNeedRefresh) {
            isNeedRefresh = false;
            refresh();
        }
    }

    /**
     * Rereads every abstract getter and reapplies it to the views; it is protected, so a subclass
     * can call it again to redraw after its data changes.
     */
    protected void refreshViewState() {
        if (showModifyPhoneEntrence()) {
            findViewById(R.id.flModifySecurePhoneNo).setVisibility(View.VISIBLE);
            tvMaskPhoneNo.setText(getMaskProtectPhone());
            tvModifySecurePhoneNo.setOnClickListener(this);
        } else {
            findViewById(R.id.flModifySecurePhoneNo).setVisibility(View.GONE);
        }
        dealGenProtect(hasProtect());

        if (checkBoxGen != null) {
            checkBoxGen.setChecked(isFreePassProtect());
        }
        dealHasShortpwd(hasShortPwd());
        checkBoxFinger = findViewById(R.id.cb_finger_status);
        // FingerController.parseFingerStatus decides from the open and can-set flags whether the
        // fingerprint rows are shown at all.
        dealFingerViews(FingerController.parseFingerStatus(this, isOpenFingerprintPay(), isCanSetFingerprintPay()));
        if (showSelfHelpEntrence()) {
            findViewById(R.id.llHelpSelf).setVisibility(View.VISIBLE);
            tvHelpSelf.setOnClickListener(this);
        } else {
            findViewById(R.id.llHelpSelf).setVisibility(View.GONE);
        }
    }

    private void onSwitchGen() {
        // Sends 1 when the free-pass box is currently checked and 2 when it is not. The box is
        // toggled only after the close_risk flow reports success, so a failed or cancelled flow
        // leaves it unchanged.
        ControllerRouter.route("close_risk", this, ControllerJsonBuilder.getCloseRiskJson(checkBoxGen.isChecked() ? 1 : 2), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    checkBoxGen.setChecked(!checkBoxGen.isChecked());
                }
            }
        });
    }
}
