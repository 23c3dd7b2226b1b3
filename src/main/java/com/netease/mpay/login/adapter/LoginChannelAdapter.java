/*
 * Lists login channel entries in a RecyclerView. Subclasses fill each item through bindItem and
 * react to taps through onItemClick, which receives the entry's type. A null entry is kept as an
 * invisible, inert slot, so positions stay fixed.
 */
package com.netease.mpay.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.List;

/**
 * Declared on the raw adapter type; onCreateViewHolder and onBindViewHolder forward to
 * createHolder and bindHolder, which work on ChannelViewHolder.
 */
public abstract class LoginChannelAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<EntranceConfig> items;

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        ChannelViewHolder(View view) {
            super(view);
            icon = (ImageView)view.findViewById(R.id.netease_mpay__login_channel_icon);
            title = (TextView)view.findViewById(R.id.netease_mpay__login_channel_title);
        }
    }

    public LoginChannelAdapter(Context context, List<EntranceConfig> items){
        this.context = context;
        this.items = items;
    }

    public ChannelViewHolder createHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because the RecyclerView adds the item view itself.
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.netease_mpay__login_entrance_item, parent, false));
    }

    public abstract void onItemClick(int channel);
     public abstract void bindItem(View root, TextView title,  EntranceConfig entry);


    /**
     * Visibility is reset for non-null entries because a holder may be reused from a position that
     * held a null slot.
     */
    public void bindHolder(ChannelViewHolder holder, int pos){
        EntranceConfig entry = items.get(pos);
        if(entry != null){
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            // The icon is passed as the root view, so subclasses style the icon and the title.
            bindItem(holder.icon, holder.title, entry);
            // Only the icon takes clicks, through a throttled listener; the lambda captures this
            // entry, so a recycled holder gets a fresh listener on each bind.
            holder.icon.setOnClickListener(new ThrottledClickListener(){
                @Override
                protected void onViewClick(View v) {
                    onItemClick(entry.type);
                }
            }.withClickAction());
        }else{
            // Empty slot: keep its space but hide it and make it inert
            holder.icon.setVisibility(View.INVISIBLE);
            holder.icon.setOnClickListener(null);
            holder.title.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount(){
        // A null list counts as zero items.
        return items != null? items.size():0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChannelViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
