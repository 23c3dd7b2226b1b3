/*
 * Envelope that Gson fills from the top-level JSON of each response: return code and message, the
 * result that HttpClient sets after parsing, request ids, and risk, guidance and payment-method
 * fields. HttpClient also builds it directly with FC codes for local errors.
 */
package com.netease.epay.sdk.base.network;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.GuideContent;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.SuggestAction;

import java.util.List;

public class NewBaseResponse<T> {
    /**
     * isSuccess treats only the exact code 000000 as success; TextUtils.equals makes a null code a
     * failure.
     */
    @SerializedName("operationResp")
    public String retcode;
    @SerializedName("detailMsg")
    public String retdesc;

    public T result;

    public String clientRequestId;
    public String serverRequestId;

    /**
     * Either JSON name fills this field.
     */
    @SerializedName(value = "newRiskChallengeType", alternate = "challengeError")
    public RiskChallengeType riskType;
    @SerializedName("guideContent")
    public GuideContent guideContent;
    /**
     * Stays true when the JSON omits it, because Gson can start from the no-arg constructor and
     * keep the initializer.
     */
    @SerializedName(value = "platformHasOtherPayMethod")
    public boolean platformHasOtherPayMethod = true;
    @SerializedName(value = "quickPayId")
    public String quickPayId;

    /**
     * Filled from suggestActions or bizSuggestActions.
     */
    @SerializedName(value = "suggestActions", alternate = "bizSuggestActions")
    public List<SuggestAction> suggestActions;

    @SerializedName("extraH5Data")
    public String extraH5Data;

    // 是否允许切换验证方式
    @SerializedName("allowSwitchVerifyItem2FaceDetect")
    public boolean allowSwitchVerifyItem2FaceDetect;

    /**
     * Boxed, so null means the field was absent, unlike the primitive flags.
     */
    @SerializedName("flagAuthCodeEffective")
    public Boolean flagAuthCodeEffective;

    public boolean isSuccess() {
        return TextUtils.equals("000000", retcode);
    }

    @Override
    public String toString() {
        return retcode + "&" + retdesc;
    }

    public NewBaseResponse() {
    }

    public NewBaseResponse(String retcode, String retdesc) {
        this.retcode = retcode;
        this.retdesc = retdesc;
    }

    public NewBaseResponse(ErrorConstant.CUSTOM_CODE custom_code) {
        this.retcode = custom_code.getCode();
        this.retdesc = custom_code.getMsg();
    }
}
