/*
 * Base class for the transparent screen that starts face verification. On creation it fetches the
 * main face config, copies its fields, then resolves the user's name and passes it to the subclass
 * through go2FaceActivity. Subclasses supply the controller and decide what go2FaceActivity does.
 * In unidentified scenes the passed-in name is used; otherwise an identity request runs, and a
 * missing name or FC0104 offers adding a card. Failures end in closeFaceController, which finishes
 * the screen and hands the code and message to the controller.
 */
package com.netease.epay.sdk.face_base.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.model.FaceMain;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public abstract class BaseFaceTransparentActivity extends SdkActivity {

    /**
     * Copied from FaceMain only when the config fetch succeeds; they stay null until then.
     */
    protected String suggestChannel;
    protected String livenessSeq;
    protected String livenessLevel;
    protected String hackThreshold;
    protected String detectTimeout;
    protected String checkType;
    protected FaceMain.AgreementInfo agreementInfo;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // The flow continues only from the config callback, so these fields are unset before
        // goNext runs.
        getMainInfo();
    }

    public abstract BaseFaceController getFaceController();

    protected abstract void go2FaceActivity(String verifyId);

    private void getMainInfo() {
        JSONObject dataForFace = new JsonBuilder().build();
        BaseFaceController controller = getFaceController();
        if (controller != null) {
            // Without a controller the config request is sent without a biz type.
            LogicUtil.jsonPut(dataForFace, "faceDetectBizType", controller.getBizType());
        }
        HttpClient.startRequest("faceDetect_main_config.data", dataForFace, false, this, new NetCallback<FaceMain>() {
            @Override
            public void success(FragmentActivity context, FaceMain main) {
                suggestChannel = main.suggestChannel;
                livenessSeq = main.livenessSeq;
                livenessLevel = main.livenessLevel;
                hackThreshold = main.hackThreshold;
                detectTimeout = main.detectTimeout;
                checkType = main.checkType;
                agreementInfo = main.agreementInfo;
                goNext();
            }

            @Override
            public void onUnhandledFail(FragmentActivity context, NewBaseResponse response) {
                // A failed config fetch shows the server message. Dismissing it closes the flow
                // with that code.
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                    @Override
                    public void callback(String code, String msg) {
                        closeFaceController(code, msg);
                    }
                }), BaseFaceTransparentActivity.this);
            }
        }, !AppUtils.isEpayApp(this));
    }


    /**
     * 用户未实名的提示
     */
    private String getNonIdentityTip() {
        // The tip comes from remote config as JSON with a msg field. An empty, missing or
        // unparsable config falls back to the string resource. Example: {"msg":""} gives an empty
        // tips value, so the resource text is used.
        String config = ConfigQuery.getInstance().query("NEPFaceNoneIdentityConfig");
        String tips = null;
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                tips = jsonObject.optString("msg");
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0202_P");
            }
        }

        return TextUtils.isEmpty(tips) ? getString(R.string.epaysdk_none_identity) : tips;
    }

    private void goNext() {
        BaseFaceController controller = getFaceController();
        // The value passed on is the caller-supplied name, not a verify id.
        if (controller.checkUnidentified()) {//未实名，直接使用传入的姓名
            go2FaceActivity(controller.trueName);
            return;
        }
        //请求身份信息
        HttpClient.startRequest("get_identity_info.htm", controller.getDataForFace(), false, this, new NetCallback<IdentityData>() {
            @Override
            public void success(FragmentActivity context, IdentityData data) {
                // The name is stored globally before it is checked. An empty name is routed into
                // the same handling as server code FC0104, using the text from getNonIdentityTip.
                BaseData.setUserName(data.identityInfo.trueName);
                BaseData.identityInfo = data.identityInfo;
                if (!TextUtils.isEmpty(BaseData.userName)) {
                    go2FaceActivity(BaseData.userName);
                } else {
                    parseFailureBySelf(new NewBaseResponse("FC0104", getNonIdentityTip()));
                }

            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Final copies so the anonymous callbacks can read them.
                final String code = response.retcode;
                final String msg = response.retdesc;
                if ("FC0104".equals(response.retcode)) {//未实名的错误码为FC0104
                    TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public String getMsg() {
                            return msg;
                        }

                        @Override
                        public String getCode() {
                            return code;
                        }

                        @Override
                        public String getRight() {
                            return getString(R.string.epaysdk_need_add_card);
                        }

                        @Override
                        public void leftClick() {
                            closeFaceController(code, msg);
                        }

                        @Override
                        public void rightClick() {
                            goAddCard();
                        }
                    });

                    fragment.show(getSupportFragmentManager(),"TwoButtonMessageFragment");
                    return true;
                }

                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(code, msg, new OnlyMessageFragment.IOnlyMessageCallback() {
                    @Override
                    public void callback(String code, String msg) {
                        closeFaceController(code, msg);
                    }
                }), BaseFaceTransparentActivity.this);
                return true;
            }
        });
    }

    // 未实名用户进入添加卡流程
    private void goAddCard() {
        int scene = 3;
        ControllerRouter.route("card", this, ControllerJsonBuilder.getCardJson(false, scene, null), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Whatever the card flow returns, the face flow closes with FC0104 and the card
                // flow's message.
                closeFaceController("FC0104", result.msg);
            }
        });
    }

    protected void closeFaceController(String code, String msg) {
        // The screen finishes before the controller is told. With no controller it still finishes,
        // but no result is reported.
        finish();
        BaseFaceController controller = getFaceController();
        if (controller != null) {
            controller.deal(new BaseEvent(code, msg, null));
        }
    }
}
