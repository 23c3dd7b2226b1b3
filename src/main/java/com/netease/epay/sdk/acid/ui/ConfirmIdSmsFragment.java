/*
 * Verifies an SMS code as one step before real-name activation. newInstance packs phone,
 * hadProtect and button text into arguments, and onCreateView unpacks them. Once the view exists a
 * first code is sent automatically, and the verify button stays bound to the code field. A
 * successful check at security_validate.htm calls the host activity's realNameId and closes the
 * fragment; the send button's listener covers resends.
 */
package com.netease.epay.sdk.acid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONObject;

public class ConfirmIdSmsFragment extends SdkFragment implements View.OnClickListener, SendSmsButton.ISendSmsListener {

    private String phone;
    private boolean hadProtect;
    private String btnString;
    private static final String KEY_PHONE = "phone";
    private static final String KEY_BTN_STRING = "btnString";
    private EditText etInputSms;
    private SendSmsButton btnSendSms;
    private Button btnVerify;
    private TextView tvHint;
    private SmsErrorTextView smsErrorTextView;

    private static final String SMS_VER_TYPE_ACTIVATE = "activate";

    /**
     * Values travel in the arguments Bundle rather than fields so they are read back in
     * onCreateView.
     */
    public static ConfirmIdSmsFragment newInstance(String p, boolean hadP, String btnString) {
        ConfirmIdSmsFragment fragment = new ConfirmIdSmsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PHONE, p);
        args.putString(KEY_BTN_STRING, btnString);
        args.putBoolean("hadProtect", hadP);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_done) {
            JSONObject req = new JsonBuilder().build();
            JSONObject contentJO = new JSONObject();
            try {
                contentJO.put("validContent", etInputSms.getText().toString());
                // With hadProtect the code goes under protectSmsValidItem with no phone; otherwise
                // the phone joins it under phoneMsgValidItem.
                if (hadProtect) {
                    req.put("protectSmsValidItem", contentJO);
                } else {
                    contentJO.put("phoneNo", phone);
                    req.put("phoneMsgValidItem", contentJO);
                }
                req.put("businessType", SMS_VER_TYPE_ACTIVATE);

            } catch (Exception e) {
                // A put failure is handled here, but the request below is still sent with the
                // partly built body.
                ExceptionUtil.handleException(e, "EP0602");
            }
            HttpClient.startRequest("security_validate.htm", req, false, getActivity(), new NetCallback<Object>() {
                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    super.onUnhandledFail(activity, response);
                    // Passes the response's flagAuthCodeEffective to the send button's cooldown
                    // reset after a failed check.
                    btnSendSms.resetColdTime(response.flagAuthCodeEffective);
                }

                @Override
                public void success(FragmentActivity activity, Object result) {
                    // Activation runs only when hosted by ConfirmIDActivity; the fragment is
                    // dismissed either way.
                    if (getActivity() instanceof ConfirmIDActivity) {
                        ((ConfirmIDActivity) getActivity()).realNameId();
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else if (view == smsErrorTextView) {
            // Shows the no-SMS help with the service phone number filled into the tip string.
            NoSmsFragment noSmsFragment = NoSmsFragment.getInstance(getString(R.string.epaysdk_acid_no_sms_tips, BaseData.getSerivcePhone()));
            noSmsFragment.show(getFragmentManager(), "noSmsFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, before onViewCreated, which needs phone for the hint and the
        // first send.
        View view = inflater.inflate(R.layout.epaysdk_frag_conf_id_sms, null);
        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString(KEY_PHONE);
            btnString = args.getString(KEY_BTN_STRING);
            hadProtect = args.getBoolean("hadProtect");
        }
        smsErrorTextView = (SmsErrorTextView) view.findViewById(R.id.tv_receiving_sms_error);
        etInputSms = (EditText) view.findViewById(R.id.et_input_sms);
        btnSendSms = (SendSmsButton) view.findViewById(R.id.btn_send_sms);
        tvHint = (TextView) view.findViewById(R.id.tv_hint);
        tvHint.setVisibility(View.VISIBLE);
        btnVerify = (Button) view.findViewById(R.id.btn_done);
        btnVerify.setOnClickListener(this);

        // An empty or absent btnString falls back to the default label.
        if (!TextUtils.isEmpty(btnString)) {
            btnVerify.setText(btnString);
        } else {
            btnVerify.setText("下一步");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTitleBar titleBar = (FragmentTitleBar) view.findViewById(R.id.ftb);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        smsErrorTextView.setOnClickListener(this);

        tvHint.setText("短信验证码已发至：" + LogicUtil.formatPhoneNumber(phone));

        btnSendSms.setListener(this);
        // Starts the first send as soon as the view exists; resends come back through sendSms.
        btnSendSms.sendSms(false);

        // Links the verify button to the code field so its state follows the input.
        new EditBindButtonUtil(btnVerify).addEditText(etInputSms);
    }

    @Override
    public void sendSms() {
        DATrackUtil.trackEventWithBizType("getVerificationCodeButtonClicked", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));
        JSONObject request = new JsonBuilder().build();
        LogicUtil.jsonPut(request, "phoneNo", phone);
        HttpClient.startRequest("send_phone_auth_code.htm", request, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // A failed send resets the button's cooldown.
                btnSendSms.resetColdTime();
            }

            @Override
            public void success(FragmentActivity activity, Object result) {

            }
        });
    }

}
