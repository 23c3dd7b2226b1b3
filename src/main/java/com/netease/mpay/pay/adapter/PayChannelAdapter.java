/*
 * Shows payment channels in a grid and, when one is selected, inserts a row carrying that
 * channel's hint right after it. Each row is a ChannelItem of one of three kinds: a selectable
 * channel, a description, or a hidden filler cell. applySelection rebuilds the extra rows on every
 * selection change. A click runs updateSelection, then scrollToSelected to bring the new
 * description into view, then the select listener. In wide layout the span lookup makes the
 * description span both grid columns, so it must be inserted after the pair of cells that holds
 * the selection.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.image.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types, also stored in ChannelItem.type; onCreateViewHolder builds a channel row for any
     * other view type.
     */
    public static final int TYPE_SUB_CHANNEL_ACTION = 1;
    public static final int TYPE_SUB_CHANNEL_DESCRIPTION = 2;
    public static final int TYPE_SUB_CHANNEL_HIDDEN = 3;
    public interface OnChannelSelectListener {
        /**
         * Listener that only logs a warning; clicks call the listener without a null check, so a
         * non-null instance has to be passed.
         */
        public static final OnChannelSelectListener DEFAULT = new OnChannelSelectListener() {
            @Override
            public void onPayChannelSelected(OrderInit.PayChannel channel) {
                Logger2.log("PLACE_HOLDER warning: OnSelectListener.onPayChannelSelected()");
            }
        };
        public void onPayChannelSelected(OrderInit.PayChannel channel);
    }

    /**
     * Selection flag plus payload; data holds a PayChannel for channel rows, and subclasses may
     * store other payloads in it.
     */
    public static class SelectableItem {
        public boolean selected;
        public Object data;

        public SelectableItem() {
            data = null;
            selected = false;
        }

        public SelectableItem(OrderInit.PayChannel channel) {
            data = channel;
            selected = false;
        }

        /**
         * Returns true only when the flag actually flips, which lets callers refresh just the rows
         * that changed.
         */
        public boolean setSelected(boolean selected) {
            boolean changed = this.selected != selected;
            this.selected = selected;
            return changed;
        }
    }

    /**
     * Row model for this adapter; type decides which holder binds the row and how data is cast.
     */
    public static class ChannelItem extends SelectableItem {
        public int type;

        /**
         * Empty filler that takes the right-hand cell when the description has to start on a fresh
         * row.
         */
        ChannelItem() { // hidden
            type = TYPE_SUB_CHANNEL_HIDDEN;
            data = null;
            selected = false;
        }

        ChannelItem(OrderInit.PayChannel channel) {
            type = TYPE_SUB_CHANNEL_ACTION;
            data = channel;
            selected = false;
        }

        ChannelItem(String channelKey, String description, boolean alignStart) {
            type = TYPE_SUB_CHANNEL_DESCRIPTION;
            data = new DescriptionData(channelKey, description, alignStart);
            selected = false;
        }

        /**
         * Drops every description and filler row, marks the channel whose type equals channelKey,
         * and clears the rest. It then inserts a description row for the selection if its hint is
         * non-empty. No match, or an empty hint, leaves only channel rows.
         */
        static void applySelection(ArrayList<ChannelItem> items, String channelKey, boolean horizontal) {
            int selectedIndex = -1;
            String selectedDescription = null;
            {
                // Counts only rows that survive removal, so selectedIndex is the selection's
                // position in the pruned list; description and filler rows are always inserted
                // after the selected row, so rows before it keep their positions.
                int i = 0;
                Iterator<ChannelItem> iterator = items.iterator();
                while(iterator.hasNext()) {
                    ChannelItem item = iterator.next();
                    if (TYPE_SUB_CHANNEL_DESCRIPTION == item.type || TYPE_SUB_CHANNEL_HIDDEN == item.type)
                    {
                        iterator.remove();
                        continue;
                    }
                    OrderInit.PayChannel data = (OrderInit.PayChannel) item.data;
                    if (TextUtils.equals(data.type, channelKey)) {
                        // Already selected: stop here, leaving the rows after it, including its
                        // existing description, unchanged.
                        if (item.selected)
                            return;

                        selectedDescription = data.hint;
                        selectedIndex = i;
                        item.setSelected(true);
                    } else
                        item.setSelected(false);
                    i += 1;
                }
            }
            if (!TextUtils.isEmpty(selectedDescription)) {
                if (selectedIndex >= 0) {
                    if (horizontal) {
                        // Cells pair up two per row: a left cell (even index) gets its description
                        // after its right neighbour, and a right cell (odd) gets it directly after
                        // itself. Example with channels A,B,C: selecting A (0) inserts at 2,
                        // giving A,B,D,C; selecting B (1) also inserts at 2. Selecting C (2)
                        // targets 4, which is beyond the size 3, so a filler goes in at 3 first,
                        // giving A,B,C,H,D.
                        int indexMod = selectedIndex % 2;
                        int descriptionIndex = 0 == indexMod ? selectedIndex + 2 : selectedIndex + 1;
                        if (descriptionIndex > items.size())
                            items.add(descriptionIndex -1, new ChannelItem());
                        // alignStart is true for a left-column selection, so the text shows on the
                        // left for a left cell and on the right for a right cell.
                        items.add(descriptionIndex, new ChannelItem(channelKey, selectedDescription, 0 == indexMod));
                    } else
                        items.add(selectedIndex + 1, new ChannelItem(channelKey, selectedDescription, true));
                }
            }
        }
    }

    private Context context;
    /**
     * Passed unchanged to each channel row's bind call.
     */
    private String channelKey;
    /**
     * Current rows, including any description and filler rows, so positions here differ from
     * indexes in the channel list.
     */
    private ArrayList<ChannelItem> items;
    private OnChannelSelectListener listener;
    private RecyclerView recyclerView;
    /**
     * True when the grid has two columns; it controls description placement, span sizes and the
     * scroll check.
     */
    private boolean wideLayout;

    /**
     * Wraps each channel as a channel row, then applies defaultSelected, so the first layout
     * already shows the chosen channel and its description.
     */
    public PayChannelAdapter(Context context, String channelKey, RecyclerView recyclerView, List<OrderInit.PayChannel> channels, String defaultSelected, boolean wideLayout, OnChannelSelectListener listener) {
        this.context = context;
        this.channelKey = channelKey;
        this.recyclerView = recyclerView;
        this.wideLayout = wideLayout;
        this.items = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++)
            items.add(new ChannelItem(channels.get(i)));
        ChannelItem.applySelection(items, defaultSelected, wideLayout);
        this.listener = listener;
    }

    /**
     * Finds the description row (the last one, though applySelection leaves at most one) and
     * brings it into view. If it has no laid-out view, the list jumps to it. If it, or in wide
     * layout the cell after it, is the last visible position and it is not fully visible, the list
     * scrolls down by a fixed dimension.
     */
    private void scrollToSelected() {
        int selectedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (TYPE_SUB_CHANNEL_DESCRIPTION == items.get(i).type)
                selectedIndex = i;
        }
        if (selectedIndex >= 0) {
            // The cast assumes the RecyclerView uses a GridLayoutManager, as
            // onAttachedToRecyclerView also requires.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (null == layoutManager.findViewByPosition(selectedIndex)) {
                recyclerView.scrollToPosition(selectedIndex);
            } else {
                boolean isLast = selectedIndex == layoutManager.findLastVisibleItemPosition() || (wideLayout && layoutManager.findLastVisibleItemPosition() == ((selectedIndex + 1)));
                if (isLast) {
                    int lastCompletedVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (selectedIndex > lastCompletedVisibleItemPosition)
                        recyclerView.scrollBy(0, context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_60));
                }
            }
        }
    }

    /**
     * Returns the first selected row holding a PayChannel, or null when none is selected; the
     * instanceof check skips description and filler rows.
     */
    public OrderInit.PayChannel getSelectedChannel() {
        if (null != items) {
            for (ChannelItem item : items) {
                if (item.selected && item.data instanceof OrderInit.PayChannel) {
                    return (OrderInit.PayChannel) item.data;
                }
            }
        }
        return null;
    }

    /**
     * Redraws the whole list, because rows may have been inserted or removed at several positions.
     */
    public void updateSelection(String channelKey) {
        ChannelItem.applySelection(items, channelKey, wideLayout);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows and carries the old selection over by channel type; when nothing was
     * selected, null is passed as the key.
     */
    public void setChannels(List<OrderInit.PayChannel> channels) {
        OrderInit.PayChannel oldSelected = getSelectedChannel();
        items = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++)
            items.add(new ChannelItem(channels.get(i)));
        updateSelection(oldSelected != null ? oldSelected.type : null);
    }

    /**
     * Returns the live list, not a copy; changes made through it send no adapter notifications.
     */
    public ArrayList<ChannelItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the base type, for which onCreateViewHolder builds a
        // channel holder.
        if (items != null && position < items.size()) {
            return items.get(position).type;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Replaces the span lookup: in wide layout a description row takes 2 spans and every other
        // row takes 1, so in a two-column grid the description fills its own row.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final ChannelItem item = items.get(position);
                return wideLayout && TYPE_SUB_CHANNEL_DESCRIPTION == item.type ? 2 : 1;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final ChannelItem item = items.get(position);
        if (TYPE_SUB_CHANNEL_ACTION == item.type && viewHolder instanceof ChannelViewHolder) {
            ((ChannelViewHolder) viewHolder).bind(context, channelKey, item, new ThrottledClickListener() {
                @Override
                protected void onViewClick(View view) {
                    OrderInit.PayChannel channel = (OrderInit.PayChannel) item.data;
                    // Clicking the selected channel does nothing. Otherwise rows are rebuilt
                    // before scrolling, so scrollToSelected sees the new description position, and
                    // the listener is told last.
                    if (!item.selected) {
                        updateSelection(channel.type);
                        scrollToSelected();
                        listener.onPayChannelSelected(channel);
                    }
                }
            }.withClickAction());
        } else if (TYPE_SUB_CHANNEL_DESCRIPTION == item.type && viewHolder instanceof DescriptionViewHolder)
            ((DescriptionViewHolder) viewHolder).bindDescription(item);
        else if (TYPE_SUB_CHANNEL_HIDDEN == item.type && viewHolder instanceof HiddenViewHolder)
            ((HiddenViewHolder) viewHolder).hideMainItem();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The filler reuses the channel layout and later hides its main part, so it keeps a cell's
        // space without content; type 1 and any unknown type get a channel holder.
        return TYPE_SUB_CHANNEL_DESCRIPTION == viewType ? new DescriptionViewHolder(layoutInflater.inflate(R.layout.netease_mpay__pay_channel_description, viewGroup, false))
                : (TYPE_SUB_CHANNEL_HIDDEN == viewType ? new HiddenViewHolder(layoutInflater.inflate(R.layout.netease_mpay__pay_channel, viewGroup, false))
                : new ChannelViewHolder(layoutInflater.inflate(R.layout.netease_mpay__pay_channel, viewGroup, false)));
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ChannelViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Maps a tag key to its badge drawable; unknown keys fall back to the recommend badge.
         */
        private int getLabelIcon(String labelName){
           if("discount".equals(labelName)){
               return R.drawable.netease_mpay__img_pay_label_discount;
           }else if("recommend".equals(labelName)){
               return R.drawable.netease_mpay__img_pay_label_recommend;
           }
           return R.drawable.netease_mpay__img_pay_label_recommend;
        }

        private void bindHotLabel(Context context, OrderInit.PayChannel channel){
            if(null == channel.tags){
                return;
            }
            // Removes null tags, and tags with an empty key or description, from the channel's own
            // list, so the pruning persists across binds; only the first remaining tag is shown.
            for (Iterator<OrderInit.PayChannelTag> iterator = channel.tags.iterator(); iterator.hasNext();){
                OrderInit.PayChannelTag tag = iterator.next();
                if(null == tag || TextUtils.isEmpty(tag.key) || TextUtils.isEmpty(tag.desc)){
                    iterator.remove();
                }
            }
            TextView firstHotLabelView = itemView.findViewById(R.id.netease_mpay__channel_hot1);
            if(channel.tags.size() > 0){
                OrderInit.PayChannelTag firstTag = channel.tags.get(0);
                int iconId = getLabelIcon(firstTag.key);
                firstHotLabelView.setText(firstTag.desc);
                firstHotLabelView.setBackgroundDrawable(context.getResources().getDrawable(iconId));
                firstHotLabelView.setVisibility(View.VISIBLE);
            }else{
                firstHotLabelView.setVisibility(View.GONE);
            }
        }

        private void setSelectedState(boolean selected) {
            View selectedView = itemView.findViewById(R.id.netease_mpay__channel_selected);
            View noSelectedView = itemView.findViewById(R.id.netease_mpay__channel_no_selected);
            if (selected) {
                selectedView.setVisibility(View.VISIBLE);
                noSelectedView.setVisibility(View.GONE);
            } else {
                selectedView.setVisibility(View.GONE);
                noSelectedView.setVisibility(View.VISIBLE);
            }
        }

        public void bind(Context context, String key, SelectableItem item, final View.OnClickListener listener) {
            if (null == item || !(item.data instanceof OrderInit.PayChannel))
                return;

            OrderInit.PayChannel channel = (OrderInit.PayChannel) item.data;
            ImageView iconView = itemView.findViewById(R.id.netease_mpay__channel_icon);
            TextView nameView = itemView.findViewById(R.id.netease_mpay__channel_name);
            int imageSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;

            ImageLoader.load(iconView, channel.imageUrl, imageSize, channel.getIconRes());
            nameView.setText(channel.name);
            ImageView associateLogo = itemView.findViewById(R.id.netease_mpay__channel_option_associate_logo);
            // The associate logo appears only for the "yunshanfu" channel type; the one-step logo
            // follows the channel's own flag.
            associateLogo.setVisibility("yunshanfu".equals(channel.type) ? View.VISIBLE : View.GONE);
            ImageView oneStepLogo = itemView.findViewById(R.id.netease_mpay__one_step_payment_logo);
            oneStepLogo.setVisibility(channel.isOneStep() ? View.VISIBLE : View.GONE);

            bindHotLabel(context, channel);
            setSelectedState(item.selected);

            // Sets the listener on the whole row on each bind, replacing the listener left from
            // the row's previous item.
            itemView.setOnClickListener(listener);
            // Registers the row with the click tracker under the channel type.
            MCountTracker.getInstance().trackViewClick(itemView, channel.type);
        }
    }

    private static class DescriptionViewHolder extends RecyclerView.ViewHolder {
        DescriptionViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Shows the text in exactly one of two views, the left one when alignLeft is set and the
         * right one otherwise; the other view is hidden.
         */
        public void bindDescription(ChannelItem item) {
            if (null == item || !(item.data instanceof DescriptionData))
                return;
            DescriptionData data = (DescriptionData) item.data;
            final TextView toLeft = itemView.findViewById(R.id.netease_mpay__description_to_left);
            final TextView toRight = itemView.findViewById(R.id.netease_mpay__description_to_right);
            boolean left = data.alignLeft;
            String description = data.description;
            if (left) {
                toLeft.setText(description);
                toLeft.setVisibility(View.VISIBLE);
                toRight.setVisibility(View.GONE);
            } else {
                toRight.setText(description);
                toRight.setVisibility(View.VISIBLE);
                toLeft.setVisibility(View.GONE);
            }
        }
    }

    private static class HiddenViewHolder extends RecyclerView.ViewHolder {
        HiddenViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Hides only the main part of the inflated channel layout; the row itself stays so the
         * grid cell is kept.
         */
        public void hideMainItem() {
            final View mainItem = itemView.findViewById(R.id.netease_mpay__pay_channel_item_main);
            if (null != mainItem)
                mainItem.setVisibility(View.GONE);
        }
    }

    /**
     * Payload of a description row; channelId holds the key passed to applySelection, and
     * alignLeft is true for a left-column or single-column selection.
     */
    private static class DescriptionData {
        public String channelId;
        public String description;
        private boolean alignLeft;

        DescriptionData(String channelId, String description, boolean isLeft) {
            this.channelId = channelId;
            this.description = description;
            this.alignLeft = isLeft;
        }
    }
}
