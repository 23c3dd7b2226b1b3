/*
 * Builds the app flow's password-check request and sends it to security_validate.htm, with the
 * response going to the inherited mListener. Which check field is used depends on the type of
 * frag. The request also carries the verifyPwd controller's uuid and an optional businessType
 * taken from the fragment arguments.
 */
package com.netease.epay.sdk.psw.verifypwd;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.VerifyPwdController;

import org.json.JSONObject;

public class AppVerifyPwdBasePresenter extends SdkInnerVerifyPwdBasePresenter {

    public AppVerifyPwdBasePresenter(VerifyPwdBaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void startVerify(String pwd) {
        JSONObject js = new JsonBuilder().addBizType().build();
        JSONObject validItem = new JSONObject();
        LogicUtil.jsonPut(validItem, "validContent", pwd);
        // A VerifyLongPwdFragment sends its value as pwdValidItem; every other fragment type,
        // including the short grid, sends shortPwdValidItem.
        if (frag instanceof VerifyLongPwdFragment)
            LogicUtil.jsonPut(js, "pwdValidItem", validItem);
        else
            LogicUtil.jsonPut(js, "shortPwdValidItem", validItem);

        VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
        if (controller != null) LogicUtil.jsonPut(js, "uuid", controller.uuid);
        if (frag.getArguments().containsKey("businessType")) {
            LogicUtil.jsonPut(js, "businessType", frag.getArguments().getString("businessType"));
        }

        HttpClient.startRequest("security_validate.htm", js, false, frag.getActivity(), mListener);
    }
}
