/*
 * Static entry points, each of which builds a request JSON and hands it to ControllerRouter under
 * a fixed flow name. Some start from a ControllerJsonBuilder template and add fields with
 * LogicUtil.jsonPut, while others build the JSON from scratch. The callback passes through
 * unchanged, so the flow's result reaches the caller through it. The class holds no state, so the
 * methods can be called in any order.
 */
package epay.callback;

import android.content.Context;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * Starts the single verifications the host may ask for (password, SMS, ID, fingerprint, face) as
 * their flows; with no callback a flow ends the SDK with its own result.
 */
public class VerifyLauncher {
    /**
     * Pay-factor values passed to the password template: 1 for the long password and 2 for the
     * short one.
     */
    private static final int PWD_LONG = 1;
    private static final int PWD_SHORT = 2;

    public static void verifyLongPwd(Context context, String pwdArg, String extraArg, ControllerCallback callback) {
        verifyPwd(context, PWD_LONG, pwdArg, extraArg, callback);
    }

    public static void verifyShortPwd(Context context, String pwdArg, String extraArg, ControllerCallback callback) {
        verifyPwd(context, PWD_SHORT, pwdArg, extraArg, callback);
    }

    private static void verifyPwd(Context context, int payFactor, String pwdArg, String extraArg, ControllerCallback callback) {
        // The fixed 1 and the host's extraArg go into the template as given, and pwdArg is added
        // on top afterwards.
        JSONObject json = ControllerJsonBuilder.getVerifyPwdJson(payFactor, 1, extraArg);
        LogicUtil.jsonPut(json, "pwdArg", pwdArg);
        ControllerRouter.route("verifyPwd", context, json, callback);
    }

    public static void verifySms(Context context, String title, String mobile, String uuid, boolean needRiskCheck,
                                 String businessType, String tips, ControllerCallback callback) {
        // The third template argument is fixed to false. Title, tips, business type and the risk
        // flag are then added to the template's JSON.
        JSONObject json = ControllerJsonBuilder.getSMSJson(uuid, mobile, false);
        LogicUtil.jsonPut(json, "title", title);
        LogicUtil.jsonPut(json, "tips", tips);
        LogicUtil.jsonPut(json, "businessType", businessType);
        LogicUtil.jsonPut(json, "needRiskCheck", needRiskCheck);
        ControllerRouter.route("verifySms", context, json, callback);
    }

    public static void verifyIdLast4(Context context, String idLast4, ControllerCallback callback) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "idLast4", idLast4);
        ControllerRouter.route("confirmID", context, json, callback);
    }

    public static void verifyFinger(Context context, String value, ControllerCallback callback) {
        // The fixed arguments 3 and false go to the fingerprint template together with the host's
        // value.
        JSONObject json = ControllerJsonBuilder.getFingerJson(3, false, value);
        ControllerRouter.route("finger", context, json, callback);
    }

    public static void verifyForApp(Context context, String packageName, String sign, ControllerCallback callback) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "packageName", packageName);
        LogicUtil.jsonPut(json, "sign", sign);
        ControllerRouter.route("verifyForApp", context, json, callback);
    }

    public static void verifyFace(Context context, String realName, String idNumber, ControllerCallback callback) {
        // Starts from the "verify" face template with a null second argument. The real name and ID
        // number are added as trueName and certNo.
        JSONObject json = ControllerJsonBuilder.getFaceJson("verify", null);
        LogicUtil.jsonPut(json, "trueName", realName);
        LogicUtil.jsonPut(json, "certNo", idNumber);
        ControllerRouter.route("face", context, json, callback);
    }
}
