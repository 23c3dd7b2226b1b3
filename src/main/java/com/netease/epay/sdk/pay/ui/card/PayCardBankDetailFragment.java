/*
 * Pay variant of the card bank detail page: it wires the pay-specific presenter and sends a
 * tracking event when the presenter is set up.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.pay.presenter.PayCardBankDetailPresenter;

public class PayCardBankDetailFragment extends CardBankDetailFragment {
    public static Fragment getInstance(String bankSelectCode) {
        // Stores bankSelectCode in the arguments through the base class helper.
        return setArguments(new PayCardBankDetailFragment(), bankSelectCode);
    }

    @Override
    protected void initPresenter() {
        presenter = new PayCardBankDetailPresenter(this);

        TrackEventBiz trackEventBiz = new TrackEventBiz();
        // Fires the "newQuick" tracking event each time a presenter is created, with no extra
        // parameters.
        trackEventBiz.execute(getActivity(), "newQuick", null, null, null);
    }
}
