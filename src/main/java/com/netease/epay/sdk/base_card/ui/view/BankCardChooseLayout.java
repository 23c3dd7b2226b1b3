/*
 * Shows one radio button per card type of a bank and reports which one is checked. update rebuilds
 * the buttons from the bank's bankCardList, uses each list index as the button's id, and checks a
 * default. The RadioGroup's change callback maps the checked id back into cards, stores the card
 * in selected and tells the listener. Both update and the user's taps reach the listener by that
 * same path, and getSelectedCard returns what the last callback stored.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of a bank's card types (debit/credit) on the bank detail page; the default-selected type
 * is checked first.
 */
public class BankCardChooseLayout extends LinearLayout {

    public interface OnCardSelectListener {
        void onSelect(SupportBankCard card);
    }

    private final RadioGroup group;
    private final List<SupportBankCard> cards = new ArrayList<>();
    private OnCardSelectListener listener;
    private SupportBankCard selected;

    public BankCardChooseLayout(Context context) {
        this(context, null);
    }

    public BankCardChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        addView(group, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Ids outside 0 to cards.size() - 1 are skipped, because clearCheck in update reports -1,
        // and that must not touch selected or the listener.
        group.setOnCheckedChangeListener((g, checkedId) -> {
            if (checkedId >= 0 && checkedId < cards.size()) {
                selected = cards.get(checkedId);
                if (listener != null) {
                    listener.onSelect(selected);
                }
            }
        });
    }

    public void setOnItemSelectedListener(OnCardSelectListener listener) {
        this.listener = listener;
    }

    public void update(SupportAddBank bank) {
        // The check is cleared first because RadioGroup.check does nothing for an id that is
        // already checked. Without this step, a rebuild that checks the same index as before would
        // never run the callback, and selected would stay null.
        group.clearCheck();
        group.removeAllViews();
        cards.clear();
        selected = null;
        if (bank == null || bank.bankCardList == null) {
            return;
        }
        int checked = -1;
        for (int i = 0; i < bank.bankCardList.size(); i++) {
            SupportBankCard card = bank.bankCardList.get(i);
            cards.add(card);
            RadioButton button = new RadioButton(getContext());
            // The id is the list index, which the change callback relies on to find the card in
            // cards.
            button.setId(i);
            button.setText(Card.getCardDesFromCardType(card.cardType));
            button.setEnabled(!card.maintain);
            group.addView(button);
            // The first card with defaultSelect that is not under maintenance wins. For example,
            // [credit with maintain and defaultSelect, debit with defaultSelect] checks index 1;
            // with no such card, index 0 is checked.
            if (checked < 0 && card.defaultSelect && !card.maintain) {
                checked = i;
            }
        }
        if (checked < 0 && !cards.isEmpty()) {
            checked = 0;
        }
        if (checked >= 0) {
            group.check(checked);
        }
    }

    public SupportBankCard getSelectedCard() {
        return selected;
    }
}
