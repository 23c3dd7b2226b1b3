/*
 * The first add-card step of the payment flow, where a card number is entered. onCreate picks the
 * presenter: a re-sign presenter when the host is a CardPayActivity in re-sign mode, otherwise the
 * normal add-card one. The fragment then hands card change, next-step, card-bin lookup, expiry and
 * discount display to that presenter. The presenter is null until onCreate runs, so most callbacks
 * check it first, and onDestroy releases it.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.pay.R;

public class PayAddCard1Fragment extends AddCard1Fragment {
    /**
     * Assigned only in onCreate; both presenter types fit this field, so the rest of the fragment
     * treats them the same way.
     */
    private AddCardFirstPresenter presenter;

    @Override
    protected void changeCard() {
        if (presenter != null) {
            presenter.changeCard();
        } else {
            ToastUtil.show(getActivity(),"出错了");
        }
    }

    @Override
    protected boolean isIdentified() {
        return presenter.isIdentified();
    }

    @Override
    protected void nextClick(String cardNumber) {
        super.nextClick(cardNumber);
        if (presenter != null) {
            // The next button is disabled before the presenter takes over, so further taps do
            // nothing until something enables it again.
            btnNext.setEnabled(false);
            presenter.nextClick(cardNumber);
        } else {
            // Without a presenter the step cannot go on, so an error code is reported and an error
            // toast is shown instead.
            ExceptionUtil.uploadSentry("EP1922_P");
            ToastUtil.show(getActivity(),"出错了");
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same test is repeated in initView, so re-sign mode both swaps the presenter and
        // hides the number-entry guide.
        if (getActivity() instanceof CardPayActivity && ((CardPayActivity) getActivity()).isResignCardPay()) {
            presenter = new ReSignCardFirstPresenter(this);
        } else {
            presenter = new AddCardFirstPresenter(this);
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.initView();
        }
    }

    @Override
    protected void queryCardBin(String cardNumber){
        if (presenter != null) {
            presenter.queryCardBin(cardNumber);
        }
    }

    @Override
    protected void updateCreditExpire(String creditExpire) {
        if (presenter != null) {
            presenter.updateCreditExpire(creditExpire);
        }
    }

    @Override
    public void initView() {
        super.initView();
        if (getActivity() instanceof CardPayActivity && ((CardPayActivity) getActivity()).isResignCardPay()) {
            findV(R.id.rl_addcardnum_guide).setVisibility(View.GONE);
        }
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg data) {
        // The discount view may not exist yet; a null message clears the text, and any other
        // message is laid out by the presenter.
        if (tvOrderDiscount == null) return;

        if (data == null) {
            tvOrderDiscount.setText("");
        } else{
            if (presenter != null) {
                presenter.showDiscount(tvOrderDiscount, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Lets the presenter release what it holds once the fragment is gone.
            presenter.destory();
        }
    }

}
