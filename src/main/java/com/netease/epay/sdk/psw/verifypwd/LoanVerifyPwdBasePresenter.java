/*
 * Sends the loan flow's password check to security_validate.htm and passes the result to the
 * inherited mListener. The value always goes out as shortPwdValidItem, whatever fragment is
 * attached.
 */
package com.netease.epay.sdk.psw.verifypwd;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.VerifyPwdController;

import org.json.JSONObject;

public class LoanVerifyPwdBasePresenter extends SdkInnerVerifyPwdBasePresenter {

    public LoanVerifyPwdBasePresenter(VerifyPwdBaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void startVerify(String pwd) {
        JSONObject js = new JsonBuilder().addBizType().build();
        JSONObject validItem = new JSONObject();
        LogicUtil.jsonPut(validItem, "validContent", pwd);
        LogicUtil.jsonPut(js, "shortPwdValidItem", validItem);

        // The uuid is added only while a verifyPwd controller is registered with ControllerRouter;
        // without one the request goes out with no uuid and, unlike the app presenter, never with
        // a businessType.
        VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
        if (controller != null)
            LogicUtil.jsonPut(js, "uuid", controller.uuid);

        HttpClient.startRequest("security_validate.htm", js, false, frag.getActivity(), mListener);
    }
}
