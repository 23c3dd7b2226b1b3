/*
 * Base for offset decorations of the pay channel list. Each item's offsets are computed by a
 * subclass from the adapter's item count, the item's position and the position of the first
 * special item.
 */
package com.netease.mpay.pay.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.pay.adapter.PayChannelAdapter;

import java.util.ArrayList;

public abstract class BaseOffsetDecoration extends RecyclerView.ItemDecoration{

    BaseOffsetDecoration() {}

    abstract void applyOffsets(Rect outRect, int count, int index, int specialIndex);

    // Position of the first item of type 2, or -1 if there is none
    private int findSpecialIndex(PayChannelAdapter adapter) {
        ArrayList<PayChannelAdapter.ChannelItem> items = adapter.getItems();
        // Null entries are skipped, and a null list yields -1, the same as a list without a
        // special item.
        if(items != null) {
            for (int i=0;i<items.size();i++) {
                PayChannelAdapter.ChannelItem item = items.get(i);
                if(item != null && 2 == item.type) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only a PayChannelAdapter can supply a special index; any other adapter gets -1. Without an
     * adapter, outRect is left untouched. A ClassCastException or NullPointerException is logged
     * and falls back to the default offsets.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        try {
            RecyclerView.Adapter adapter = parent.getAdapter();

            if(adapter != null) {
                int specialIndex = adapter instanceof PayChannelAdapter ? findSpecialIndex((PayChannelAdapter) adapter) : -1;
                applyOffsets(outRect, adapter.getItemCount(), parent.getChildAdapterPosition(view), specialIndex);
            }
        }catch(ClassCastException|NullPointerException e) {
            Logger2.logError(e);
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
