/*
 * Full-screen picker for the installment coupons in PayData.installmentInfo.couponInfos, with a
 * "no discount" header row above them. The header icon's selected state and the coupons' isMark
 * flags together hold the choice. Picking a different coupon marks only that index. Picking the
 * header while a coupon is marked clears every mark. Either path dismisses the picker and asks
 * PayingActivity to show its current pay fragment. UnionDiscountAdapter draws the rows and calls
 * back into onDiscountSelected and the item listener.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.pay.R;

public class UnionDiscountFragment extends SdkFragment implements IFullScreenFragment {

    private ImageView ivChoose;
    /**
     * Index of the first marked coupon when the view was built, -1 when none; passed to the
     * adapter as its marked position.
     */
    private int selectedDiscountPos;
    private View noDiscountLayout;
    private UnionDiscountAdapter adapter;

    /**
     * The header reuses the coupon row layout, but only its choose icon is bound. The icon's
     * selected flag doubles as the header's state and is read by its click handler.
     */
    private void initDiscountLayout(LayoutInflater inflater) {
        noDiscountLayout = inflater.inflate(R.layout.epaysdk_union_discount_item, null);
        ivChoose = (ImageView) noDiscountLayout.findViewById(R.id.ivChoose);
        //lookForSelectedDiscountIndex()==-1，代表当前未选择任何优惠
        selectedDiscountPos = lookForSelectedDiscountIndex();
        ivChoose.setImageResource(selectedDiscountPos == -1 ? R.drawable.epaysdk_icon_choose : R.drawable.epaysdk_icon_not_choose);
        ivChoose.setSelected(selectedDiscountPos == -1);
        noDiscountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an already selected header does nothing.
                if (!ivChoose.isSelected()) {
                    ivChoose.setImageResource(R.drawable.epaysdk_icon_choose);
                    ivChoose.setSelected(true);
                    adapter.notifyNothingSelected();
                }
            }
        });
    }

    /**
     * Returns the first marked index, or -1 when the info or list is absent or nothing is marked.
     */
    private int lookForSelectedDiscountIndex() {
        if (PayData.installmentInfo != null && PayData.installmentInfo.couponInfos != null) {
            for (int i = 0; i < PayData.installmentInfo.couponInfos.size(); i++) {
                if (PayData.installmentInfo.couponInfos.get(i).isMark) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The adapter calls this on every coupon tap, before its listener, so the header shows as
     * unchosen.
     */
    public void onDiscountSelected() {
        ivChoose.setImageResource(R.drawable.epaysdk_icon_not_choose);
        ivChoose.setSelected(false);
    }

    /**
     * Marks exactly one index. Example: with 3 coupons, pos 1 gives false, true, false; pos -1
     * clears all.
     */
    public void setDiscountData(int pos) {
        if (PayData.installmentInfo != null && PayData.installmentInfo.couponInfos != null) {
            for (int i = 0; i < PayData.installmentInfo.couponInfos.size(); i++) {
                PayData.installmentInfo.couponInfos.get(i).isMark = i == pos;
            }
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_union_discount, null);
        // Must run before the adapter is built, because it sets selectedDiscountPos for setData
        // and creates the header added below.
        initDiscountLayout(inflater);

        FragmentTitleBar fragTitleBar = (FragmentTitleBar) view.findViewById(R.id.ftb);
        ListView lvDiscount = (ListView) view.findViewById(R.id.lvDiscount);
        adapter = new UnionDiscountAdapter(this);
        adapter.setData(PayData.installmentInfo.couponInfos, selectedDiscountPos);
        adapter.setOnItemClickListener(new UnionDiscountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The marks are written before dismissing, so they are already updated when
                // showCurrentPayFragment runs.
                setDiscountData(pos);
                dismissAllowingStateLoss();
                if (getActivity() instanceof PayingActivity) {
                    ((PayingActivity) getActivity()).showCurrentPayFragment();
                }
            }
        });

        // Added before setAdapter, which older ListView versions require; the adapter's positions
        // exclude this header.
        lvDiscount.addHeaderView(noDiscountLayout, null, true);
        lvDiscount.setAdapter(adapter);
        // Back dismisses without changing any coupon marks.
        fragTitleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (getActivity() instanceof PayingActivity) {
                    ((PayingActivity) getActivity()).showCurrentPayFragment();
                }
            }
        });
        // update the views once the list has been laid out
        lvDiscount.post(new Runnable() {
            @Override
            public void run() {
                updateViews(getView());
            }
        });

        return new MockDialogFragmentLayout(getActivity(), view);
    }

}
