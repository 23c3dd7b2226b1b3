/*
 * Describes one login entrance button and draws it. Its type picks a ChannelConfig, which supplies
 * the default name, visibility flags, button image and text color when the server gives no text,
 * color or icon. EntranceGroup holds an ordered list of entrances and filters it for display, and
 * EntranceBuilder holds the groups and looks up entrances by type. showEntrance and
 * showSmallEntrance only choose pixel sizes and then share applyEntrance, which fits long labels,
 * sets the label's width, margin, text and color, and loads the icon as the button background.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.image.ImageLoader;

import java.util.ArrayList;

public class EntranceConfig {
    public int type;
    public boolean selected;
    public boolean enabled;
    public String extraText;
    private String text;
    private String textColor;
    private String iconUrl;

    public static class EntranceGroup {
        public ArrayList<EntranceConfig> entrances = new ArrayList<EntranceConfig>();

        /**
         * Copies the entrances in order, dropping nulls and the first small-style entry (type 7 or
         * 14); any later small-style entries are kept. For example, types [1, 7, 14] give [1, 14].
         * The stored list itself is not changed.
         */
        public ArrayList<EntranceConfig> getVisibleEntrances() {
            ArrayList<EntranceConfig> list =  new ArrayList<EntranceConfig>();
            boolean flag = false;
            for (EntranceConfig config : entrances) {
                if (config != null && config.isSmallStyle()) { // skip first small item
                    if (flag) {
                        list.add(config);
                    } else {
                        flag = true;
                    }
                } else if (config != null) {
                    list.add(config);
                }
            }
            return list;
        }

        /**
         * Stores the given list itself rather than a copy, so later changes to that list show
         * through here.
         */
        public void setEntrances(ArrayList<EntranceConfig> entrances) {
            this.entrances = entrances;
        }
    }

    public static class EntranceBuilder {

        public boolean singleLine;
        /**
         * When true, getSecondGroup always returns null.
         */
        public boolean flag;
        public ArrayList<EntranceGroup> groups;


        public EntranceBuilder(boolean flag) {
            this.flag = flag;
            groups = new ArrayList<EntranceGroup>();
        }

        public EntranceBuilder setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
            return this;
        }

        /**
         * Returns the first group's list, or null when there are no groups or the first group is
         * null.
         */
        public ArrayList<EntranceConfig> getFirstGroup() {
            EntranceGroup group = (groups != null && groups.size() > 0) ? groups.get(0) : null;
            return group != null? group.entrances: null;
        }

        /**
         * Groups are searched in order, and only the first entrance of the given type decides the
         * answer; later entrances of the same type are never checked. Returns false when nothing
         * matches.
         */
        public boolean isEntranceVisible(Context context, int entranceType) {
            if (groups == null) {
                return false;
            }

            for (EntranceGroup group : groups) {
                if (group != null && group.entrances != null) {
                    for (EntranceConfig config : group.entrances) {
                        if (config != null && config.type == entranceType) {
                            return config.isVisible(context);
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Returns the second group's list only when flag is false and at least two groups exist;
         * otherwise returns null.
         */
        public ArrayList<EntranceConfig> getSecondGroup() {
            if (!flag && groups != null && groups.size() > 1) {
                EntranceGroup group = groups.get(1);
                return group != null ? group.entrances: null;
            }
            return null;
        }
    }

    /**
     * Package-private shorthand for an unselected, disabled entrance with empty text, so getText
     * falls back to the channel's name resource.
     */
    EntranceConfig(int type) {
        this(type,false, "", false, null, null, null);
    }

    public EntranceConfig(int type, boolean selected, String text, boolean enabled, String extraText, String textColor, String iconUrl) {
        this.type = type;
        this.selected = selected;
        this.text = text;
        this.enabled = enabled;
        this.extraText = extraText;
        this.textColor = textColor;
        this.iconUrl = iconUrl;
    }

    /**
     * Builds a selected entrance of type 10001; every other field keeps the one-argument
     * constructor's defaults.
     */
    public static EntranceConfig create() {
        EntranceConfig config = new EntranceConfig(10001);
        config.selected = true;
        return config;
    }

    /**
     * An empty text is filled from the channel's name resource when that resource id is positive,
     * and the result is kept in the field so later calls reuse it. The method never returns null.
     */
    public String getText(Context context) {
        if (TextUtils.isEmpty(text)) {
            ChannelConfig config = ChannelConfig.get(context, type);
            if (config.nameResId > 0) {
                text = PluginHelper.getText(context, config.nameResId);
            }
        }
        return text == null ? "" : text;
    }

    /**
     * An unselected entrance is always hidden. A selected one is shown when it has extra text, or
     * when its channel is both not hidden and supported.
     */
    public boolean isVisible(Context context) {
        if (!selected) {
            return false;
        }
        ChannelConfig config = ChannelConfig.get(context, type);
        return !TextUtils.isEmpty(extraText) || (!config.hidden && config.supported);
    }

    /**
     * Full-size variant: reads the large button size and the wider label width and icon margin,
     * then draws.
     */
    public void showEntrance(Activity context, String channelName, View icon, TextView channel) {
        Resources resources = context.getResources();
        int width = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_btn_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_btn_height);
        int w = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_70);
        int iconWidth = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_34);
        applyEntrance(context, resources, channelName, icon, width, height, channel, w, iconWidth);
    }

    /**
     * Types 7 and 14 are the small-style entrances; getVisibleEntrances drops the first of them.
     */
    public boolean isSmallStyle() {
        switch (type) {
            case 7:
            case 14:
                return true;
            default:
                return false;
        }
    }

    /**
     * Small variant of showEntrance, using the small button size and a narrower label width and
     * icon margin.
     */
    public void showSmallEntrance(Activity context, String channelName, View icon, TextView channel) {
        Resources resources = context.getResources();
        int width =context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_small_btn_width);
        int height =context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__login_entrance_small_btn_height);
        int w = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_50);
        int iconWidth = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_20);
        applyEntrance(context, resources, channelName, icon, width, height, channel, w, iconWidth);
    }

    /**
     * Unlike getText, this method does not store the fallback name, and it reads the channel's
     * name resource without checking whether the id is positive.
     */
    private void applyEntrance(Activity context, Resources resources, String channelName, View icon, int width, int height, TextView channel, int w, int iconWidth) {
        ChannelConfig config = ChannelConfig.get(context, type);
        String channelText;
        if (TextUtils.isEmpty(text)) {
            channelText = PluginHelper.getText(context, config.nameResId);
        } else {
            channelText = text;
        }
        // The label's display width decides its layout. Above 10 it is left aligned and gets extra
        // width; above 12 its text size is also scaled by 12/len. For example, len 16 gives a rate
        // of 0.75, so 20px text becomes 15px.
        int len = ViewUtils.getDisplayWidth(channelText);
        double rate = 1;
        int gravity = Gravity.CENTER;
        if (len > 10) {
            gravity = Gravity.LEFT | Gravity.CENTER;
            w += resources.getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            if (len > 12) {
                rate = 12 / ((double) len);
            }
        }
        // Gravity is set only when it differs from the current value.
        if (channel.getGravity() != gravity) {
            channel.setGravity(gravity);
        }
        // Resizing happens only when the shrink exceeds one percent. The scale applies to the
        // view's current text size, so repeated calls on the same TextView compound.
        if ((1 - rate) > 0.01) {
            Logger2.log("setEntrance: " + len + " " + rate);
            channel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (channel.getTextSize() * rate));
        }

        // The label's layout params must be RelativeLayout params; the left margin equal to
        // iconWidth leaves room for the icon.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channel.getLayoutParams();
        params.width = w;
        params.setMargins(iconWidth, 0, 0, 0);
        channel.setLayoutParams(params);
        channel.setText(channelText);
        // textColor is parsed with the channel's default text color passed as the fallback.
        channel.setTextColor(ViewUtils.parseColor(resources, textColor, config.defaultTextColor));

        // With no icon URL, the placeholder is the channel's own button image. With a URL, a
        // default button image shows until loading finishes and also serves as the error image.
        // The result is set as the icon view's background.
        new ImageLoader(iconUrl, width, height).setPlaceholder(TextUtils.isEmpty(iconUrl) ? config.buttonImageResId : R.drawable.netease_mpay__img_src_btn_default).setErrorImage(R.drawable.netease_mpay__img_src_btn_default).setAsBackground(true).load(context, channelName, icon);
    }

}
