/*
 * Backs a list of supported banks for adding a card: each row shows icon, name, a maintenance tip
 * or coupon text, and a letter header on the first row of its index group. setData stores one list
 * as both the full list and the displayed list. updateData swaps only the displayed list, for
 * example to show filtered results, and the isFilter flag turns section headers off. Row clicks
 * are passed to the registered OnItemClickListener with the bank shown in that row.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;

import java.util.ArrayList;

public class CardBankAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Rows currently displayed. getCount, getItem and getView read only this list.
     */
    private ArrayList<SupportAllBank> data = null;
    /**
     * Full list from the last setData. It stays unchanged when updateData narrows the displayed
     * rows, so index letters always cover every bank.
     */
    private ArrayList<SupportAllBank> allData = null;
    private OnItemClickListener itemClickListener;
    private boolean isFilter=false;
    /**
     * Header label shown instead of the raw "#" index.
     */
    public static final String FIRSTLETTER="免输卡号添加";

    public CardBankAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Collects distinct raw indexes from the full list in first-seen order, so "#" stays "#" here
     * rather than becoming FIRSTLETTER. For indexes [#, A, A, C] it returns {#, A, C}. Requires
     * setData or getData to have run first so allData is set.
     */
    public String[] getArrLetters() {
        ArrayList<String> letters = new ArrayList<>();
        for (SupportAllBank bankItem : allData) {
            if (!letters.contains(bankItem.index)) {
                letters.add(bankItem.index);
            }
        }
        return letters.toArray(new String[letters.size()]);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Returns the full list, creating an empty one if none exists yet.
     */
    public ArrayList<SupportAllBank> getData() {
        if (allData == null) {
            allData = new ArrayList<>(5);
        }
        return allData;
    }

    @Override
    public Object getItem(int position) {
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scans the displayed rows for the first whose label equals section. It returns 0 when nothing
     * matches. For indexes [#, A, A, B], "A" returns 1. Pass the label, FIRSTLETTER for "#" rows,
     * not the raw index.
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i).equals(section)) {
                return i;
            }
        }
        return 0;
    }

    public String getSectionForPosition(int position) {
        if("#".equals(data.get(position).index)){
            return FIRSTLETTER;
        }else {
            return data.get(position).index;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.epaysdk_item_bank, null);
            LightDarkSupport.setLightOrDarkMode(convertView.getContext(), convertView);
            holder = new ViewHolder();
            holder.bankIcon = convertView.findViewById(R.id.iv_item_cards_icon);
            holder.txtBankName = convertView.findViewById(R.id.tv_item_cards_card_name);
            holder.txtBankDiscount = convertView.findViewById(R.id.tv_item_cards_card_discount);
            holder.txtTip = convertView.findViewById(R.id.tv_item_cards_card_tip);
            holder.ivNext = convertView.findViewById(R.id.iv_item_cards_next);
            holder.divider=convertView.findViewById(R.id.v_divier);
            holder.rlBankHeader=convertView.findViewById(R.id.rl_item_bank_header);
            holder.tvfirstletter=convertView.findViewById(R.id.textView_item_firstletter);
            holder.rlBank=convertView.findViewById(R.id.rl_item_bank_card);
            holder.rlBankContainer=convertView.findViewById(R.id.ll_item_bank_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The displayed list holds SupportAllBank objects, but only the SupportAddBank fields are
        // read here.
        final SupportAddBank bankItem = data.get(position);
        holder.bankIcon.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(bankItem.getIconUrl());
        holder.txtBankName.setText(bankItem.bankName);
        // Every visibility and colour is set in both branches because recycled rows keep whatever
        // the previous bank left.
        if (bankItem.maintain) {// 该银行是否需要维护
            holder.txtBankName.setTextColor(convertView.getResources().getColor(R.color.epaysdk_low_primary));
            holder.bankIcon.setAlpha(0.5f);
            holder.txtBankDiscount.setVisibility(View.GONE);
            holder.ivNext.setVisibility(View.GONE);
            holder.txtTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtBankName.setTextColor(convertView.getResources().getColor(R.color.epaysdk_high_primary));
            holder.bankIcon.setAlpha(1f);
            holder.ivNext.setVisibility(View.VISIBLE);
            holder.txtTip.setVisibility(View.GONE);
            if(bankItem.proposalCoupon!=null&&!TextUtils.isEmpty(bankItem.proposalCoupon.amountDesc)) {
                holder.txtBankDiscount.setVisibility(View.VISIBLE);
                holder.txtBankDiscount.setText(bankItem.proposalCoupon.amountDesc);
            }else {
                holder.txtBankDiscount.setVisibility(View.GONE);
            }
        }

        // A header shows only when this row is the first of its label group. With indexes [A, A,
        // B], rows 0 and 2 get headers. Filtered results never show headers.
        String firstletter=getSectionForPosition(position);
        holder.tvfirstletter.setText(firstletter);
        if(position==getPositionForSection(firstletter)&&!isFilter){
             holder.rlBankHeader.setVisibility(View.VISIBLE);
        }else {
            holder.rlBankHeader.setVisibility(View.GONE);
        }
        // Picks rounded corners by position: a single row is rounded all round, the first row on
        // top, the last row at the bottom, and middle rows get a flat fill.
        if (data.size() == 1) {
            holder.rlBankContainer.setBackground(convertView.getResources().getDrawable(R.drawable.epaysdk_bg_container_white));
        } else {
            if (position == 0) {
                holder.rlBankContainer.setBackground(convertView.getResources().getDrawable(R.drawable.epaysdk_bg_container_white_top));
            } else if (position == data.size() - 1) {
                holder.rlBankContainer.setBackground(convertView.getResources().getDrawable(R.drawable.epaysdk_bg_container_white_bottom));
            } else if (0 < position && position < data.size() - 1) {
                holder.rlBankContainer.setBackgroundColor(convertView.getResources().getColor(R.color.epaysdk_v2_bg));
            }
        }
        // The listener is set again on every bind so a recycled row reports the bank it currently
        // shows.
        holder.rlBank.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(bankItem);
            }
        });
        // No divider under the last row.
        holder.divider.setVisibility(position == data.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }


    public void setData(ArrayList<SupportAllBank> data) {
        // Null becomes an empty list. The displayed and full lists then share this one instance.
        this.data = data == null ? new ArrayList<SupportAllBank>(5) : data;
        this.allData = this.data;
        notifyDataSetChanged();
    }

    /**
     * Replaces only the displayed rows and leaves allData alone. A null list shows zero rows.
     */
    public void updateData(ArrayList<SupportAllBank> data, boolean isFilter) {
        this.data = data;
        this.isFilter = isFilter;
        notifyDataSetChanged();
    }
    public boolean isFilter(){
        return isFilter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(SupportAddBank item);
    }

    public class ViewHolder {
        public NetLoadImageView bankIcon;
        public TextView txtBankName;
        public TextView txtBankDiscount;
        public TextView txtTip;
        public TextView tvfirstletter;
        public ImageView ivNext;
        public View divider;
        public View rlBankHeader;
        public View rlBank;
        public View rlBankContainer;
    }
}
