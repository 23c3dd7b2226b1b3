/*
 * Shows the prepaid card page: a toggle for using prepaid cards, the discount it gives, and the
 * card list from PayData.prepayInfo through PrePayCardAdapter. The toggle is offered only when the
 * info is usable. It flips the static PrepayInfo.selected and calls init to redraw the icon, the
 * discount text and the list, so the rows' enabled states follow the flag. Back dismisses the
 * fragment and asks PayingActivity to show its current pay fragment. A scroll listener shows a
 * divider once the first row has moved up past a margin.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PrepayInfo;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;

public class PrePayCardFragment extends SdkFragment {

    private static final int DP_PIX_DIVIDE_MARGIN = 8;

    private ListView listView;
    private View preChooseFlag;
    private TextView tvPrepayDiscount;
    private BaseAdapter prePayAdapter;
    private FragmentTitleBar fragmentTitleBar;
    private View viewDivide;
    /**
     * The default of 20 is replaced in onCreateView by the pixel value from UiUtil.dp2px for
     * DP_PIX_DIVIDE_MARGIN.
     */
    private int pix_divide_margin = 20;

    /**
     * Redraws all state that depends on selection. Null info uploads the sentry code EP1946_P and
     * leaves the views as they are. When selected, the text shows deductionAmount; otherwise it
     * shows "0.00".
     */
    private void init(PrepayInfo prepayInfo) {
        if(prepayInfo == null){
            ExceptionUtil.uploadSentry("EP1946_P");
            return;
        }
        preChooseFlag.setBackgroundResource(PrepayInfo.selected ? R.drawable.epaysdk_icon_choose : R.drawable.epaysdk_icon_not_choose);
        if (PrepayInfo.selected) {
            tvPrepayDiscount.setText(getString(R.string.epaysdk_momey_discount, prepayInfo.deductionAmount));
        } else {
            tvPrepayDiscount.setText(getString(R.string.epaysdk_momey_discount, "0.00"));
        }
        // The adapter reads PrepayInfo.selected while binding rows, so refreshing it updates which
        // cards are enabled.
        prePayAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_prepay, null);
        listView = (ListView) rootView.findViewById(R.id.lv_prepay);
        fragmentTitleBar = (FragmentTitleBar) rootView.findViewById(R.id.ftb);
        preChooseFlag = rootView.findViewById(R.id.v_prepay_flag);
        tvPrepayDiscount = (TextView) rootView.findViewById(R.id.tv_prepay_discount);
        viewDivide = rootView.findViewById(R.id.v_divier);
        pix_divide_margin = UiUtil.dp2px(getActivity(), DP_PIX_DIVIDE_MARGIN);
        // The icon starts as not chosen; the init call at the end of this method then sets it from
        // the real flag.
        preChooseFlag.setBackgroundResource(R.drawable.epaysdk_icon_not_choose);
        PrepayInfo prepayInfo = PayData.prepayInfo;
        // The toggle gets a listener only when prepay info exists and is usable; otherwise tapping
        // it does nothing.
        if(prepayInfo != null && prepayInfo.isUseable) {
            rootView.findViewById(R.id.ll_prepay_choose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is static and shared with the adapter, so it is flipped before init
                    // redraws.
                    PrepayInfo.selected = !PrepayInfo.selected;
                    init(PayData.prepayInfo);

                    DATrackUtil.trackEvent(PrepayInfo.selected ? "useCardClicked" : "notUseCardClicked", "pay", "payEpayCard", null);
                }
            });
        }
        fragmentTitleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment is dismissed before the activity shows the current pay fragment,
                // which may also reset a forced pay chooser.
                dismissAllowingStateLoss();
                if (getActivity() instanceof PayingActivity) {
                    ((PayingActivity) getActivity()).showCurrentPayFragment();
                }
                DATrackUtil.trackEvent("backButtonClicked", "pay", "payEpayCard", null);
            }
        });
        // Null prepay info gives an empty adapter, and the init call below then reports it through
        // sentry.
        prePayAdapter = new PrePayCardAdapter(getActivity(), prepayInfo != null ? prepayInfo.precardList : null);
        listView.setAdapter(prePayAdapter);
        init(PayData.prepayInfo);
        listView.setOnScrollListener(onScrollListener);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DATrackUtil.trackEvent("enter", "pay", "payEpayCard", null);
    }

    /**
     * Only onScroll acts; scroll state changes are ignored.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView listView, int first, int count, int total) {
            // The check runs only while the first visible position is 0. Once later rows lead, the
            // divider keeps its last state. For example, with a 24 px margin, a top of -30 shows
            // it and -10 hides it.
            if (first == 0) {
                View topItem = listView.getChildAt(0);
                if (topItem != null) {
                    boolean needToVisible = topItem.getTop() <= -pix_divide_margin;
                    visibleDivide(needToVisible);
                }
            }
        }
    };

    /**
     * Visibility is set only when it differs from the current state.
     */
    private void visibleDivide(boolean needToVisible) {
        if (needToVisible) {
            if (viewDivide.getVisibility() != View.VISIBLE)
                viewDivide.setVisibility(View.VISIBLE);
        } else {
            if (viewDivide.getVisibility() != View.GONE)
                viewDivide.setVisibility(View.GONE);
        }
    }
}
