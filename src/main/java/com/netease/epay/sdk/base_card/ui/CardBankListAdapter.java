/*
 * Binds a list of SupportAddBank entries to bank rows, reusing row views through a ViewHolder kept
 * as the view tag. Each row is drawn by the static updateCardBankItem, which greys out banks under
 * maintenance and shows coupon text for the rest. Taps reach OnItemClickListener only for banks
 * not under maintenance. The last row swaps the inner divider for a footer divider whose
 * visibility is set through setData.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 添加银行卡_银行列表item
 */
public class CardBankListAdapter extends BaseAdapter {

    private List<SupportAddBank> data = null;
    private LayoutInflater layoutInflater;
    /**
     * Affects only the footer divider of the last row.
     */
    private boolean needBottomDivider = true; //处理：不显示最后一条分割线
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public CardBankListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Static, so any view holding the same ViewHolder fields can be drawn this way. Both branches
     * reset every property they touch because rows are recycled: a maintained bank's grey text and
     * 0.5 alpha must be undone when the view is reused for an active bank.
     */
    public static void updateCardBankItem(View view, ViewHolder viewHolder, SupportAddBank supportAddBank) {
        viewHolder.bankIcon.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(supportAddBank.getIconUrl());
        viewHolder.txtBankName.setText(supportAddBank.bankName);

        if (supportAddBank.maintain) {
            //银行名称、银行icon置灰，无尾标，显示维护提示
            viewHolder.txtBankName.setTextColor(view.getResources().getColor(R.color.epaysdk_low_primary));
            viewHolder.bankIcon.setAlpha(0.5f);
            viewHolder.txtBankDiscount.setVisibility(View.GONE);
            viewHolder.ivNext.setVisibility(View.GONE);
            viewHolder.txtTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtBankName.setTextColor(view.getResources().getColor(R.color.epaysdk_high_primary));
            viewHolder.bankIcon.setAlpha(1f);
            viewHolder.ivNext.setVisibility(View.VISIBLE);
            viewHolder.txtTip.setVisibility(View.GONE);

            // The discount shows only for a non-empty coupon description, and maintained banks
            // never show it.
            if (supportAddBank.proposalCoupon != null && !TextUtils.isEmpty(supportAddBank.proposalCoupon.amountDesc)) {
                viewHolder.txtBankDiscount.setVisibility(View.VISIBLE);
                viewHolder.txtBankDiscount.setText(supportAddBank.proposalCoupon.amountDesc);
            } else {
                viewHolder.txtBankDiscount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public SupportAddBank getItem(int pos) {
        // Positions at or past the end return null instead of throwing.
        if (data != null && data.size() > pos)
            return data.get(pos);
        return null;
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new row is inflated once, themed for light or dark mode, and its child views are
        // cached in a ViewHolder on the tag. A recycled row only reads the tag.
        if (null == view) {
            view = layoutInflater.inflate(R.layout.epaysdk_item_bank_card_one_click, null);
            LightDarkSupport.setLightOrDarkMode(view.getContext(), view);//处理夜间模式适配

            viewHolder = new ViewHolder();
            viewHolder.bankIcon = view.findViewById(R.id.iv_item_cards_icon);
            viewHolder.txtBankName = view.findViewById(R.id.tv_item_cards_card_name);
            viewHolder.txtBankDiscount = view.findViewById(R.id.tv_item_cards_card_discount);
            viewHolder.txtTip = view.findViewById(R.id.tv_item_cards_card_tip);
            viewHolder.ivNext = view.findViewById(R.id.iv_item_cards_next);
            viewHolder.divider = view.findViewById(R.id.v_divier);
            viewHolder.dividerFooter = view.findViewById(R.id.v_divier_footer);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // getView is asked only for positions below getCount, so data is non-null here.
        final SupportAddBank obj = data.get(pos);

        updateCardBankItem(view, viewHolder, obj);

        // The listener is replaced on every bind, so a recycled view reports the bank it now shows
        // and not the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!obj.maintain) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(obj);
                }
            }
        });

        // With three banks, rows 0 and 1 show the inner divider. Row 2 hides it and shows the
        // footer only when needBottomDivider is true.
        if (pos == getCount() - 1) {
            viewHolder.dividerFooter.setVisibility(needBottomDivider ? View.VISIBLE : View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.dividerFooter.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * A null list becomes empty, so getCount returns 0. The adapter does not call
     * notifyDataSetChanged itself.
     */
    public void setData(List<SupportAddBank> banks, boolean needBottomDivider) {
        data = (banks == null) ? new ArrayList<>() : banks;
        this.needBottomDivider = needBottomDivider;
    }

    public static class ViewHolder {
        public NetLoadImageView bankIcon; //银行卡icon
        public TextView txtBankName;//银行名称
        public TextView txtBankDiscount;//银行优惠
        public TextView txtTip;// 维护提示
        public ImageView ivNext;
        public View divider;
        public View dividerFooter;
    }

    public interface OnItemClickListener {
        void onItemClick(SupportAddBank data);
    }
}
