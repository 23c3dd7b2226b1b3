/*
 * Shows the user's bank cards plus an add-new-card row so one can be picked for password-recovery
 * verification. newInstance puts the card list (only when it is non-empty) and an SMS-verified
 * flag into the arguments. onCreate reads the AddCardConfig from the host activity, and initViews
 * builds the page from it, showing at most five cards at first with a footer that expands the
 * rest. The adapter's lastChecked and the add-card check icon hold the selection between them, and
 * the next button opens ForgetPwdValidateFragment for the chosen card or falls back when none is
 * chosen. Entry, back and clicks are reported through trackData with the real-name flag attached.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.adapter.CardListAdapter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:首页选择要找回密码的银行卡
 **/
public class ForgetPwdHomeFragment extends FullSdkFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Argument key for the parcelable card list; it is absent when newInstance received a null or
     * empty list.
     */
    public static final String KEY_BUNDLE_CARDS = "cards_list";
    private View viewAddcard;
    ListView lvCardList;
    private CardListAdapter adapter;
    private ImageView viewAddCardCheck;
    private TextView tvGuide;
    private TextView tvAddCardItemTip;
    private View footerView;
    /**
     * Cards after the fifth, held as a subList view of the argument list until the footer is
     * tapped.
     */
    private List<Card> remainingCards;
    /**
     * Null when the host activity does not implement ICardConfigMade; initViews then binds no
     * views.
     */
    private AddCardConfig config;

    @Override
    protected void back(View v) {
        super.back(v);
        // The back event is tracked after the default back handling has run.
        trackData(null, "back", "click", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_forgetpwdhome_next_c) {
            Card card = null;
            if (adapter != null) {
                // A null card, which happens when there is no adapter or getItem returns nothing
                // for lastChecked, takes the no-card branch below.
                card = (Card) adapter.getItem(adapter.lastChecked);
            }
            if (card != null) {
                boolean isCreditCard = "credit".equals(card.cardType);
                boolean isSmsVerified = getArguments().getBoolean("isSmsVerified", false);
                addNextFragment2Activity(ForgetPwdValidateFragment.newInstance(card.bankId, card.getBankQuickPayId(), isCreditCard,
                        adapter.getCardInfoDesp(card), card.bankAccountName, isSmsVerified));
            } else {
                // With no card chosen, a ValidateCardActivity host moves to its no-card flow. Any
                // other host shows an error toast and uploads code EP0409 to Sentry.
                if (getActivity() instanceof ValidateCardActivity) {
                    ((ValidateCardActivity)getActivity()).gotoForgetPwdHasNoCard();
                } else {
                    ToastUtil.show(getActivity(), "银行卡列表信息异常");
                    ExceptionUtil.uploadSentry("EP0409");
                }
            }
        } else if (v == viewAddcard) {
            if (adapter != null) {
                // Choosing add-card clears the list selection to -1 and checks the add-card icon,
                // so only one of the two choices is marked; onItemClick does the reverse.
                adapter.lastChecked = -1;
                adapter.notifyDataSetChanged();
            }
            viewAddCardCheck.setImageResource(R.drawable.epaysdk_icon_choose);
            trackData(null, "addCard", "click", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackData(null, null, "enter", null);

        FragmentActivity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade)activity).getConfig();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        return inflater.inflate(R.layout.epaysdk_actv_forget_pwd_home, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is redrawn only when the selection actually changes.
        if (adapter.lastChecked != position) {
            adapter.lastChecked = position;
            adapter.notifyDataSetChanged();
        }
        viewAddCardCheck.setImageResource(R.drawable.epaysdk_icon_not_choose);
        Card card = (Card) adapter.getItem(position);
        Map<String, String> param = null;
        // Card attributes go into the tracking map only when the adapter returns a card at this
        // position; otherwise the event is sent without them.
        if (card != null) {
            param = new HashMap<>();
            param.put("bankId", card.bankId);
            param.put("cardType", card.cardType);
            param.put("bankName", card.bankName);
        }
        trackData(null, "bindCardList", "click", param);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        // All view setup depends on config; without it no view is found and no listener is set.
        if (config == null) return;
        viewAddcard = findV(R.id.rl_addnew_card);
        viewAddcard.setOnClickListener(this);
        viewAddCardCheck = (ImageView) findV(R.id.iv_addcard_checked);
        tvAddCardItemTip = (TextView) findV(R.id.tv_addcard_tips);
        tvAddCardItemTip.setText(config.tipsFirstVerifyHomeAddCard);

        ActivityTitleBar atb = rootView.findViewById(R.id.atb);
        atb.setTitle(config.titleFirstPage);
        setVerifyChangeVisible(atb);

        tvGuide = (TextView) findV(R.id.tv_forgetpwdhome_top_guide_x);
        tvGuide.setText(config.tipsFirstPage);
        lvCardList = (ListView) findV(R.id.lv_forgetpwdhome_card_list);
        lvCardList.setOnItemClickListener(this);
        Button btnNext = (Button) findV(R.id.btn_forgetpwdhome_next_c);
        btnNext.setOnClickListener(this);
        initCardList();
    }

    private void initCardList() {
        // Missing arguments leave the list without an adapter.
        if (getArguments() == null) {
            return;
        }
        List<Card> cardList = getArguments().getParcelableArrayList(KEY_BUNDLE_CARDS);
        // A missing list means newInstance got no cards. The guide, list and divider are hidden,
        // and the add-card row is shown as selected.
        if (cardList == null) {
            tvGuide.setVisibility(View.GONE);
            lvCardList.setVisibility(View.GONE);
            findV(R.id.middle_divider).setVisibility(View.GONE);
            viewAddCardCheck.setImageResource(R.drawable.epaysdk_icon_choose);
        } else {
            int size = cardList.size();
            // With more than five cards the adapter starts with the first five, and a footer row
            // is added. For example, with 8 cards, indexes 0–4 are shown and 5–7 are kept in
            // remainingCards.
            if (size > 5) { //超过5张卡，显示更多（最后一项）按钮
                remainingCards = cardList.subList(5, size);
                adapter = new CardListAdapter(getActivity(), cardList.subList(0, 5), true);
                lvCardList.setAdapter(adapter);

                footerView = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_item_bank_card_footer, null);
                ImageView ivExpand = footerView.findViewById(R.id.iv_expand);
                LightDarkSupport.handleSuffixTint(ivExpand, ContextCompat.getColor(getContext(), R.color.epaysdk_v2_low_primary));
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the footer appends the rest and removes the footer. After 160 ms
                        // it scrolls by (size - 6) × 51 dp over 1500 ms; with 8 cards that is 2 ×
                        // 51 = 102 dp.
                        adapter.addData(remainingCards, false);
                        lvCardList.removeFooterView(footerView);
                        lvCardList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvCardList.smoothScrollBy(UiUtil.dp2px(getContext(), (size - 6) * 51), 1500);
                            }
                        }, 160);
                    }
                });
                lvCardList.addFooterView(footerView);
            } else {
                // Five or fewer cards are all shown, with no footer.
                adapter = new CardListAdapter(getActivity(), cardList, false);
                lvCardList.setAdapter(adapter);
            }
        }
    }

    public static ForgetPwdHomeFragment newInstance(ArrayList<Card> cardList, boolean isSmsVerified) {
        Bundle args = new Bundle();
        // A null or empty list is left out of the bundle, and initCardList then shows the no-card
        // layout.
        if (cardList != null && !cardList.isEmpty()) {
            args.putParcelableArrayList(ForgetPwdHomeFragment.KEY_BUNDLE_CARDS, cardList);
        }

        args.putBoolean("isSmsVerified", isSmsVerified);

        ForgetPwdHomeFragment forgetFgt = new ForgetPwdHomeFragment();
        forgetFgt.setArguments(args);
        return forgetFgt;
    }

    /**
     * 初始化【更换验证方式】按钮，仅在控制器支持更换验证方式时显示
     */
    private void setVerifyChangeVisible(ActivityTitleBar atb) {
        if (atb == null) return;
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null && controller.isSupportChangeWay) {
            atb.setDoneShow(true);
            atb.setDoneText("更换验证方式");
            atb.setDoneTextColor(getActivity(), R.color.epaysdk_v2_text_link);
            atb.setDoneTextSize(1, 12);
            // Tapping the button sends event "FC2603" to the controller captured here.
            atb.setDoneListener(v -> controller.deal(new BaseEvent("FC2603", "更换验证方式", getActivity())));
        }
    }

    public void trackData(String type, String action, String eventCode, Map<String, String> extra) {
        // A null map is replaced by a new one; a map passed in by the caller gets the isRealName
        // entry added in place.
        extra = extra == null ? new HashMap<String, String>() : extra;
        extra.put("isRealName", String.valueOf(BaseData.isRealName()));
        // Every event is reported under the "payPasswordFind" and "cardInfoVerify" keys, with the
        // given type, action and event code.
        EpayDaTrackUtil.trackEvent("payPasswordFind", "cardInfoVerify", type, action, eventCode, extra);
    }
}
