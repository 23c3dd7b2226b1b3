/*
 * Adapts the prepaid card list to a ListView and inserts one divider row before the first card
 * whose status is not "BIND". The constructor finds that divider position once. getCount, getItem
 * and getItemViewType then shift positions past it by one so they map back onto the data list.
 * Rows use two layouts. A card's root is enabled only when its status is BIND and the shared
 * PrepayInfo.selected flag is true.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.PrePayCard;
import com.netease.epay.sdk.base_pay.model.PrepayInfo;
import com.netease.epay.sdk.pay.R;

import java.util.ArrayList;
import java.util.List;

public class PrePayCardAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_PREPAY = 0;
    private static final int VIEW_TYPE_DIVIDE = 1;

    private List<PrePayCard> data;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Adapter position of the divider row. It stays Integer.MAX_VALUE when every card is BIND or
     * the list is empty, which means there is no divider.
     */
    int divideIndex = Integer.MAX_VALUE;

    /**
     * A null list becomes empty. For statuses [BIND, BIND, X, Y], divideIndex is 2, so the list
     * has 5 rows and row 3 maps to data index 2.
     */
    public PrePayCardAdapter(Context context, List<PrePayCard> data) {
        if (data == null) {
            data = new ArrayList<PrePayCard>();
        }
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        int itemPosition = 0;
        for (PrePayCard card : data) {
            if (!"BIND".equals(card.status)) {
                divideIndex = itemPosition;
                break;
            }
            itemPosition++;
        }
    }

    @Override
    public int getCount() {
        // Adds one row for the divider when one exists.
        if (divideIndex < Integer.MAX_VALUE)
            return data.size() + 1;
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions after the divider step back one to reach the data index. Out-of-range
        // positions return null.
        if (position > divideIndex)
            position--;
        if (data.size() > position) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the adapter position as the id, so divider and card rows all get distinct ids.
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // Two types, so the divider and card rows are recycled separately and a ViewHolder tag is
        // always found on recycled card rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == divideIndex ? VIEW_TYPE_DIVIDE : VIEW_TYPE_PREPAY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_TYPE_DIVIDE) {
            if (convertView == null) {
                // The divider layout has no holder or bound data, so a recycled divider view is
                // returned as is.
                convertView = layoutInflater.inflate(R.layout.epaysdk_view_prepay_divide, null);
            }
            return convertView;
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.epaysdk_pay_item_prepay, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PrePayCard entity = (PrePayCard) getItem(position);
            if (entity == null) {
                return convertView;
            }

            holder.tvTitle.setText(entity.denominationDesc);
            holder.tvMoney.setText(entity.balance);
            holder.tvDeadLine.setText(entity.expireTime);
            boolean selected = false;
            // Only bound cards follow the shared selection flag and show their description. Other
            // cards stay disabled and show unavailableReason.
            if ("BIND".equals(entity.status)) {
                selected = PrepayInfo.selected;
                holder.tvDesc.setText(entity.precardDesc);
            } else {
                holder.tvDesc.setText(entity.unavailableReason);
            }
            holder.rlCardRoot.setEnabled(selected);
            return convertView;
        }
    }


    private class ViewHolder {
        public TextView tvTitle;
        public TextView tvMoney;
        public TextView tvDesc;
        public TextView tvDeadLine;
        public View rlCardRoot;

        public ViewHolder(View convertView) {
            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            tvDeadLine = (TextView) convertView.findViewById(R.id.tvDeadline);
            rlCardRoot = convertView.findViewById(R.id.rlCardRoot);
        }
    }

}
