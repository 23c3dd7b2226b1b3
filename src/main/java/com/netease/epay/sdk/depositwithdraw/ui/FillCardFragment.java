/*
 * Asks the user to type the full number of the bank card chosen earlier, checks its last four
 * digits against that card's tail, stores the number on the card and then returns to the
 * deposit/withdraw pay screen. onCreateView builds the prompt from the card at
 * DepositWithdrawController.lastCheckIndex, and onClick reads that same shared index. The index
 * therefore has to stay unchanged while this fragment is showing.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.presenter.BaseDepositWithdrawActvPresenter;
import com.netease.epay.sdk.wallet.R;

public class FillCardFragment extends SdkFragment implements View.OnClickListener {

    /**
     * Card number field; onClick reads it through getTextWithoutSpace, so any spaces the view
     * inserts are dropped before the check.
     */
    private ContentWithSpaceEditText etCard;

    public static FillCardFragment getInstance() {
        FillCardFragment fillCardFragment = new FillCardFragment();
        return fillCardFragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fill_next) {
            String cardNum = etCard.getTextWithoutSpace();
            // 检测用户输入的卡号尾号是否与选中银行卡的尾号一致
            String card = "(尾号" + cardNum.substring(cardNum.length() - 4, cardNum.length()) + ")";
            String lastCardTail = Card.getSelectedCardTail(DepositWithdrawController.lastCheckIndex);
            if (!card.equals(lastCardTail)) {
                ToastUtil.show(getActivity(), "输入的银行卡号的尾号与选中银行卡尾号不符合");
                return;
            }
            // The full number is written onto the shared card object so later pay steps can read
            // it; if no card exists at the index, nothing is stored but the flow still moves on.
            Card selectedCard = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
            if (selectedCard != null) {
                selectedCard.cardNumber = cardNum;
            }
            // The pay fragment is shown first, then this one is dismissed;
            // dismissAllowingStateLoss does not throw if the activity state is already saved.
            BaseDepositWithdrawActvPresenter.showCurrentPayFragment(getActivity());
            dismissAllowingStateLoss();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fillView = inflater.inflate(R.layout.epaysdk_frag_fill_cardnum, null);
        FragmentTitleBar titleBar = fillView.findViewById(R.id.ftb);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        Button fillNext = fillView.findViewById(R.id.btn_fill_next);
        fillNext.setOnClickListener(this);
        TextView tvFillInfo = fillView.findViewById(R.id.tv_fill_info);
        etCard = fillView.findViewById(R.id.et_input_card);
        EditBindButtonUtil editBindButtonUtil = new EditBindButtonUtil(fillNext);
        editBindButtonUtil.addEditText(etCard);
        // The prompt names the selected card using the same description the card list shows.
        tvFillInfo.setText("请输入" + Card.getBankCardDesp(Card.getSelectedCard(DepositWithdrawController.lastCheckIndex)) + "卡号");

        return fillView;
    }
}
