/*
 * Full-screen dialog listing card types parsed from a JSON argument, in the shape built by
 * ChooseCardBankFragment. Tapping a type sends a local broadcast carrying that card's type, bank
 * id and bank name, calls Callback.onExit, then closes the dialog and finishes the host activity.
 * The callback sits in a static field that newInstance sets and closing clears; when it is null, a
 * tap closes without broadcasting. The title bar's close button takes the same close path.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportBankCard;

import java.util.ArrayList;

/**
 * 弹窗SdkFragment
 */
public class ChooseCardTypeDialogFragment extends SdkFragment implements IFullScreenDialogFragment {
    private static final String KEY_CARD_INFOS = "cardInfos";
    /**
     * Static and shared by all instances, so the most recent newInstance call decides which
     * listener is notified.
     */
    private static Callback callback;
    /**
     * Filled in onCreateView; only the bankId, bankName and cardType fields arrive from
     * ChooseCardBankFragment.
     */
    private ArrayList<SupportBankCard> cards;

    /**
     * Inflates one row per card type and appends it to the content container.
     */
    private void addCardTypeInfoView(LinearLayout parent, SupportBankCard cardInfo) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.epaysdk_item_card_type, null);

        TextView cardName = contentView.findViewById(R.id.tv_item_cards_card_name);

        cardName.setText(cardInfo.getBankTypeName());
        contentView.setOnClickListener(v -> {
            //广播添加
            if (callback != null) {
                Intent intent = new Intent("com.netease.epaysdk.addcard.change.bank");
                intent.putExtra("addcard_card_type", cardInfo.cardType);
                intent.putExtra("addcard_bank_id", cardInfo.bankId);
                intent.putExtra("addcard_bank_name", cardInfo.bankName);
                // LocalBroadcastManager delivers only to receivers registered in this app process
                // for the same action string.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                // Called after the broadcast is sent; in ChooseCardBankFragment this makes the
                // bank list go back.
                callback.onExit();
            }
            onDialogBackPressed();
        });
        parent.addView(contentView);
    }

    private void initCardTypeInfo(View v) {
        // With no cards the dialog shows only its title bar.
        if (cards == null || cards.isEmpty()) {
            return;
        }
        LinearLayout ll = v.findViewById(R.id.ll_content);
        for (SupportBankCard cardInfo : cards) {
            addCardTypeInfoView(ll, cardInfo);
        }
    }

    public static ChooseCardTypeDialogFragment newInstance(Callback callback, String cardInfos) {
        // Assigned before the instance is created, replacing any earlier dialog's callback.
        ChooseCardTypeDialogFragment.callback = callback;
        ChooseCardTypeDialogFragment cardRetainDialogFragment = new ChooseCardTypeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CARD_INFOS, cardInfos);
        cardRetainDialogFragment.setArguments(bundle);
        return cardRetainDialogFragment;
    }

    @Override
    public boolean onDialogBackPressed() {
        // Dismisses the dialog and then finishes the host activity, so closing also ends that
        // screen.
        dismissAllowingStateLoss();
        getActivity().finish();
        // Cleared so the static field does not keep the listener after the dialog closes.
        callback = null;
        return true;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String cardInfoStr = arguments.getString(KEY_CARD_INFOS);
            // An empty or missing string leaves cards unchanged, and no rows are added.
            if (!TextUtils.isEmpty(cardInfoStr)) {
                cards = LogicUtil.json2Array(cardInfoStr, SupportBankCard.class);
            }
        }
        View layoutContent = inflater.inflate(R.layout.epaysdk_frag_card_type, null);
        ActivityTitleBar atb = layoutContent.findViewById(R.id.atb);
        // The close button uses the same path as a row tap, but without broadcasting or calling
        // onExit.
        atb.setCloseListener(v -> onDialogBackPressed());
        initCardTypeInfo(layoutContent);

        return new MockDialogFragmentLayout(getContext(), layoutContent);
    }

    /**
     * Single notification that the user has picked a card type; it is never called on a plain
     * close.
     */
    public interface Callback {

        void onExit();
    }
}
