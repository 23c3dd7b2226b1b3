/*
 * Fills one pay-sequence row: the entry's name goes to the title, and the icon is chosen by the
 * entry's id.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;

class PaySequenceViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public NetLoadImageView icon;

    public PaySequenceViewHolder(View view) {
        super(view);

        title = view.findViewById(R.id.epaysdk_tv_title);
        icon = view.findViewById(R.id.epaysdk_iv_icon);
    }

    void bind(DefaultPaySequence paySequence) {
        title.setText(paySequence.name);
        // The id "balance" uses the bundled balance icon with no network load. Any other id loads
        // getIconUrl, with the bank icon set as the default resource.
        if ("balance".equals(paySequence.id)) {
            icon
                    .defaultRes(R.drawable.epaysdk_icon_balance)
                    .loadDefault();
        } else {
            icon
                    .defaultRes(R.drawable.epaysdk_icon_bankdefault)
                    .setImageUrl(paySequence.getIconUrl());
        }


    }
}
