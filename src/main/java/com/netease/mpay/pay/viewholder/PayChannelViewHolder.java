/*
 * Base RecyclerView holder for pay channel rows. It looks up the views every row layout shares
 * (main area, icon, name, selection checkbox) and keeps the item's context. Subclasses use these
 * through package access and fill them in bind.
 */
package com.netease.mpay.pay.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.channelselector.PortCommonListFragment;

public abstract class PayChannelViewHolder extends RecyclerView.ViewHolder {
    /**
     * The item view's context, used by subclasses for resources, image sizes and inflation.
     */
    Context context;

    // 渠道条目的主区域，选中时设为选中状态
    View mainLayout;

    // 渠道的logo
    ImageView channelIcon;

    // 渠道名称，如：支付宝
    TextView channelName;

    // 展示选中状态
    CheckBox selectedCheckBox;

    /**
     * Each row layout must contain these ids; any that are missing leave their field null.
     */
    public PayChannelViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        mainLayout = itemView.findViewById(R.id.netease_mpay__pay_v3_port_list_item_main);
        channelIcon = itemView.findViewById(R.id.netease_mpay__channel_icon);
        channelName = itemView.findViewById(R.id.netease_mpay__channel_name);
        selectedCheckBox = itemView.findViewById(R.id.netease_mpay__cb_is_selected);
    }

    /**
     * Called for each row bind with the item, fragment manager, list args and a click listener for
     * the whole row.
     */
    public abstract void bind(PortCommonListAdapter.PayMethodItem payMethodItem,
                              FragmentManager fragmentManager,
                              PortCommonListFragment.ListArgs args,
                              View.OnClickListener clickListener);
}
