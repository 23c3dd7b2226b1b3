/*
 * Starts the card flow's first screens: each method packs the flow type, plus any extra flag, into
 * a bundle and hands it to the base JumpUtil.
 */
package com.netease.epay.sdk.card;

import android.content.Context;
import android.os.Bundle;

import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.ValidateCardActivity;

/**
 * Entry pages of the card flow: adding a card, or the card check of a password reset.
 */
public class JumpUtil {

    /**
     * The type goes under AddOrVerifyCardController's key, which the add-card screen reads.
     */
    public static void gotoAddCardFirstPage(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(AddOrVerifyCardController.INITNT_KET_TYPE, type);
        com.netease.epay.sdk.base.util.JumpUtil.go2Activity(context, AddCardActivity.class, bundle);
    }

    /**
     * The isSmsVerified flag travels under the same key that ValidateCardActivity reads, so the
     * two must stay in step.
     */
    public static void gotoForgetHome(Context context, int type, boolean isSmsVerified) {
        Bundle bundle = new Bundle();
        bundle.putInt(AddOrVerifyCardController.INITNT_KET_TYPE, type);
        bundle.putBoolean("isSmsVerified", isSmsVerified);
        com.netease.epay.sdk.base.util.JumpUtil.go2Activity(context, ValidateCardActivity.class, bundle);
    }
}
