/*
 * First page of the add-card-only flow, showing the bank list and the entry points to the card
 * pages. Its config, read once from the host activity, decides the title text, an optional skip
 * button, whether the scan tip shows, whether the banks are filtered and whether the page jumps
 * straight to the first bank. Choosing a bank leads either to the bank-detail page, when the bank
 * supports gate signing, or to OnlyAddCard1Fragment.
 */
package com.netease.epay.sdk.card.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.OnlyAddCardPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;

public class OnlyAddCardFragment extends AddCardFragment {
    private AddCardConfig config = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }
        // Fills the base fragment's two presenter fields; both are created after the config is
        // read.
        presenter = new OnlyAddCardPresenter(this);
        firstPresenter = new AddCardFirstPresenter(this);
    }

    @Override
    protected boolean cannotShowOrderAmount() {
        // This flow never shows an order amount.
        return true;
    }

    @Override
    protected String getTopGuideContent() {
        // The title from the config replaces the base text whenever a config exists.
        return (config == null) ? super.getTopGuideContent() : config.titleFirstPage;
    }

    @SuppressLint("SetTextI18n")
    private void initNoCardView() {
        ActivityTitleBar titleBar = (ActivityTitleBar) findV(R.id.atb);
        // Only config type 13 shows a title-bar action; it sends the card controller an event for
        // the user leaving the flow, and does nothing if no controller is registered.
        if (config != null && config.type == 13) {
            titleBar.setDoneShow(true);
            TextView rightText = titleBar.getTvDone();
            rightText.setText("暂不添加");
            rightText.setTextColor(getResources().getColor(R.color.epaysdk_v2_text_link));
            rightText.setOnClickListener(v -> {
                AddOrVerifyCardController cardController = (AddOrVerifyCardController) ControllerRouter.getController("card");
                if (cardController != null) {
                    cardController.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
                }
            });
        } else {
            titleBar.setDoneShow(false);
        }
    }

    /**
     * Shows the upgrade tip in the header, hiding it for an empty tip; when the tip contains the
     * highlight, only its first occurrence is styled.
     */
    public void setUpgradeTip(String tip, String highlight) {
        View titleV = getHeaderView();
        if (titleV == null) {
            return;
        }
        TextView textView = titleV.findViewById(R.id.tvUpgradeTip);
        if (!TextUtils.isEmpty(tip)) {
            textView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(highlight) && tip.contains(highlight)) {
                // For tip "abcXYZdef" and highlight "XYZ", start is 3 and end is 6, so characters
                // 3 to 5 get the highlight style.
                int start = tip.indexOf(highlight);
                int end = start + highlight.length();

                SpannableString spannableString = new SpannableString(tip);
                spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.epaysdk_upgrade_highlight), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(spannableString);
            } else {
                textView.setText(tip);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void jumpToBankPage(SupportAddBank singleBank) {
        super.jumpToBankPage(singleBank);
        Context context = getContext();
        if (context instanceof AddCardActivity) {
            // The bank's toString result is passed as the JSON that the detail page reads.
            if (singleBank != null && singleBank.supportGateSign()) {
                OnlyCardBankDetailHelper helper = new OnlyCardBankDetailHelper();
                helper.jumpToCardBankDetail((AddCardActivity) context, singleBank.toString());
            } else {
                ((AddCardActivity) context).setContentFragment(new OnlyAddCard1Fragment());
            }
        }
    }

    @Override
    protected void jumpToRecommendBanks(String json) {
        ((AddCardActivity) getContext()).setContentFragment(OnlyRecommendBankListFragment.getInstance(json));
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Runs after the base view setup so the title bar from R.id.atb already exists.
        initNoCardView();
    }

    @Override
    public void updateScanViewVisible(View scanTipView) {
        // The tip shows only when bank OCR is supported and the saved scan flag is true; config
        // types 5, 6 and 7 hide it in every case.
        int resultVisible = View.GONE;
        if (ControllerRouter.isSupportBankOcr()) {
            Boolean showScanGuide = SharedPreferencesUtil.readBoolean(getContext(), "epaysdk_bankcard_scan_state", false);
            if (showScanGuide) {
                resultVisible = View.VISIBLE;
            }
        }
        if (config.type == 6 ||
                config.type == 7
                || config.type == 5
        ) {
            resultVisible = View.GONE;
        }
        scanTipView.setVisibility(resultVisible);
    }

    @Override
    public boolean bankFilter() {
        // Only config type 12 turns on the bank filter.
        return (config.type == 12);
    }

    @Override
    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> supportAllBanks) {
        // For type 12 with at least one bank, the list is filled first and the page then jumps to
        // the first bank, as if the user had picked it.
        if (config.type == 12 && !supportAllBanks.isEmpty()) {
            lvBanks.updateListData(supportAllBanks, true);
            jumpToBankPage(supportAllBanks.get(0));
        }
    }
}
