/*
 * Shows the alternative login channels on a no-user login page, taken from the first group of the
 * model's channel tips. bindViews runs the base page binding, makes the other-channel area visible
 * and passes that group to bindChannels, which inflates one of two stubs depending on hasIcon.
 * Without icons, bindChannelsByCount places one to four entrances in fixed slots, the fourth being
 * a text-style control. With icons, bindModeTwoChannels shows either a single text button or a row
 * of icon items. Each control reports the chosen entrance type through onChannelSelected, and the
 * listener fills in the icons and labels.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

/**
 * The model and listener types are the ones declared in OtherChannelModeTwoView, so both views
 * take the same data and callbacks.
 */
public class OtherChannelModeOneView extends NoneUserLoginPage<OtherChannelModeTwoView.OtherChannelModel, OtherChannelModeTwoView.OtherChannelListener> {
    public OtherChannelModeOneView(Activity activity, OtherChannelModeTwoView.OtherChannelModel initData, OtherChannelModeTwoView.OtherChannelListener viewCallback) {
        super(activity, initData, viewCallback);
    }

    /**
     * Binds one icon slot. A null slot or entrance returns early and leaves the slot's visibility
     * unchanged. Otherwise the listener fills the icon and name first, then the icon gets a
     * throttled click that reports entrance.type. Only then is the slot made visible, and click
     * tracking is registered on the name view with the tag codeToString(type).
     */
    private void bindChannelItem(View channelContainer, final EntranceConfig entrance) {
        if (channelContainer == null) {
            return;
        }

        if (entrance == null) {
            return;
        }

        final ImageView icon = channelContainer.findViewById(R.id.netease_mpay__login_type_icon);
        final TextView name = channelContainer.findViewById(R.id.netease_mpay__login_type_name);
        viewCallback.onEntranceItemClick(icon, name, entrance);
        icon.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                viewCallback.onChannelSelected(entrance.type);
            }
        }.withClickAction());

        channelContainer.setVisibility(View.VISIBLE);

        MCountTracker.getInstance().trackViewClick(name, MCountTracker.codeToString(entrance.type));
    }

    /**
     * A null group leaves both mode stubs uninflated. Otherwise hasIcon picks the mode2 or mode1
     * stub, which is inflated before its binder runs. The binders then look up further stubs from
     * rootView.
     */
    private void bindChannels(EntranceConfig.EntranceGroup entGroup) {
        if (entGroup == null) {
            return;
        }

        if (initData.hasIcon) {
            ViewUtils.inflateStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channel_mode2));
            bindModeTwoChannels(entGroup);
        } else {
            ViewUtils.inflateStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channel_mode1));
            bindChannelsByCount(entGroup);
        }
    }

    /**
     * Binds the text-style slot. The view with id netease_mpay__login_type_name gets the throttled
     * click reporting entrance.type, a press effect and click tracking. The listener's
     * onEntranceItemClick is not called here, and a null slot or entrance returns without making
     * the slot visible.
     */
    private void bindChannelTextItem(View channelContainer, final EntranceConfig entrance) {
        if (channelContainer == null) {
            return;
        }

        if (entrance == null) {
            return;
        }

        final ImageView moreChannels = channelContainer.findViewById(R.id.netease_mpay__login_type_name);
        moreChannels.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                viewCallback.onChannelSelected(entrance.type);
            }
        }.withClickAction());
        ViewUtils.addPressEffect(moreChannels);

        channelContainer.setVisibility(View.VISIBLE);

        MCountTracker.getInstance().trackViewClick(moreChannels, MCountTracker.codeToString(entrance.type));
    }

    /**
     * Picks a slot layout from the visible entrance count. A count of 0 or more than 4 reaches the
     * default branch and binds nothing, even though bindChannels has already inflated the mode1
     * stub.
     */
    private void bindChannelsByCount(EntranceConfig.EntranceGroup entGroup) {
        final ArrayList<EntranceConfig> entrances = entGroup.getVisibleEntrances();
        switch (entrances.size()) {
            case 1: {
                // 只有一个入口时只显示中间位置
                final View ChannelContainer = ViewUtils.inflateStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_three));
                // Reuses the three-slot layout. The first and third slots and spacers 01 and 02
                // are hidden, so only the middle slot remains.
                ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_first).setVisibility(View.GONE);
                ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_third).setVisibility(View.GONE);

                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.GONE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.GONE);
                bindChannelItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_second), entrances.get(0));
                break;
            }
            case 2: {
                // Two entrances use their own two-slot layout, and the spacers are left as the
                // layout sets them.
                final View ChannelContainer = ViewUtils.inflateStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channel_two));
                bindChannelItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_first), entrances.get(0));
                bindChannelItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_second), entrances.get(1));
                break;
            }
            case 3: {
                final View ChannelContainer = ViewUtils.inflateStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_three));
                bindChannelItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_first), entrances.get(0));
                bindChannelItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_second), entrances.get(1));
                bindChannelItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_third), entrances.get(2));
                // The spacers are looked up from rootView rather than from the inflated container.
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                // 第四个位置显示“更多”入口
                final View ChannelContainer = ViewUtils.inflateStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_three_and_more));
                bindChannelItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_first), entrances.get(0));
                bindChannelItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_second), entrances.get(1));
                bindChannelItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_third), entrances.get(2));
                // Entry 3 goes through bindChannelTextItem, so it gets a text-style control with
                // no icon filled by the listener. All three spacers are shown for this layout.
                bindChannelTextItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_fourth_more), entrances.get(3));
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_03).setVisibility(View.VISIBLE);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * When the only visible entrance has type 10001, a text button is inflated whose click reports
     * 10001 directly. The method then returns before the icon-row stub is inflated. Otherwise each
     * entrance gets an item inflated with attachToRoot false and added explicitly, so the row
     * keeps list order.
     */
    private void bindModeTwoChannels(EntranceConfig.EntranceGroup entGroup) {
        final ArrayList<EntranceConfig> entrances = entGroup.getVisibleEntrances();
        // 只有“更多”入口时显示文字按钮
        if (entrances.size() == 1 && entrances.get(0).type == 10001) {
            final View moreLogin = rootView.findViewById(R.id.netease_mpay__login_other_channels_mode2_text);
            final View ChannelContainer = ViewUtils.inflateStub(activity, moreLogin);

            ChannelContainer.findViewById(R.id.netease_mpay__login_with_other).setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onChannelSelected(10001);
                }
            }.withClickAction());

            return;
        }

        final View moreLogin = rootView.findViewById(R.id.netease_mpay__login_other_channels_mode2_icon);
        final ViewGroup ChannelContainer = (ViewGroup) ViewUtils.inflateStub(activity, moreLogin);

        for (final EntranceConfig entrance : entrances) {
            final View channelIcon = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_other_channels_mode2_icon_item, ChannelContainer, false);
            // A type-10001 item gets a fixed background and a press effect. Every other item is
            // passed to onChannelItemClick, so the listener supplies its artwork.
            if (entrance.type == 10001) {
                channelIcon.setBackgroundResource(R.drawable.netease_mpay__img_src_btn_more2_small);
                ViewUtils.addPressEffect(channelIcon);
            } else {
                viewCallback.onChannelItemClick(channelIcon, entrance);
            }

            // Every item, including the type-10001 one, reports its own entrance.type on click.
            channelIcon.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onChannelSelected(entrance.type);
                }
            }.withClickAction());

            ChannelContainer.addView(channelIcon);
        }
    }

    /**
     * The base binding runs first, and the other-channel area is shown even when there are no
     * groups. Only group 0 is bound, and any later groups are ignored.
     */
    @Override
    void bindViews() {
        super.bindViews();

        setOtherChannelVisible(true);

        EntranceConfig.EntranceBuilder channelTips = initData.channelTips;
        if (channelTips == null || channelTips.groups == null || channelTips.groups.size() <= 0) {
            return;
        }

        bindChannels(channelTips.groups.get(0));
    }
}
