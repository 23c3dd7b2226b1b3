/*
 * Shows a list of banks parsed from a JSON string in the fragment arguments, and tapping a bank
 * records a tracking event and opens that bank's detail through CardBankDetailHelper. onCreate
 * reads the JSON from the arguments. When there are no arguments, it reads the bundle that
 * onSaveInstanceState stored under KEY_CHOOSE_BANK_SAVE_DATA. An empty JSON string sets dataLost,
 * and onCreateView then backs out without building the list. After layout, a posted task compares
 * measured heights to decide whether the logo is shown fixed at the bottom or appended as a list
 * footer. All tracking goes through trackData, which adds shared attributes and lets subclasses
 * add more through appendAttrs.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.model.SupportAddBank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardBankListFragment extends FullSdkFragment {
    /**
     * Argument key for the bank list JSON; the same string is used by ChooseCardBankFragment.
     */
    protected static final String KEY_BANK_JSON = "epay_bundle_bank_json";
    /**
     * Key under which the whole arguments bundle is saved; onCreate reads it back only when
     * getArguments() returns null.
     */
    protected static final String KEY_CHOOSE_BANK_SAVE_DATA = "epay_bundle_chooseBank_onSaveInstanceState";
    private ArrayList<SupportAddBank> banks = null;
    /**
     * Set in onCreate only when a bundle exists but its JSON string is empty; with no bundle at
     * all it stays false and banks stays null.
     */
    private boolean dataLost = false;

    public static CardBankListFragment getInstance(String bankJson) {
        CardBankListFragment fragment = new CardBankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_JSON, bankJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    /**
     * Must run after layout, because both heights read here are 0 before the views are measured;
     * onCreateView guarantees this by posting the call.
     */
    private void showBottomLogo(final View v, ListView lvBanks) {
        int heightOfContent = lvBanks.getHeight();

        int margin = UiUtil.dp2px(CardBankListFragment.this.getContext(), 44);
        int dimen = UiUtil.dp2px(CardBankListFragment.this.getContext(), 70);
        int heightOfScreen = v.getHeight();
        // The list needs room for a 44dp margin plus 70dp for the logo. At density 3 that is 132 +
        // 210 = 342px: a 1200px list on a 1600px root gives 1542 ≤ 1600, so the fixed logo is
        // shown, while a 1300px list gives 1642 and takes the footer path.
        if (heightOfContent + margin + dimen <= heightOfScreen) {
            // enough room: show the fixed logo at the bottom of the layout
            View logo = findV(R.id.iv_bottom_logo);
            if (logo != null) {
                logo.setVisibility(View.VISIBLE);
            }
        } else {
            // Builds a footer row wrapping the logo image, padded 25dp at the top and centered in
            // full width.
            LinearLayout logoBg = new LinearLayout(getContext());
            ImageView logo = new ImageView(getContext());
            logo.setImageResource(R.drawable.epaysdk_actv_bg_withlogo);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;

            logo.setPadding(0, UiUtil.dp2px(CardBankListFragment.this.getContext(), 25), 0, 0);
            logoBg.addView(logo, lp);
            lvBanks.addFooterView(logoBg);// list fills the screen, append the logo as a footer
        }
    }

    @Override
    protected void back(View v) {
        super.back(v);
        // The back event is tracked after the base class has already handled navigation.
        trackData("topNavigationBar", "back", "click", null);
    }

    @Override
    protected void initStatusBarColor() {
        // Uses the themed "epaysdk_nav_bg" color when one is defined, otherwise the local resource
        // color.
        int color = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v2_pay_bg);
        InnerBarUtils.initStatusBarColor(getActivity(), color);
    }

    protected void jumpToCardBankDetail(String bankJson) {
        CardBankDetailHelper helper = new CardBankDetailHelper();
        // The host activity must be a FragmentLayoutActivity; any other host fails this cast with
        // a ClassCastException.
        helper.jumpToCardBankDetail((FragmentLayoutActivity) getActivity(), bankJson);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded on every onCreate, so a recreated fragment reports "enter" again.
        trackData(null, null, "enter", null);
        Bundle bundle = getArguments();
        // The saved copy is used only when no arguments are present, so fresh arguments always win
        // over saved state.
        if (bundle == null && savedInstanceState != null) {
            bundle = savedInstanceState.getBundle(KEY_CHOOSE_BANK_SAVE_DATA);
        }
        // Reset on each creation so a previous lost-data state does not carry over.
        dataLost = false;
        if (bundle != null) {
            String bankJson = bundle.getString(KEY_BANK_JSON);
            if (!TextUtils.isEmpty(bankJson)) {
                banks = LogicUtil.json2Array(bankJson, SupportAddBank.class);
            } else {
                dataLost = true;
            }
        }
    }

    private CardBankListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.epaysdk_frag_card_bank_list, null);
        // Calls super.back directly rather than the overridden back, so no "back" click is
        // tracked, and returns the inflated layout unpopulated.
        if (dataLost) {
            View ivBack = v.findViewById(R.id.ivBack);
            super.back(ivBack);
            return v;
        }
        final ListView lvBanks = (ListView) v.findViewById(R.id.lv_banks);

        adapter = new CardBankListAdapter(getActivity());

        adapter.setData(banks, false);

        // Each tap tracks the bank name, then passes the bank's toString() output as the bankJson
        // argument for the detail screen.
        adapter.setOnItemClickListener(bank -> {
            Map<String, String> attrs = new HashMap<>();
            attrs.put("bankName", bank.bankName);
            trackData(null, "noCardInputList", "click", attrs);
            jumpToCardBankDetail(bank.toString());
        });

        lvBanks.setAdapter(adapter);

        // Deferred with post so the list and root have real heights when showBottomLogo measures
        // them.
        lvBanks.post(() -> {
            CardBankListFragment.this.showBottomLogo(v, lvBanks);

            updateViews(getView());
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the arguments bundle itself so onCreate can recover the bank JSON when arguments
        // are unavailable.
        outState.putBundle(KEY_CHOOSE_BANK_SAVE_DATA, getArguments());
    }

    /**
     * A null attrs map is replaced by a new one; a non-null map passed in is modified in place
     * with the extra keys.
     */
    public void trackData(String section, String element, String event, Map<String, String> attrs) {
        if (attrs == null) {
            attrs = new HashMap<>();
        }

        attrs.put("isRealName", String.valueOf(BaseData.isRealName()));
        attrs.put("epayBizType", CoreData.biz.getBindCardEpayBizType());

        // Runs after the base keys are put, so a subclass can overwrite isRealName or epayBizType.
        appendAttrs(attrs);

        EpayDaTrackUtil.trackEvent("cardBind", "noCardInputList",
                section, element, event, attrs);
    }

    /**
     * Empty hook for subclasses to add tracking attributes.
     */
    protected void appendAttrs(Map<String, String> attrMap) {
    }
}
