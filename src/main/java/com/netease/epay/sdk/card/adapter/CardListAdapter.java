/*
 * Renders a list of bank cards as rows showing a description, a chosen or not-chosen icon and a
 * divider. The row whose position equals lastChecked gets the chosen icon. The divider is hidden
 * only on the final row, and only when hasMore is false. Callers append further pages through
 * addData, which redraws the list, and they set lastChecked themselves, so a new choice appears
 * only once the list is redrawn.
 */
package com.netease.epay.sdk.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.card.R;

import java.util.List;

public class CardListAdapter extends BaseAdapter {

    /**
     * Position of the row drawn with the chosen icon; it starts at 0, so the first row shows as
     * chosen until a caller changes it.
     */
    public int lastChecked = 0;
    private LayoutInflater inflater;
    private List<Card> cards;
    /**
     * Whether more cards may follow the current ones; when false, the last row's divider is
     * hidden.
     */
    private boolean hasMore;

    public CardListAdapter(Context context, List<Card> cards, boolean hasMore) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cards = cards;
        this.hasMore = hasMore;
    }

    /**
     * Appends in place to the list passed to the constructor. A null or empty page is ignored
     * entirely, so hasMore also keeps its old value in that case.
     */
    public void addData(List<Card> data, boolean hasMore) {
        if (data == null || data.size() == 0) return;
        this.cards.addAll(data);
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }


    /**
     * Joins the bank name, the text for the card type from Card and the card number tail in
     * brackets; a null card gives an empty string.
     */
    public String getCardInfoDesp(Card card) {
        if (card != null)
            return card.bankName + " " + Card.getCardDesFromCardType(card.cardType) + " (尾号" + card.cardNoTail + ")";
        else
            return "";
    }

    @Override
    public int getCount() {
        return cards != null ? cards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A negative position or one past the end gives null instead of throwing.
        if (cards == null || cards.size() <= position || position < 0) return null;
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        Card card = null;
        if (cards != null)
            card = cards.get(position);

        // With no card there is nothing to bind, so the recycled view, which may be null, is
        // returned unchanged.
        if (card == null) return convertView;

        // A new row is inflated and its child views cached in a ViewHolder tag, so recycled rows
        // skip findViewById and the light or dark styling.
        if (v == null) {
            holder = new ViewHolder();

            v = inflater.inflate(R.layout.epaysdk_item_bank_card, null);
            LightDarkSupport.setLightOrDarkMode(v.getContext(), v);
            holder.tvCard = (TextView) v.findViewById(R.id.tv_item_cards_card_info);
            holder.ivChecked = (ImageView) v.findViewById(R.id.iv_item_cards_checked);
            holder.divider = (View) v.findViewById(R.id.divider);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final String cardInfoText = getCardInfoDesp(card);
        holder.tvCard.setText(cardInfoText);
        if (lastChecked == position) {
            holder.ivChecked.setImageResource(R.drawable.epaysdk_icon_choose);
        } else {
            holder.ivChecked.setImageResource(R.drawable.epaysdk_icon_not_choose);
        }

        // With 5 cards and hasMore false, position 4 hides its divider; with hasMore true, all
        // five rows show it.
        if (position == getCount() - 1 && !hasMore) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return v;
    }

    class ViewHolder {
        public TextView tvCard;
        public ImageView ivChecked;
        public View divider;
    }
}
