/*
 * A single static check that reads a card's verify policies through IPayChooser.
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;

import java.util.ArrayList;

/**
 * Whether a card pays by its bank's SMS code straight away: 1 when the card names no verify policy
 * of its own, 0 when its policies decide.
 */
public class BankSendSmsCheck {

    public static int getBankCheck(Card card) {
        // A card that does not implement IPayChooser has no policies to read, so it counts as
        // paying by SMS straight away.
        if (!(card instanceof IPayChooser)) {
            return 1;
        }
        ArrayList<BaseVerifyPolicy> policies = ((IPayChooser) card).getBaseVerifyPolicy();
        // A null list and an empty list both give 1; one or more policies give 0.
        return policies == null || policies.isEmpty() ? 1 : 0;
    }
}
