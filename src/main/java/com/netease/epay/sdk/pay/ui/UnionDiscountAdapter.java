/*
 * Backs the coupon list in UnionDiscountFragment: each row shows a coupon name and a chosen or
 * not-chosen icon taken from its isMark flag. A tap first tells the fragment to unmark its
 * no-discount header. The OnItemClickListener is then called only when the row differs from
 * markedPosition. notifyNothingSelected unmarks the marked coupon and reports -1 to the same
 * listener. setData supplies the list and the initial marked index.
 */
package com.netease.epay.sdk.pay.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.pay.R;

import java.util.ArrayList;
import java.util.List;

public class UnionDiscountAdapter extends BaseAdapter {

    private List<InstallmentInfo.CouponInfo> data = null;
    /**
     * Index given to setData, -1 for none. Taps never change it; only notifyNothingSelected resets
     * it to -1.
     */
    int markedPosition = -1;
    private OnItemClickListener itemClickListener;
    private UnionDiscountFragment fragment;

    public interface OnItemClickListener{
        void onItemClick(int pos);
    }

    public UnionDiscountAdapter(UnionDiscountFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Zero until setData is called, so the list asks for no rows before then.
        return data == null ? 0 : data.size();
    }

    @Override
    public InstallmentInfo.CouponInfo getItem(int position) {
        // A position at or past the end yields null rather than an exception.
        if (data != null && data.size() > position) {
            return data.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows carry their ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.epaysdk_union_discount_item, null);
            holder = new ViewHolder();
            holder.llContent = (LinearLayout) convertView.findViewById(R.id.llContent);
            holder.tvDiscountName = ((TextView) convertView.findViewById(R.id.tvDiscountName));
            holder.ivChoose = (ImageView) convertView.findViewById(R.id.ivChoose);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InstallmentInfo.CouponInfo couponInfo = data.get(position);
        // The icon follows each coupon's isMark flag, not markedPosition.
        holder.ivChoose.setBackgroundResource(couponInfo.isMark ? R.drawable.epaysdk_icon_choose : R.drawable.epaysdk_icon_not_choose);

        holder.tvDiscountName.setText(couponInfo.discountName);
        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with markedPosition 1, tapping row 1 only clears the header and
                // refreshes; tapping row 2 also calls onItemClick(2).
                fragment.onDiscountSelected();
                if (markedPosition != position)
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position);
                notifyDataSetChanged();
            }
        });
        // Only the last row hides its divider.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Does nothing when no coupon was marked. Otherwise it unmarks that entry in the list held
     * here, resets the index and reports -1.
     */
    public void notifyNothingSelected() {
        if (markedPosition != -1) {
            data.get(markedPosition).isMark = false;
            markedPosition = -1;
            if (itemClickListener != null)
                itemClickListener.onItemClick(-1);
        }
    }

    public void setData(List<InstallmentInfo.CouponInfo> data, int markedPosition) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        this.data = data == null ? new ArrayList<InstallmentInfo.CouponInfo>() : data;
        this.markedPosition = markedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private static class ViewHolder {
        public LinearLayout llContent;
        public TextView tvDiscountName;
        public ImageView ivChoose;
        public View divider;
    }
}
