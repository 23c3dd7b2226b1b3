/*
 * Confirms a phone number with an SMS code. It reads the phone and a uuid from the launching
 * Intent, and when either is missing it reports to Sentry and closes at once. Otherwise it sends
 * the first SMS, ties the OK button to the code field, and passes code, phone and uuid to the
 * presenter on submit. start() writes the same extra keys that extractParams reads, so the two
 * must stay in step. Resends go from the SendSmsButton listener to presenter.sendSms.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.VerifyPhonePresenter;

public class VerifyPhoneActivity extends AbsChangePhoneActivity<VerifyPhonePresenter> implements View.OnClickListener, SendSmsButton.ISendSmsListener {

    private TextView tvSmsSentTo;
    private EditText edtInputSms;
    private Button btnOk;
    private SendSmsButton btnSendSms;

    private String phone;
    private String uuid;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_phone_verification);
        extractParams();
        // Both values are later passed to the presenter, so a missing one ends the screen here;
        // the return keeps setupViews and setupActions from running after finish.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(uuid)) {
            ExceptionUtil.uploadSentry("EP0023_P");
            finish();
            return;
        }

        setupViews();
        setupActions();
    }

    //get params
    private void extractParams() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("verifyPhone");
        uuid = intent.getStringExtra("uuid");
    }

    //setup all the views
    private void setupViews() {
        tvSmsSentTo = (TextView) findViewById(R.id.epaysdk_tvPhoneNumber);
        btnSendSms = (SendSmsButton) findViewById(R.id.btn_send_sms);
        btnSendSms.sendSms(true);
        edtInputSms = (EditText) findViewById(R.id.et_input_sms);
        btnOk = (Button) findViewById(R.id.btn_done);
        btnOk.setOnClickListener(this);

        // The number shown is the same phone that is later verified, formatted by LogicUtil for
        // display.
        tvSmsSentTo.setText(getString(R.string.epaysdk_password_phone_verify_new_phone_desc, LogicUtil.formatPhoneNumber(phone)));
        ((SmsErrorTextView) findViewById(R.id.tv_receiving_sms_error)).setNoSmsType(5);
    }

    private void setupActions() {
        new EditBindButtonUtil(btnOk).addEditText(edtInputSms);

        btnSendSms.setListener(this);

        LogicUtil.showSoftInput(edtInputSms);
    }

    @Override
    public void onClick(View v) {
        String smsCode = edtInputSms.getText().toString();
        // Any non-empty text is submitted as is; only empty input is stopped here with a toast.
        if (!TextUtils.isEmpty(smsCode)) {
            executeModifyAction(smsCode);
        } else {
            showToast("请输入正确的验证码");
        }
    }

    private void executeModifyAction(String smsCode) {
        presenter.startOperation(smsCode, phone, uuid);
    }

    @Override
    public void sendSms() {
        // The success callback is empty, so a successful resend changes nothing on this screen.
        presenter.sendSms(phone, new NetCallback() {
            @Override
            public void success(FragmentActivity fragmentActivity, Object obj) {

            }

        });
    }

    /**
     * The extra keys written here must match the ones extractParams reads, or onCreateSdkActivity
     * finishes immediately.
     */
    public static void start(Context mContext, String newPhone, String uuid) {
        Intent intent = new Intent(mContext, VerifyPhoneActivity.class);
        intent.putExtra("verifyPhone", newPhone);
        intent.putExtra("uuid", uuid);
        mContext.startActivity(intent);
    }
}
