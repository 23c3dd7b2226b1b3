/*
 * Builds one text line for each marked item in PayData.deduction when the view is created, in a
 * fixed order: red papers, then vouchers, then promotions. The data is read only at that point, so
 * a later change to PayData.deduction appears only after the fragment is recreated. The view is
 * wrapped in MockDialogFragmentLayout to show as a full-screen dialog.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Promotion;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.Deduction;
import com.netease.epay.sdk.pay.R;

/**
 * The discounts the order takes: each marked red paper, voucher and promotion with its amount.
 */
public class DiscountDetailFragment extends SdkFragment implements IFullScreenDialogFragment {

    public static DiscountDetailFragment getInstance() {
        return new DiscountDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout params are not applied.
        View v = inflater.inflate(R.layout.epaysdk_frag_discount_detail, null);
        FragmentTitleBar ftb = v.findViewById(R.id.ftb);
        ftb.setTitle("优惠明细");
        // Back and close do the same thing. dismissAllowingStateLoss lets the tap work even after
        // the activity's state has been saved.
        ftb.setBackListener(view -> dismissAllowingStateLoss());
        ftb.setCloseListener(view -> dismissAllowingStateLoss());
        LinearLayout content = v.findViewById(R.id.ll_content);
        Deduction d = PayData.deduction;
        // With no deduction the list stays empty and only the title shows.
        if (d != null) {
            // Each list can be missing on its own; a missing info object or list is skipped.
            if (d.hongbaoInfo != null && d.hongbaoInfo.hongbaos != null) {
                for (Deduction.Hongbao h : d.hongbaoInfo.hongbaos) {
                    // Unmarked items are left out.
                    if (h.isMark) {
                        addLine(content, "红包", h.amount);
                    }
                }
            }
            if (d.voucherInfo != null && d.voucherInfo.vouchers != null) {
                for (Deduction.Voucher voucher : d.voucherInfo.vouchers) {
                    if (voucher.isMark) {
                        addLine(content, "代金券", voucher.amount);
                    }
                }
            }
            if (d.promotionInfo != null && d.promotionInfo.promotions != null) {
                for (Promotion p : d.promotionInfo.promotions) {
                    // Promotions supply their own name, while red papers and vouchers use fixed
                    // labels.
                    if (p.isMark) {
                        addLine(content, p.promotionName, p.promotionAmount);
                    }
                }
            }
        }
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    private void addLine(LinearLayout content, String name, String amount) {
        TextView line = new TextView(getContext());
        // The amount is shown exactly as given, with no formatting; for example, "5.00" appears as
        // "红包  -¥5.00", and a null amount appears as "null".
        line.setText(name + "  -¥" + amount);
        content.addView(line);
    }
}
