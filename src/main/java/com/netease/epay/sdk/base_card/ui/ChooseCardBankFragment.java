/*
 * Shows the banks parsed from an argument JSON string in a CardTypeListView with a letter index.
 * Tapping a bank opens a ChooseCardTypeDialogFragment in AddCardDialogActivity, listing that
 * bank's card types. When that dialog's callback fires onExit, this fragment goes back too. Saved
 * state follows the same pattern as CardBankListFragment: the arguments bundle is saved under
 * KEY_CHOOSE_BANK_SAVE_DATA and read only when getArguments() is null. Here, though, a missing
 * bundle also sets dataLost.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.ui.view.CardTypeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCardBankFragment extends FullSdkFragment {
    private static final String KEY_BANK_JSON = "epay_bundle_bank_json";
    private static final String KEY_CHOOSE_BANK_SAVE_DATA = "epay_bundle_chooseBank_onSaveInstanceState";
    private ArrayList<SupportAllBank> supportBanks;
    private boolean dataLost = false;
    private CardBankAdapter adapter;
    /**
     * Protected and assigned only in initView, so it is null until onCreateView has run without
     * lost data.
     */
    protected CardTypeListView lvBanks;

    public static ChooseCardBankFragment getInstance_SeclectMode(String bankJson) {
        ChooseCardBankFragment fragment = new ChooseCardBankFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_JSON, bankJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Converts the tapped bank's card list into a JSON array holding only bankId, bankName and
     * cardType per card, the string the card-type dialog parses. A null bank gives null, a null
     * card list gives "[]", and two cards give an array of two objects.
     */
    private String getSelectedCardTypeJson(SupportAddBank bank) {
        if (bank == null) {
            return null;
        }
        List<SupportBankCard> bankCardList = bank.bankCardList;

        JSONArray cardArray = new JSONArray();

        // The null check sits in the loop condition, so a null list skips the loop and leaves the
        // array empty.
        for (int i = 0; bankCardList != null && i < bankCardList.size(); i++) {
            JSONObject cardObject = new JSONObject();
            LogicUtil.jsonPut(cardObject, "bankId", bankCardList.get(i).bankId);
            LogicUtil.jsonPut(cardObject, "bankName", bankCardList.get(i).bankName);
            LogicUtil.jsonPut(cardObject, "cardType", bankCardList.get(i).cardType);

            cardArray.put(cardObject);
        }
        return cardArray.toString();
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    protected void initStatusBarColor() {
        int color = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v2_bg);
        InnerBarUtils.initStatusBarColor(getActivity(), color);
    }

    public void initView(View v) {
        lvBanks = (CardTypeListView) v.findViewById(R.id.lv_banks);

        adapter = new CardBankAdapter(getContext());

        lvBanks.setAdapter(adapter);

        lvBanks.setOverlayView(v);
        // Populates the list only after the adapter is attached.
        updateBankListView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reset first so each creation re-derives the flag from the bundle it finds.
        dataLost = false;
        if (bundle == null && savedInstanceState != null) {
            bundle = savedInstanceState.getBundle(KEY_CHOOSE_BANK_SAVE_DATA);
        }
        if (bundle != null) {
            String bankJson = bundle.getString(KEY_BANK_JSON);
            if (!TextUtils.isEmpty(bankJson)) {
                supportBanks = LogicUtil.json2Array(bankJson, SupportAllBank.class);
            } else {
                dataLost = true;
            }
        } else {
            // Unlike CardBankListFragment, having no bundle at all also counts as lost data.
            dataLost = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.epaysdk_frag_choose_card_bank, null);
        if (dataLost) {
            View ivBack = view.findViewById(R.id.ivBack);
            // Navigates back at once and returns the unpopulated layout, skipping initView.
            back(ivBack);
            return view;
        }
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Re-applies the status bar color each time the fragment becomes visible after being
        // hidden.
        if (!hidden) {
            initStatusBarColor();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_CHOOSE_BANK_SAVE_DATA, getArguments());
    }

    public void updateBankListView() {
        // With no banks the method returns before setting the click listener or the letter index.
        if (supportBanks != null && supportBanks.size() > 0) {
            adapter.setData(supportBanks);
        } else {
            return;
        }

        adapter.setOnItemClickListener(bank -> {
            ChooseCardTypeDialogFragment chooseCardTypeDialogFragment =
                    ChooseCardTypeDialogFragment.newInstance(new ChooseCardTypeDialogFragment.Callback() {
                        @Override
                        public void onExit() {
                            // Calls back with a null view when the card-type dialog reports exit.
                            ChooseCardBankFragment.this.back(null);
                        }
                    }, getSelectedCardTypeJson(bank));
            AddCardDialogActivity.startActivity(getActivity(), chooseCardTypeDialogFragment);
        });
        // The index letters come from the adapter, so they are refreshed only after setData has
        // run.
        lvBanks.updateArrLetters(adapter.getArrLetters());
    }
}
