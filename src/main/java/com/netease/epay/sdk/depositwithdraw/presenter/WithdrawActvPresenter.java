/*
 * Drives the withdraw screen. initView builds the top and bottom tips from the static DWData
 * limits and fills the selected-card row, and cardListItemClick switches or adds cards. next
 * checks the amount against DWData before asking the server to check the limit. The card choice is
 * shared through DepositWithdrawController.lastCheckIndex, and the accepted amount through
 * BaseData.orderAmount, which WithdrawPaySmsPresenter sends. Only after withdraw_check_limit.htm
 * succeeds does the flow move on to the pay step or to completing card details.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;

import java.math.BigDecimal;

import org.json.JSONObject;

public class WithdrawActvPresenter extends BaseDepositWithdrawActvPresenter {

    public WithdrawActvPresenter(DepositWithdrawActivity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        String topTip = "\u8bf7\u8f93\u5165\u63d0\u73b0\u91d1\u989d";
        // A null or zero minimum keeps the plain prompt; otherwise the minimum is put into the tip
        // text, so 1.00 appears as 1.00.
        if (DWData.minAmount != null && DWData.minAmount.compareTo(BigDecimal.ZERO) != 0) {
            topTip = "\u63d0\u73b0\u91d1\u989d\u987b\u5927\u4e8e" + DWData.minAmount + "\u5143";
        }

        String bottomTip = actv.getString(R.string.epaysdk_default_withdraw_bottom_tip, DWData.canWithdrawAmount, DWData.limitPerDeal);

        // The cbg tip wins when both apply; the wallet channel 3 tip is used only when the dw
        // controller has no cbg balance info. Both variants add the hand fee to the default two
        // values.
        DepositWithdrawController dw = (DepositWithdrawController) ControllerRouter.getController("dw");
        WalletController wc = (WalletController) ControllerRouter.getController("wallet");
        if (dw != null && dw.getCbgBalanceInfo() != null) {
            bottomTip = actv.getString(R.string.epaysdk_cbg_withdraw_bottom_tip, DWData.canWithdrawAmount, DWData.limitPerDeal, DWData.withdrawHandFee);
        } else if (wc != null && wc.channel == 3) {
            bottomTip = actv.getString(R.string.epaysdk_market_withdraw_bottom_tip, DWData.canWithdrawAmount, DWData.limitPerDeal, DWData.withdrawHandFee);
        }

        actv.initView("\u63d0\u73b0", bottomTip, topTip, false, "\u63d0\u73b0\u91d1\u989d");

        // A negative index leaves the row empty. Otherwise the row shows the finish description
        // instead of the limit description used on the deposit screen.
        if (DepositWithdrawController.lastCheckIndex < 0)
            actv.initViewWithCard("", "", "", "");
        else
            actv.initViewWithCard(Card.getSelectedCardType(DepositWithdrawController.lastCheckIndex), Card.getSelectedCardBankName(DepositWithdrawController.lastCheckIndex), Card.getSelectedCardTail(DepositWithdrawController.lastCheckIndex), Card.getSelectedCardFinishDesp(DepositWithdrawController.lastCheckIndex));
    }

    @Override
    public void cardListItemClick(final int position) {
        // Follows the same card-sheet rule as deposit: positions at or past the card count add a
        // card, and unusable cards are ignored.
        if (position >= Card.cardsLength()) {
            actv.addCard();
            actv.dismissActionSheet();
        } else if (Card.isSelectedCardUsable(position)) {
            DepositWithdrawController.lastCheckIndex = position;
            actv.initViewWithCard(Card.getSelectedCardType(position), Card.getSelectedCardBankName(position), Card.getSelectedCardTail(position), Card.getSelectedCardFinishDesp(position));
            actv.dismissActionSheet();
        }
    }

    /**
     * Withdraw has no quota description to show, so a tip click does nothing.
     */
    @Override
    public void tipClick() {

    }

    @Override
    public void next(String amount) {
        try {
            BigDecimal amountDecimal = new BigDecimal(amount);
            // The amount must be strictly above minAmount: with a minimum of 1.00, input "1" is
            // rejected. It then may not exceed the withdrawable balance or the per-deal limit,
            // checked in that order.
            if (amountDecimal.compareTo(DWData.minAmount) <= 0) {
                actv.showOnlyMsgFragment("\u6700\u5c0f\u63d0\u73b0\u91d1\u989d\u987b\u5927\u4e8e" + DWData.minAmount
                        + "\u5143\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u63d0\u73b0\u91d1\u989d");
            } else if (amountDecimal.compareTo(DWData.canWithdrawAmount) > 0) {
                actv.showOnlyMsgFragment("\u53ef\u63d0\u73b0\u91d1\u989d\u4e3a" + DWData.canWithdrawAmount
                        + "\u5143\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u63d0\u73b0\u91d1\u989d");
            } else if (amountDecimal.compareTo(DWData.limitPerDeal) > 0) {
                actv.showOnlyMsgFragment("\u5df2\u8d85\u5355\u7b14\u63d0\u73b0\u9650\u989d\uff08" + DWData.limitPerDeal
                        + "\u5143\uff09\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u63d0\u73b0\u91d1\u989d");
            } else {
                // Stored with a scale of at least two, as on the deposit screen, while queryLimit
                // sends the raw input string.
                BaseData.orderAmount = new BigDecimal("0.00");
                BaseData.orderAmount = BaseData.orderAmount.add(amountDecimal);
                queryLimit(amount);
            }
        } catch (Exception e) {
            // Non-numeric or empty input lands here and is shown as a toast.
            ExceptionUtil.handleException(e, "EP0007_P");
            ToastUtil.show(actv, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u91d1\u989d");
        }
    }

    /**
     * 先查询额度, 然后填充支付验证信息界面
     */
    private void queryLimit(String amount) {

        JSONObject jsonObject;
        // An invalid index gives no card, and the request then carries an empty cardId.
        Card currentCard = Card.checkIndexInvalid(DepositWithdrawController.lastCheckIndex) ? null : (Card) BaseData.cardInfos.get(DepositWithdrawController.lastCheckIndex);

        jsonObject = new JsonBuilder()
                .build();

        try {
            jsonObject.put("withdrawAmount", amount);
            jsonObject.put("cardId", currentCard == null ? "" : currentCard.getBankQuickPayId());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0006");
        }

        HttpClient.startRequest("withdraw_check_limit.htm", jsonObject, false, actv, new NetCallback<Object>() {

            @Override
            public void success(FragmentActivity fragActivity, Object data) {
                // With no cards, success does nothing. Otherwise, a card with complete info goes
                // to the pay step, and an incomplete one goes to the form for its missing details.
                if (Card.hasCards()) {
                    if (Card.isSelectedCardInfoCompleted(DepositWithdrawController.lastCheckIndex)) {
                        showCurrentPayFragment(actv);
                    } else {
                        actv.showFillCardFragment();
                    }
                }
            }
        });
    }
}
