/*
 * Holds the inputs for the entry grid; build() turns them into a ListAdapter through
 * AdapterBinder.ItemBinder over options.items, using the option cell layout. Each bind sets the
 * label, loads the icon at a square size taken from a dimension resource, and shows the new mark
 * when optionsContext reports the entry's key as new. It also sets a throttled click that passes
 * the bound entry to the callback. Every build() call creates a new adapter over the item list as
 * it stands then.
 */
package com.netease.mpay.usercenter.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.account.model.OptionsContext;
import com.netease.mpay.account.model.OptionsData;
import com.netease.mpay.widget.AdapterBinder;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.image.ImageLoader;

/**
 * The user center's entry grid: one cell per entry (icon, label, new mark); a tap hands the entry
 * to the callback.
 */
public class OptionAdapter {

    public interface OptionClickCallback {
        void onOptionClick(OptionsData.OptionItem optionItem);
    }

    private final Context context;
    private final String gameId;
    private final String userId;
    private final OptionsData options;
    private final OptionsContext optionsContext;
    private final int span;
    private final OptionClickCallback callback;

    public OptionAdapter(Context context, String gameId, String userId, OptionsData options, OptionsContext optionsContext,
                         int span, OptionClickCallback callback) {
        this.context = context;
        this.gameId = gameId;
        this.userId = userId;
        this.options = options;
        this.optionsContext = optionsContext;
        this.span = span;
        this.callback = callback;
    }

    /**
     * The icon size is read once per build and shared by all cells, and the same value serves as
     * width and height.
     */
    public ListAdapter build() {
        final int iconSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_37);
        return new AdapterBinder.ItemBinder<OptionsData.OptionItem>(context, options.items, R.layout.netease_mpay__login_center_option,
                new AdapterBinder.ItemBinder.ItemRenderer<OptionsData.OptionItem>() {
                    @Override
                    public void bindItem(View item, final OptionsData.OptionItem option, int position) {
                        ((TextView) item.findViewById(R.id.netease_mpay__login_center_option_name)).setText(option.name);
                        ImageView icon = item.findViewById(R.id.netease_mpay__login_center_option_icon);
                        // The placeholder drawable stays in the cell unless the loader replaces it
                        // with the image from iconUrl.
                        new ImageLoader(option.iconUrl, iconSize, iconSize).placeholder(R.drawable.netease_mpay__ic_message_logo)
                                .into(context, gameId, icon);
                        // INVISIBLE rather than GONE keeps the mark's space, so cells line up
                        // whether or not they are new. A null optionsContext hides every mark.
                        item.findViewById(R.id.netease_mpay__login_tool_new).setVisibility(
                                optionsContext != null && optionsContext.isNew(option.key) ? View.VISIBLE : View.INVISIBLE);
                        // The listener is set on every bind and captures the final option, so a
                        // reused cell view always reports the entry it currently shows.
                        item.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            protected void onViewClick(View v) {
                                callback.onOptionClick(option);
                            }
                        });
                    }
                });
    }
}
