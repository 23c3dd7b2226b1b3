/*
 * Builds the display and JSON forms of a signed-agreement entry, which is a title plus an optional
 * address. The static toLinkableText methods turn a list of entries into one clickable line of
 * text. Each title becomes a link-coloured span whose click either opens the address in
 * WebViewActivity or, when the address is empty, reports a code through ExceptionUtil.
 * toJSONObject also backs toString.
 */
package com.netease.epay.sdk.base.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base0.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class SignAgreementInfo implements Serializable {

    public String agreementTitle;
    public String agreementAddress;

    /**
     * Same as the four-argument form, with no footer text.
     */
    public static CharSequence toLinkableText(Context context, String header, List<SignAgreementInfo> signAgreementInfos) {
        return toLinkableText(context, header, signAgreementInfos, null);
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        LogicUtil.jsonPut(jsonObject,"agreementTitle", agreementTitle);
        LogicUtil.jsonPut(jsonObject,"agreementAddress", agreementAddress);
        return jsonObject;
    }

    @Override
    public String toString() {
        return this.toJSONObject().toString();
    }

    /**
     * The header is always appended first, then one span per entry in list order. The footer is
     * added only when the list is non-empty, so an empty or null list yields just the header.
     */
    public static SpannableStringBuilder toLinkableText(Context context, String header, List<SignAgreementInfo> signAgreementInfos, String footer) {
        SpannableStringBuilder linkableBuilder = new SpannableStringBuilder();
        linkableBuilder.append(header);
        if (signAgreementInfos != null && !signAgreementInfos.isEmpty()) {
            int size = signAgreementInfos.size();
            for (int index = 0; index < size; index++) {
                SignAgreementInfo info = signAgreementInfos.get(index);
                final String serviceName = info.agreementTitle;
                final String address = info.agreementAddress;
                String temp = serviceName;
                // Titles that already carry the opening bracket are used as they are; otherwise
                // the title "Service Agreement" becomes "《Service Agreement》".
                if (!temp.contains("《")) {
                    temp = String.format("《%s》", temp);
                }
                SpannableString linkableString = new SpannableString(temp);
                // The first constructor argument is false and the colour comes from the SDK link
                // colour resource. The address is captured as a final local so each span opens its
                // own entry.
                EpayClickableSpan clickSpan = new EpayClickableSpan(false, ContextCompat.getColor(context, R.color.epaysdk_v2_text_link)) {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(address)) {
                            WebViewActivity.launch(context, address);
                        } else {
                            ExceptionUtil.uploadSentry("EP01F6");
                        }
                    }
                };
                // The span covers the whole bracketed title, and the exclusive flags keep text
                // appended later from joining the link.
                linkableString.setSpan(clickSpan, 0, linkableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                linkableBuilder.append(linkableString);
            }
            if (!TextUtils.isEmpty(footer)) {
                linkableBuilder.append(footer);
            }
        }
        return linkableBuilder;
    }
}
