/*
 * Checks the amounts the cashier computes, calling PayTableShowConfigHelper.calculate directly
 * with no server. Each test first picks a payment method in PayData.nowPayChooser. calculate then
 * fills the static order amounts and a deduction with one promotion, runs the helper, and returns
 * the Params whose config holds the results. All of these inputs are static, so tearDown clears
 * them after each test to keep one test's amounts from leaking into the next.
 */
package com.netease.epay.sdk.base_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Promotion;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.Deduction;
import com.netease.epay.sdk.base_pay.model.PayCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Collections;

/**
 * The cashier's amount rules: a discount never exceeds the order, a card always pays at least
 * 0.01, the balance with nothing left to pay hides the method line.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTableShowConfigTest {

    /**
     * calculate writes PayData and BaseData statics, so both are cleared after each test.
     */
    @After
    public void tearDown() {
        PayData.resetData();
        BaseData.orderAmount = null;
        BaseData.originalAmount = null;
    }

    /**
     * The original and order amounts are set to the same value. The promotion amount is the
     * discount asked for, and the helper decides how much of it applies. PayData.nowPayChooser
     * must already be set.
     */
    private PayTableShowConfigHelper.Params calculate(String order, String promotion) {
        BaseData.originalAmount = new BigDecimal(order);
        BaseData.orderAmount = new BigDecimal(order);
        Promotion p = new Promotion();
        p.promotionId = "promo_1";
        p.promotionAmount = promotion;
        // Marked. The first test then sees promo_1 reported as the selected promotion.
        p.isMark = true;
        Deduction d = new Deduction();
        d.hasDeduction = true;
        d.promotionInfo = new Deduction.PromotionInfo();
        d.promotionInfo.promotions = Collections.singletonList(p);
        PayData.deduction = d;
        PayTableShowConfigHelper.Params params = new PayTableShowConfigHelper.Params();
        // The helper receives a real activity, built fresh for each call.
        params.activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PayTableShowConfigHelper.calculate(params);
        return params;
    }

    @Test
    public void partialDiscountLeavesTheRestToPay() {
        BalanceInfo balance = new BalanceInfo();
        balance.useable = "USEABLE";
        PayData.nowPayChooser = balance;
        // 10.00 minus 3.00 leaves 7.00 to pay. BigDecimal.equals also compares scale, so the
        // result must be 7.00 exactly, not 7.
        PayTableShowConfigHelper.Params params = calculate("10.00", "3.00");
        assertEquals(new BigDecimal("7.00"), params.config.realPayAmount);
        assertTrue(params.config.showOrderAmount);
        assertTrue(params.config.showDiscount);
        assertEquals("promo_1", PayConstants.getSelectedPromotionId());
    }

    @Test
    public void balanceWithNothingLeftHidesThePayMethodLine() {
        BalanceInfo balance = new BalanceInfo();
        balance.useable = "USEABLE";
        PayData.nowPayChooser = balance;
        // A 12.00 promotion on a 10.00 order is capped at 10.00, leaving 0 to pay. The check uses
        // signum because the scale of that zero is not pinned.
        PayTableShowConfigHelper.Params params = calculate("10.00", "12.00");
        assertEquals(new BigDecimal("10.00"), params.config.discountAmount);
        assertEquals(0, params.config.realPayAmount.signum());
        assertFalse(params.config.showPaySelectorVisible);
    }

    @Test
    public void cardPaysAtLeastOneCent() {
        PayCard card = new PayCard();
        card.useable = "USEABLE";
        card.bankName = "测试银行";
        card.cardType = "debit";
        card.cardNoTail = "1234";
        PayData.nowPayChooser = card;
        // A full 10.00 discount paid by card still leaves 0.01 to pay, so the discount drops to
        // 9.99 and the pay-method line stays visible.
        PayTableShowConfigHelper.Params params = calculate("10.00", "10.00");
        assertEquals(new BigDecimal("0.01"), params.config.realPayAmount);
        assertEquals(new BigDecimal("9.99"), params.config.discountAmount);
        assertTrue(params.config.showPaySelectorVisible);
        // The description joins the bank name, the card-type label for debit and the tail in
        // brackets.
        assertEquals("测试银行储蓄卡(1234)", params.config.bankCardDesc);
    }
}
