/*
 * Static helpers for the add-card screens: one checks whether the current business type hides the
 * order amount, one turns agreement text into a tappable link, and one renders the original order
 * amount with a small currency prefix and larger digits. They read global state from CoreData and
 * BaseData instead of taking it as arguments.
 */
package com.netease.epay.sdk.base_card.biz;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base_card.R;

import java.math.BigDecimal;

public class AddCardUtils {

    // 判断是否为不显示订单金额的场景
    public static boolean cannotShowOrderAmount() {
        // True only when CoreData.biz.type() is 802, and CoreData.biz must be set.
        return CoreData.biz.type() == 802;
    }

    // 更新服务协议文案
    public static void updateAgreementView(final AgreementTextView tvAgreement, String text) {
        // Null or empty text leaves the view untouched, including its previous text and listeners.
        if (!TextUtils.isEmpty(text)) {
            // If the text lacks the marker, indexOf returns -1 and no span is set. The span runs
            // from the marker to the end of the text.
            int serviceAgreeIndex = text.indexOf("《服务协议》");
            SpannableString spanAgreements = new SpannableString(text);
            // Taps on the span are forwarded to tvAgreement.onClick. The view-level listener is
            // then removed so that only the span reacts, LinkMovementMethod makes the span receive
            // taps, and the transparent highlight hides the pressed background.
            CharacterStyle color = new EpayClickableSpan(false, tvAgreement.getResources().getColor(R.color.epaysdk_v2_text_link)) {
                @Override
                public void onClick(View widget) {
                    tvAgreement.onClick(widget);
                }
            };
            if (serviceAgreeIndex >= 0) {
                spanAgreements.setSpan(color, serviceAgreeIndex, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvAgreement.setText(spanAgreements);
            tvAgreement.setOnClickListener(null);
            tvAgreement.setHighlightColor(Color.TRANSPARENT);
            tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // 更新金额文案
    public static void updateMomeny(TextView tvAmount) {
        tvAmount.setVisibility(View.VISIBLE);
        // The amount goes through BigDecimal.toString, so its scale is kept as is. For example,
        // 12.50 gives "¥ 12.50" (length 7): indices 0–2 ("¥ ") are drawn at 22dp and indices 2–7
        // at 30dp.
        BigDecimal decimal = BaseData.originalAmount;
        String am = "¥ " + decimal;
        SpannableString msp = new SpannableString(am);
        msp.setSpan(new AbsoluteSizeSpan(22, true), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(30, true), 2, msp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvAmount.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvAmount.setText(msp);
    }
}
