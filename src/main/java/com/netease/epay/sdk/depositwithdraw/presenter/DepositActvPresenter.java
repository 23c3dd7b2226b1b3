/*
 * Drives the deposit screen: the constructor reads quota texts from the launching intent, initView
 * fills the activity's title, tips and selected-card row, cardListItemClick switches or adds
 * cards, and next validates the typed amount before moving to the pay step. The selected card is
 * kept in the static DepositWithdrawController.lastCheckIndex, which the SMS presenters also read.
 * The accepted amount goes into the static BaseData.orderAmount, which DepositPaySmsPresenter
 * later sends.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;

public class DepositActvPresenter extends BaseDepositWithdrawActvPresenter {

    private String totalQuotaDesc;//总额度说明，点额度说明所列出的内容

    //以下为总剩余限额  现用于校验，为空默认不校验。
    private String restQuota;//总剩余限额（校验用）
    private String restQuotaDesc;//总限额文案。

    public DepositActvPresenter(DepositWithdrawActivity activity) {
        super(activity);
        Intent intent = activity.getIntent();
        // Without an intent or extras, the code is reported through ExceptionUtil.uploadSentry and
        // the three quota fields stay null. initView then falls back to the default top tip, and
        // next skips the remaining-quota check.
        if (intent == null) {
            ExceptionUtil.uploadSentry("EP0026_P");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            ExceptionUtil.uploadSentry("EP0027_P");
            return;
        }
        //获取Extra
        totalQuotaDesc = bundle.getString("totalQuotaDesc");
        restQuota = bundle.getString("restQuota");
        restQuotaDesc = bundle.getString("restQuotaDesc");

    }

    @Override
    public void initView() {
        // restQuotaDesc serves both as the top tip text and as the flag passed to the view; when
        // it is null or empty, the fixed prompt string is shown instead.
        boolean showTopTip = !TextUtils.isEmpty(restQuotaDesc);
        actv.initView(
                "\u5145\u503c",
                DWData.note,
                showTopTip ? restQuotaDesc : "\u8bf7\u8f93\u5165\u5145\u503c\u91d1\u989d(\u5143)",
                showTopTip,
                "\u5145\u503c\u91d1\u989d"
        );
        // A negative index means no card is selected yet, so the card row is filled with empty
        // strings instead of querying Card with that index.
        if (DepositWithdrawController.lastCheckIndex < 0)
            actv.initViewWithCard("", "", "", "");
        else
            actv.initViewWithCard(Card.getSelectedCardType(DepositWithdrawController.lastCheckIndex), Card.getSelectedCardBankName(DepositWithdrawController.lastCheckIndex), Card.getSelectedCardTail(DepositWithdrawController.lastCheckIndex), Card.getSelectedCardLimitDesp(DepositWithdrawController.lastCheckIndex));
    }

    @Override
    public void cardListItemClick(final int position) {
        // Positions at or past the card count belong to the extra add-card row; for example, with
        // 2 cards, position 2 opens add-card. A click on an existing but unusable card does
        // nothing and leaves the sheet open.
        if (position >= Card.cardsLength()) {
            actv.addCard();
            actv.dismissActionSheet();
        } else if (Card.isSelectedCardUsable(position)) {
            DepositWithdrawController.lastCheckIndex = position;
            actv.initViewWithCard(Card.getSelectedCardType(position), Card.getSelectedCardBankName(position), Card.getSelectedCardTail(position), Card.getSelectedCardLimitDesp(position));
            actv.dismissActionSheet();
        }
    }


    @Override
    public void next(String amount) {
        try {
            BigDecimal amountDecimal = new BigDecimal(amount);
            // compareTo ignores scale, so input such as "0" or "0.000" equals 0.00 and is
            // rejected. The checks run in order: positive, per-deal limit, daily limit, remaining
            // quota. Only the first failing one is shown.
            if (amountDecimal.compareTo(new BigDecimal("0.00")) <= 0) {
                actv.showOnlyMsgFragment("\u5145\u503c\u91d1\u989d\u987b\u5927\u4e8e\u96f6\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u5145\u503c\u91d1\u989d");
            } else if (amountDecimal.compareTo(Card.getSelectedCardLimitDeal(DepositWithdrawController.lastCheckIndex)) > 0) {
                actv.showOnlyMsgFragment("\u5df2\u8d85\u8be5\u5361\u5355\u7b14\u5145\u503c\u9650\u989d\uff08"
                        + Card.getSelectedCardLimitDeal(DepositWithdrawController.lastCheckIndex)
                        + "\u5143\uff09\uff0c\u8bf7\u5c1d\u8bd5\u4f7f\u7528\u5176\u4ed6\u94f6\u884c\u5361\u652f\u4ed8\u6216\u91cd\u65b0\u8f93\u5165\u5145\u503c\u91d1\u989d");
            } else if (amountDecimal.compareTo(Card.getSelectedCardLimitDay(DepositWithdrawController.lastCheckIndex)) > 0) {
                actv.showOnlyMsgFragment("\u5df2\u8d85\u8be5\u5361\u5355\u65e5\u5145\u503c\u9650\u989d\uff08"
                        + Card.getSelectedCardLimitDay(DepositWithdrawController.lastCheckIndex)
                        + "\u5143\uff09\uff0c\u8bf7\u5c1d\u8bd5\u4f7f\u7528\u5176\u4ed6\u94f6\u884c\u5361\u652f\u4ed8\u6216\u91cd\u65b0\u8f93\u5165\u5145\u503c\u91d1\u989d");
            } else if (!TextUtils.isEmpty(restQuota)) {
                if (amountDecimal.compareTo(new BigDecimal(restQuota)) > 0) {
                    actv.showOnlyMsgFragment(actv.getString(R.string.epaysdk_deposit_amount_limit_note));
                } else {
                    // Resetting to 0.00 and then adding gives a scale of at least two: "5" is
                    // stored as 5.00, while "5.123" keeps 5.123. The amount has to be stored
                    // before showCurrentPayFragment, since the SMS step reads it.
                    BaseData.orderAmount = new BigDecimal("0.00");
                    BaseData.orderAmount = BaseData.orderAmount.add(amountDecimal);
                    showCurrentPayFragment(actv);
                }
            } else {
                BaseData.orderAmount = new BigDecimal("0.00");
                BaseData.orderAmount = BaseData.orderAmount.add(amountDecimal);

                showCurrentPayFragment(actv);
            }


        } catch (Exception e) {
            // Any parse failure ends here with a toast instead of a dialog, whether from empty or
            // non-numeric input or from a non-numeric restQuota.
            ExceptionUtil.handleException(e, "EP0003");
            ToastUtil.show(actv, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u91d1\u989d");
        }
    }

    @Override
    public void tipClick() {
        // Shows the quota description taken from the intent extra in a titled message dialog.
        TitleMessageFragment f = new TitleMessageFragment.Builder()
                .setTitle("\u5145\u503c\u989d\u5ea6\u8bf4\u660e")
                .setMsg(totalQuotaDesc)
                .build();
        LogicUtil.showFragmentInActivity(f, actv);
    }
}
