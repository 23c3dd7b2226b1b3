/*
 * Shows the alternative login channels on a no-user mobile login page and declares the
 * OtherChannelListener and OtherChannelModel types that OtherChannelModeOneView also uses.
 * bindViews runs the mobile page binding, makes the other-channel area visible and passes the
 * first group of channelTips to bindChannels. hasIcon then chooses between fixed slots sized by
 * entrance count and a row of icon items built one per entrance. All controls report the chosen
 * type through onChannelSelected and leave filling icons and labels to the listener. Icon-row
 * items are also registered for click tracking.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.account.model.ZoneInfo;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class OtherChannelModeTwoView extends NoneUserMobileLoginPage<OtherChannelModeTwoView.OtherChannelModel, OtherChannelModeTwoView.OtherChannelListener> {

    /**
     * Joins the no-user and mobile login actions with three channel callbacks. onChannelSelected
     * receives an entrance type, onEntranceItemClick fills a fixed slot's icon and label, and
     * onChannelItemClick fills an icon-row item.
     */
    public interface OtherChannelListener
        extends NoneUserLoginPage.NoneUserLoginActions,
        NoneUserMobileLoginPage.NoneUserMobileLoginActions {

        void onChannelSelected(int type);

        void onEntranceItemClick(final View iconView, final TextView text, final EntranceConfig entrance);

        void onChannelItemClick(View iconView, EntranceConfig channelConfig);
    }

    /**
     * zoneInfo goes to the base page data. hasIcon selects the icon-row mode over the fixed slots.
     * channelTips supplies the groups, and only the first is used; null tips or an empty group
     * list means no channels are bound.
     */
    public static class OtherChannelModel extends LoginPageData<OtherChannelModel> {

        boolean hasIcon;
        EntranceConfig.EntranceBuilder channelTips;

        public OtherChannelModel(ArrayList<ZoneInfo> zoneInfo, boolean hasIcon, EntranceConfig.EntranceBuilder channelTips) {
            super(zoneInfo);
            this.hasIcon = hasIcon;
            this.channelTips = channelTips;
        }
    }

    public OtherChannelModeTwoView(Activity activity, OtherChannelModel initData, OtherChannelListener viewCallback) {
        super(activity, initData, viewCallback);
    }

    /**
     * Binds one icon slot. A null slot or entrance returns early and leaves the slot as the layout
     * set it. Otherwise the listener fills the icon and name before the throttled click is
     * attached and the slot is made visible. Tracking is registered on the name view, tagged with
     * codeToString(type).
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
     * A null group inflates neither stub. Otherwise the stub chosen by hasIcon is inflated before
     * its binder runs, and the binder looks up its own stubs from rootView.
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
     * click reporting entrance.type, a press effect and click tracking. onEntranceItemClick is not
     * called, and null inputs return before the slot is made visible.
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
     * Chooses a slot layout from the visible entrance count. A count of 0 or more than 4 binds
     * nothing, although bindChannels has already inflated the mode1 stub.
     */
    private void bindChannelsByCount(EntranceConfig.EntranceGroup entGroup) {
        final ArrayList<EntranceConfig> entrances = entGroup.getVisibleEntrances();
        switch (entrances.size()) {
            case 1: {
                // 只有一个入口时只显示中间位置
                final View ChannelContainer = ViewUtils.inflateStub(activity, rootView.findViewById(R.id.netease_mpay__login_other_channels_three));
                // The three-slot layout is reused. Hiding the outer slots and spacers 01 and 02
                // leaves only the middle slot.
                ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_first).setVisibility(View.GONE);
                ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_third).setVisibility(View.GONE);

                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.GONE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.GONE);
                bindChannelItem(ChannelContainer.findViewById(R.id.netease_mpay__login_other_channel_second), entrances.get(0));
                break;
            }
            case 2: {
                // The two-slot layout needs no spacer changes, so the spacers keep their layout
                // visibility.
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
                // The spacers come from rootView, not from the inflated container.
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
                // Entry 3 is bound as a text control through bindChannelTextItem, not as an icon
                // slot. Spacer 03 is shown only in this case.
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
     * A lone entrance of type 10001 gets the text button, whose click reports 10001. The early
     * return means the icon-row stub stays uninflated. Otherwise one item per entrance is inflated
     * with attachToRoot false and added explicitly, in list order.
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
            // A type-10001 item gets a fixed background and a press effect instead of
            // listener-supplied artwork. The other items go to onChannelItemClick.
            if (entrance.type == 10001) {
                channelIcon.setBackgroundResource(R.drawable.netease_mpay__img_src_btn_more2_small);
                ViewUtils.addPressEffect(channelIcon);
            } else {
                viewCallback.onChannelItemClick(channelIcon, entrance);
            }

            channelIcon.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onChannelSelected(entrance.type);
                }
            }.withClickAction());

            ChannelContainer.addView(channelIcon);

            // Each icon item, the type-10001 one included, is tracked with the tag
            // codeToString(type).
            MCountTracker.getInstance().trackViewClick(channelIcon, MCountTracker.codeToString(entrance.type));
        }
    }

    /**
     * The mobile page binding runs first, and the other-channel area is shown even when no group
     * exists. Only groups.get(0) is bound.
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
