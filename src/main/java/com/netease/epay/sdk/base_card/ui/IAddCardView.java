/*
 * Add-card page as its presenter sees it. getActivity, getArguments and isVisible match the
 * androidx Fragment methods, so a fragment implementing this interface already has them. The other
 * methods read input or update the page. addNextFragment2Activity moves to the next step by
 * swapping the fragment in a FragmentLayoutActivity host.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

import java.util.Map;

/**
 * An add-card page as its presenter drives it (a fragment of a FragmentLayoutActivity).
 */
public interface IAddCardView {
    FragmentActivity getActivity();

    Bundle getArguments();

    boolean isVisible();

    InputLayout getInputLayout();

    String getMobilePhone();

    boolean isInputCardTypeVisible();

    void showCardInfo(String cardInfo);

    void showDiscount(GetDeductionByBankMsg discount);

    void showPrefillMobilePhone(String mobile);

    void showInputAllInfo();

    void setButtonEnable(boolean enable);

    void updateAgreementAndButton(BankPayGateInfo payGateInfo);

    void setReSignCard(String cardNoTail, boolean finishAuth);

    void initBankInputItemView(boolean isCreditCard);

    void trackData(String page, String element, String eventType, Map<String, String> extData);

    /** Shows the next step of adding the card in the page's activity. */
    default void addNextFragment2Activity(Fragment fragment) {
        // With any other host, or no activity at all, the call does nothing.
        if (getActivity() instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) getActivity()).setContentFragment(fragment);
        }
    }
}
