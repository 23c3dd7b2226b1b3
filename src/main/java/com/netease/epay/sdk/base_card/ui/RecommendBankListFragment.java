/*
 * Full-screen list of recommended banks. The bank list arrives as a JSON string in the arguments
 * and is parsed once in onCreate into SupportAllBank items. onCreateView hands the list to a
 * CardBankListAdapter whose item clicks go to jumpToBankPage. That method does nothing here, so a
 * subclass must override it to open a bank's page.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;

import java.util.ArrayList;

/**
 * Full-screen list of the banks recommended on the add-card page (their JSON in the arguments);
 * picking one opens its add page (jumpToBankPage, which subclasses complete per flow).
 */
public class RecommendBankListFragment extends FullSdkFragment {
    protected static final String KEY_BANK_JSON = "epay_bundle_recommend_bank_json";
    private ArrayList<SupportAddBank> banks;

    /**
     * Static helper that stores the JSON under KEY_BANK_JSON and returns the same fragment for
     * chaining; it replaces any earlier arguments.
     */
    public static FullSdkFragment setArguments(FullSdkFragment fragment, String bankJson) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_JSON, bankJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key give null, which leads to an empty list.
        String json = getArguments() == null ? null : getArguments().getString(KEY_BANK_JSON);
        // Always a non-null list, so the adapter never receives null.
        banks = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            // Parsed as SupportAllBank so each entry also carries its index letter.
            banks.addAll(LogicUtil.json2Array(json, SupportAllBank.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent; the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.epaysdk_frag_card_bank_list, null);
        ListView lvBanks = v.findViewById(R.id.lv_banks);
        CardBankListAdapter adapter = new CardBankListAdapter(getActivity());
        adapter.setData(banks, false);
        // Clicks are routed to the overridable jumpToBankPage, so subclasses decide where a picked
        // bank leads.
        adapter.setOnItemClickListener(this::jumpToBankPage);
        lvBanks.setAdapter(adapter);
        return v;
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    /**
     * Empty here, so a tap on a bank does nothing unless a subclass overrides this method.
     */
    protected void jumpToBankPage(SupportAddBank bank) {
    }
}
