/*
 * Verifies the user by fingerprint in a full-screen fragment and reports the outcome to the
 * controller registered as "finger". show stores the public key and uuid as arguments, and
 * onCreateView reads them, wires the two buttons and starts FingerPrintHelper. Helper callbacks
 * either ask for another try, give up, or send the matched value to the server. The server reply,
 * the buttons and every failure end in quit, which stops the helper. Depending on the code, quit
 * then reports success, reports the user's close, or falls back to password verification.
 */
package com.netease.epay.sdk.finger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class FingerprintVerifyFragment extends SdkFragment implements FingerPrintHelper.SimpleAuthenticationCallback, IFullScreenDialogFragment {
    private FingerPrintHelper helper;
    private String publicKey;
    private String uuid;
    /**
     * The top-right text sends this code; since it is neither "000000" nor "FC0000", quit routes
     * it to password verification.
     */
    private static String USER_CHANGE_VERIFY = "-1000";

    /**
     * A server failure shows retdesc and passes the server's retcode to quit, so it also ends in
     * the password fallback; success passes "000000".
     */
    private NetCallback<Object> listener = new NetCallback<Object>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse resposne) {
            // 指纹验证失败
            ToastUtil.show(getActivity(), resposne.retdesc);
            //指纹相关操作失败
            quit( resposne.retcode,  resposne.retdesc);
            return true;
        }

        @Override
        public void success(FragmentActivity activity, Object o) {
            quit("000000", null);
        }
    };

    /**
     * The early return when no "finger" controller exists skips the final helper = null. "000000"
     * reports success and finishes the activity. "FC0000" reports the close but leaves the
     * activity open. Every other code, such as "-107" or "-1000", opens verifyPwd for this uuid
     * and finishes the activity. The password result is reported later, with success mapped to
     * "000000" and failure keeping its own code and message.
     */
    private void quit(String msgCode, String desc) {
        if (helper != null)
            helper.stopAuthenticate();
        FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if(controller == null){
            return;
        }
        if("000000".equals(msgCode)){
            controller.deal(new FingerEvent("000000", null));
            getActivity().finish();
        }
        else if("FC0000".equals(msgCode)){
            controller.deal(new FingerEvent(msgCode, desc));
        }
        else{
            ControllerRouter.route("verifyPwd", getActivity(), ControllerJsonBuilder.getVerifyPwdJson(1, 3, uuid), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult data) {
                    if (data.isSuccess) {
                        controller.deal(new FingerEvent("000000", null));
                    } else {
                        controller.deal(new FingerEvent(data.code, data.msg));
                    }
                }
            });
            getActivity().finish();
        }
        helper = null;
    }

    @Override
    public void onAuthenticationFail(boolean gaveUp) {
        // After too many attempts a toast is shown and, 200 ms later, quit runs with "-107", which
        // leads to the password fallback.
        if (gaveUp) {
            ToastUtil.show(getActivity(), "指纹验证次数过多，请稍后再试");
            UIDispatcher.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    quit( "-107",  "指纹相关操作失败");
                }
            }, 200);
        } else {
            //指纹不匹配
            TextView tvFinger = (TextView)getView().findViewById(R.id.tvFinger);
            tvFinger.setText("再试一次");
        }
    }

    @Override
    public void onAuthenticationSucceeded(final String value) {
        //指纹和uuid 传给服务端校验
        HttpClient.startRequest("security_validate.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                CustomerDataBus bus = ControllerRouter.getBusByCtrlKey("finger");
                JSONObject jo = new JsonBuilder().bus(bus).build();
                JSONObject item = new JSONObject();
                LogicUtil.jsonPut(item, "validContent", RSA.encode(publicKey, value + bus.sessionId));
                LogicUtil.jsonPut(jo, "fingerprintValidItem", item);
                LogicUtil.jsonPut(jo, "encryptType", "RSA2");
                LogicUtil.jsonPut(jo, "uuid", uuid);
                return jo;
            }
        }, false, getActivity(), listener);
    }


    /**
     * The key comes from BaseData.getPK() and goes into the arguments, because onCreateView reads
     * both values only from there.
     */
    public void show(SdkActivity target, String uuid) {
        Bundle b = new Bundle();
        b.putString("key", BaseData.getPK());
        b.putString("uuid", uuid);
        setArguments(b);
        LogicUtil.showFragmentInActivity(this, target);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_finger_verify, null);
        Bundle b = getArguments();
        // Without arguments, publicKey and uuid stay null.
        if (b != null) {
            this.publicKey = b.getString("key");
            this.uuid = b.getString("uuid");
        }

        //设置右上角文字提示
        View renew = view.findViewById(R.id.tvRightText);
        renew.setVisibility(View.VISIBLE);
        renew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            quit(USER_CHANGE_VERIFY,null);
            }
        });
        //标题栏关闭按钮
        FragmentTitleBar titleBar = (FragmentTitleBar) view.findViewById(R.id.ftb);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit("FC0000","用户手动退出该业务");
            }
        });

        //启动指纹验证
        helper = new FingerPrintHelper(getActivity().getApplicationContext());
        helper.setCallback(this);
        helper.setPurpose(2);
        if(!helper.authenticate()) {
            quit("-107", "指纹相关操作失败");
        }
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
