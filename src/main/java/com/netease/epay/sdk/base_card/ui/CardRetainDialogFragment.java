/*
 * Full-screen dialog that lists retention options parsed from a JSON argument, with two buttons
 * below them. Each choice reports to a static Callback, then closes the dialog and finishes the
 * host activity. newInstance stores the callback in a static field shared by all instances, so the
 * latest call wins, and closing clears it. Options are dispatched by their way value: "ADD_CARD"
 * calls onOneKeyBind, "USE_COUPON" calls onAddCard, and "QUERY_CARD" calls onQueryCard. Any other
 * value only closes the dialog. Tracking events go to the "addCard" page with the order id,
 * real-name flag and business type attached.
 */
package com.netease.epay.sdk.base_card.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户是否要绑卡/继续绑卡/使用优惠券
 */
public class CardRetainDialogFragment extends SdkFragment implements IFullScreenDialogFragment, View.OnClickListener {
    /**
     * Static, so it lives outside the fragment's saved state: it is set only by newInstance and
     * nulled in onDialogBackPressed, and every use is null-checked.
     */
    private static Callback callback;
    private static final String KEY_RETENTION_INFOS = "retentionInfos";
    /**
     * Parsed afresh from the arguments each time onCreateView runs.
     */
    private ArrayList<QueryRetentionInfos.RetentionInfo> retentionInfos;


    /**
     * Inflates one clickable row per retention entry and appends it to the content container.
     */
    private void addRetentionInfoView(LinearLayout parent, QueryRetentionInfos.RetentionInfo retainInfo) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.epaysdk_item_card_retain, null);
        TextView title = contentView.findViewById(R.id.tv_item_card_retain_title);
        TextView content = contentView.findViewById(R.id.tv_item_card_retain_content);
        TextView action = contentView.findViewById(R.id.tv_item_card_retain_action);
        // The title is parsed as HTML only when couponDesc is non-empty; otherwise any markup in
        // it is shown as literal text.
        if (!TextUtils.isEmpty(retainInfo.couponDesc)) {
            title.setText(Html.fromHtml(retainInfo.getTitle()));
        } else {
            title.setText(retainInfo.getTitle());
        }
        content.setText(retainInfo.content);
        action.setText(retainInfo.getWayContent());
        contentView.setOnClickListener(v -> {
            if (callback != null) {
                if ("ADD_CARD".equals(retainInfo.way)) {
                    trackData("cancelPop", "cardNoForget", "click", null);
                    callback.onOneKeyBind();
                } else if ("USE_COUPON".equals(retainInfo.way)) {
                    trackData("cancelPop", "cardCouponUse", "click", null);
                    callback.onAddCard();
                } else if ("QUERY_CARD".equals(retainInfo.way)) {
                    trackData("cancelPop", "cardNoSelect", "click", null);
                    callback.onQueryCard();
                }
            }
            // Runs whether or not a callback exists or the way matched, so every row tap closes
            // the dialog.
            onDialogBackPressed();
        });
        parent.addView(contentView);
    }

    /**
     * Both buttons are styled with runtime drawables with 8dp corners: the right one filled, the
     * left one transparent with a 1px stroke.
     */
    private void initBottomView(View view) {
        Button btRight = view.findViewById(R.id.btn_right);
        btRight.setOnClickListener(this);
        GradientDrawable drBtnBg = new GradientDrawable();
        drBtnBg.setColor(getResources().getColor(R.color.epaysdk_v2_button_bg));
        drBtnBg.setCornerRadius(UiUtil.dp2px(getContext(), 8));
        btRight.setBackground(drBtnBg);

        Button btLeft = view.findViewById(R.id.btn_left);
        btLeft.setOnClickListener(this);
        GradientDrawable drBtnBgBorder = new GradientDrawable();
        drBtnBgBorder.setStroke(1, getResources().getColor(R.color.epaysdk_v2_low_secondary));
        drBtnBgBorder.setColor(Color.TRANSPARENT);
        drBtnBgBorder.setCornerRadius(UiUtil.dp2px(getContext(), 8));
        btLeft.setBackground(drBtnBgBorder);
    }

    private void initRetentionInfo(View v) {
        // With no entries the content area stays empty, but the buttons still work.
        if (retentionInfos == null || retentionInfos.isEmpty()) {
            return;
        }
        LinearLayout ll = v.findViewById(R.id.ll_content);
        for (QueryRetentionInfos.RetentionInfo retainInfo : retentionInfos) {
            addRetentionInfoView(ll, retainInfo);
        }
    }

    public static CardRetainDialogFragment newInstance(Callback callback, String retentionInfos) {
        // Assigned before the instance exists, so creating a second dialog replaces the first
        // one's callback.
        CardRetainDialogFragment.callback = callback;
        CardRetainDialogFragment cardRetainDialogFragment = new CardRetainDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RETENTION_INFOS, retentionInfos);
        cardRetainDialogFragment.setArguments(bundle);
        return cardRetainDialogFragment;
    }

    @Override
    public void onClick(View view) {
        // Only the left button calls onExit, before its quit event is tracked; any other
        // registered click (the right button) only tracks "continue".
        if (view.getId() == R.id.btn_left) {
            if (callback != null) {
                callback.onExit();
            }
            trackData("cancelPop", "quitButton", "click", null);
        } else {
            trackData("cancelPop", "continueButton", "click", null);
        }
        // Both buttons end by closing the dialog and finishing the host activity.
        onDialogBackPressed();
    }

    @Override
    public boolean onDialogBackPressed() {
        dismissAllowingStateLoss();
        // Finishing the host activity means closing the dialog also ends the screen that showed
        // it.
        getActivity().finish();
        // Cleared so the static field does not keep the listener after closing; a later dialog
        // must set it again through newInstance.
        callback = null;
        return true;
    }

    /**
     * Like the list fragment's version, this fills a new map or modifies the caller's map, and
     * also adds the current order id as bizNo.
     */
    public void trackData(String section, String element, String event, Map<String, String> attrs) {
        if (attrs == null) {
            attrs = new HashMap<>();
        }
        attrs.put("bizNo", BaseData.getBus().orderId);
        attrs.put("isRealName", String.valueOf(BaseData.isRealName()));
        attrs.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "addCard",
                section, element, event, attrs);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String retailInfoStr = arguments.getString(KEY_RETENTION_INFOS);
            // An empty or missing string leaves retentionInfos unchanged, so initRetentionInfo
            // adds no rows.
            if (!TextUtils.isEmpty(retailInfoStr)) {
                retentionInfos = LogicUtil.json2Array(retailInfoStr, QueryRetentionInfos.RetentionInfo.class);
            }
        }
        View layoutContent = inflater.inflate(R.layout.epaysdk_frag_card_retain, null);
        initBottomView(layoutContent);
        initRetentionInfo(layoutContent);

        // The inflated content is wrapped in MockDialogFragmentLayout, which is what makes it
        // appear as a dialog inside a fragment.
        MockDialogFragmentLayout fragmentLayout = new MockDialogFragmentLayout(getContext(), layoutContent);
        return fragmentLayout;
    }

    /**
     * Receiver for the user's choice; which method fires depends on the way value, as mapped in
     * addRetentionInfoView.
     */
    public interface Callback {
        void onAddCard();

        void onOneKeyBind();

        void onQueryCard();

        void onExit();
    }
}
