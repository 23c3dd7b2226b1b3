/*
 * List adapter that shows every card in Card's static list, where each row position is the card
 * index passed to the Card lookups. Rows are recycled through a ViewHolder kept in the view tag.
 * Each bind reads the card's description, whether it is usable and a subtitle. The subtitle
 * depends on CoreData.biz.type() and on whether the card is usable. Unusable cards get a hidden
 * check mark, disabled title text and a dimmed icon.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.wallet.R;

public class WalletChooserAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    class ViewHolder {
        public NetLoadImageView ivIcon;
        public TextView tvPayCard, tvDesc;
        public ImageView ivChecked;
    }

    public WalletChooserAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // Read from Card on every call, so notifyDataSetChanged picks up changes to the shared
        // card list.
        return Card.cardsLength();
    }

    @Override
    public Object getItem(int position) {
        return Card.getSelectedCard(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the card list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // A new row is inflated and themed only when nothing can be recycled; a recycled row
        // brings its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.epaysdk_item_paymensts, null);
            LightDarkSupport.setLightOrDarkMode(view.getContext(), view);
            holder.tvPayCard = view.findViewById(R.id.tvPayMethodCardTitle);
            holder.tvDesc = view.findViewById(R.id.tvPayMethodCardMsg);
            holder.ivChecked = view.findViewById(R.id.iv_paymentitem_checked);
            holder.ivIcon = view.findViewById(R.id.ivIcon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        String text = Card.getBankCardDesp(Card.getSelectedCard(position));
        boolean enabled = Card.isSelectedCardUsable(position);

        String cardMessage ;
        // For biz type 2, a usable card shows its limit text; for other types it shows its
        // finish-time text. An unusable card always shows its own message instead.
        if (CoreData.biz.type() == 2) {
            if (enabled) {
                cardMessage = Card.getSelectedCardLimitDesp(position);
            } else {
                cardMessage = Card.getSelectedCardMsg(position);
            }
        } else {
            if (enabled)
                cardMessage = Card.getSelectedCardFinishDesp(position);
            else
                cardMessage = Card.getSelectedCardMsg(position);
        }
        holder.tvPayCard.setText(text);
        holder.tvDesc.setText(cardMessage);
        holder.ivChecked.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // An empty subtitle hides the second line, so the title sits alone in the row.
        holder.tvDesc.setVisibility(TextUtils.isEmpty(cardMessage) ? View.GONE : View.VISIBLE);
        holder.tvPayCard.setEnabled(enabled);
        Card selectedCard = Card.getSelectedCard(position);
        // The icon is set only when a card exists at this position, starting from the card's
        // default resource until the URL loads.
        if (selectedCard != null) {
            holder.ivIcon
                    .defaultRes(selectedCard.getIconDefaultRes())
                    .setImageUrl(selectedCard.getIconUrl());
        }
        // setAlpha takes 0 to 255: 0xff is fully opaque, while 0x6e (110) leaves unusable cards'
        // icons at about 43%.
        holder.ivIcon.setAlpha(enabled ? 0xff : 0x6e);
        return view;
    }
}
