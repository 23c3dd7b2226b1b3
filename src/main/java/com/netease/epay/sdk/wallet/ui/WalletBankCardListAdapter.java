/*
 * Binds a list of Card objects to bank card rows for an AdapterView. getView inflates a row only
 * when there is none to recycle and keeps the row's child views in a ViewHolder stored as the
 * row's tag. On each call it rebinds the icon, name, type, card tail and status text, and builds a
 * fresh background tinted from the card's style color with only the top corners rounded. Cards
 * whose isCardInfoAndUserInfoFit flag is false are drawn grey, with a half-transparent icon and
 * disabled views.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.wallet.R;

import java.util.ArrayList;

public class WalletBankCardListAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    private ArrayList<Card> cards;
    /**
     * Corner radius for the top of each row background; the constructor overwrites the 12 with
     * UiUtil.dp2px(context, 5).
     */
    private int         roundRec = 12;

    /**
     * Cache of one row's child views, kept as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        public NetLoadImageView bankIcon;
        public TextView  txtBankName;
        public TextView  txtBankNum;
        public TextView  txtBankType;
        public TextView  txtBankStatus;
        public ViewGroup layoutItemBg;
        public ViewGroup itemFoot;

        public View viewPPPP;

        public View viewPPP;

        public View viewPP;

    }

    public WalletBankCardListAdapter(Context context, ArrayList<Card> datas) {
        this.cards = datas;
        this.inflater = LayoutInflater.from(context);
        roundRec = UiUtil.dp2px(context, 5);
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return cards != null ? cards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of an IndexOutOfBoundsException.
        if (cards != null && cards.size() > position) {
            return cards.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Card card = cards.get(position);
        if (card == null) {
            return convertView;
        }
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder built; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.epaysdk_item_wallet_bankcard, null);
            holder = new ViewHolder();
            holder.bankIcon = (NetLoadImageView) convertView.findViewById(R.id.iv_bank_icon);
            holder.txtBankName = (TextView) convertView.findViewById(R.id.tv_bank_name);
            holder.txtBankNum = (TextView) convertView.findViewById(R.id.tv_bank_num);
            holder.txtBankType = ((TextView) convertView.findViewById(R.id.tv_bank_type));
            // Below API level 21 the card type label is switched to an italic monospace face;
            // higher levels keep the layout's typeface.
            if (Build.VERSION.SDK_INT < 21) {
                holder.txtBankType.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            }
            holder.txtBankStatus = ((TextView) convertView.findViewById(R.id.tv_bank_status));
            holder.layoutItemBg = (ViewGroup) convertView.findViewById(R.id.rl_item_bankcard);
            holder.itemFoot = (ViewGroup) convertView.findViewById(R.id.rl_item_bankcard_foot);
            holder.viewPPPP = convertView.findViewById(R.id.tv_bank_pppp);
            holder.viewPPP = convertView.findViewById(R.id.tv_bank_ppp);
            holder.viewPP = convertView.findViewById(R.id.tv_bank_pp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every view below is set on every call, because a recycled row still shows whatever the
        // card it last displayed put there.
        holder.bankIcon.defaultRes(card.getIconDefaultRes()).setImageUrl(card.getIconUrl());

        holder.txtBankName.setText(card.bankName);
        holder.txtBankType.setText(Card.getCardDesFromCardType(card.cardType));
        holder.txtBankNum.setText(card.cardNoTail);


        GradientDrawable shape = new GradientDrawable();
        // Picks the fill color: an empty bankStyleColor falls back to #eb4735, and a value without
        // a leading # gets one, so "1a2b3c" becomes "#1a2b3c". Color.parseColor throws
        // IllegalArgumentException on text it cannot parse.
        String color = TextUtils.isEmpty(card.bankStyleColor) ? "#eb4735" : (card.bankStyleColor.startsWith("#") ? card.bankStyleColor : ("#" + card.bankStyleColor));
        shape.setColor(Color.parseColor(color));

        // A card that fails the fit check replaces the style color with grey and shows the not-fit
        // text. Otherwise a withDraw limit shows the withdrawal-only text, and any other card
        // clears the status so no text from a recycled row remains.
        if (!card.isCardInfoAndUserInfoFit) {
            shape.setColor(Color.parseColor("#FF474A4D"));
            holder.txtBankStatus.setText(R.string.epaysdk_card_not_fit);
        } else if ("withDraw".equals(card.cardLimit)) {
            holder.txtBankStatus.setText(R.string.epaysdk_card_only_withdrawal);
        } else {
            holder.txtBankStatus.setText(null);
        }

        // The fit flag sets the state of the whole row: the icon drops to half opacity and each
        // listed text and container view is disabled when the card does not fit.
        holder.bankIcon.setAlpha(card.isCardInfoAndUserInfoFit ? 1.0f : 0.5f);
        holder.viewPPPP.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.viewPPP.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.viewPP.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.txtBankName.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.txtBankType.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.txtBankStatus.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.txtBankNum.setEnabled(card.isCardInfoAndUserInfoFit);
        holder.itemFoot.setEnabled(card.isCardInfoAndUserInfoFit);
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners are rounded by roundRec and the bottom corners stay square.
        shape.setCornerRadii(new float[]{roundRec, roundRec, roundRec, roundRec, 0, 0, 0, 0});
        // A new GradientDrawable is made on each bind, so rows never share one mutable background.
        holder.layoutItemBg.setBackgroundDrawable(shape);
        return convertView;
    }

    /**
     * Replaces the list reference that getCount, getItem and getView read on their next calls.
     */
    public void setDatas(ArrayList<Card> datas) {
        this.cards = datas;
    }

}
