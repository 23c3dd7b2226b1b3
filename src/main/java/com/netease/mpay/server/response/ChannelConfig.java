/*
 * Builds the default look and availability of one login type. get picks a name string by type and
 * gives every type the same icon, button image and text colour. It hides types that have no name
 * and asks SdkAvailability whether the type can be offered.
 */
package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;

/**
 * What a login channel (login type) shows by default: its name, icon, button image and text
 * colour (a colour resource, as ViewUtils.parseColor falls back to), and whether this build can offer it at all.
 */
public class ChannelConfig {
    public int nameResId;
    public int iconResId;
    public int buttonImageResId;
    public int defaultTextColor;
    public boolean hidden;
    public boolean supported;

    /**
     * Every instance starts with the shared default icon and button image; only the name and
     * colour come from the caller, and get is the only caller.
     */
    private ChannelConfig(int nameResId, int defaultTextColor) {
        this.nameResId = nameResId;
        this.iconResId = R.drawable.netease_mpay__img_src_channel_icon;
        this.buttonImageResId = R.drawable.netease_mpay__img_src_btn_default;
        this.defaultTextColor = defaultTextColor;
    }

    /**
     * Types 1, 2, 7 and 14 are built in; a third-party channel is supported only when its SDK and
     * the game's parameter for it are present. A type with no name is hidden.
     */
    public static ChannelConfig get(Context context, int type) {
        ChannelConfig config = new ChannelConfig(getNameResId(type), R.color.netease_mpay__login_channel_text);
        // A zero name id means getNameResId knew no string for the type; for example, type 6 falls
        // to the default branch, gets 0 and is hidden.
        config.hidden = config.nameResId == 0;
        // 10001 is accepted without asking SdkAvailability; every other type, including 1, 2, 7
        // and 14, is supported only if isPlatformAvailable says so.
        config.supported = 10001 == type || SdkAvailability.isPlatformAvailable(context, type);
        return config;
    }

    /**
     * Maps a login type to its name string; 7 and 14 share the mobile name, and any unlisted type,
     * such as 6, 8 or 20, yields 0.
     */
    private static int getNameResId(int type) {
        switch (type) {
            case 1:
                return R.string.netease_mpay__login_channel_urs;
            case 2:
                return R.string.netease_mpay__login_channel_guest;
            case 3:
                return R.string.netease_mpay__login_channel_weibo;
            case 4:
                return R.string.netease_mpay__login_channel_facebook;
            case 5:
                return R.string.netease_mpay__login_channel_google;
            case 7:
            case 14:
                return R.string.netease_mpay__login_channel_mobile;
            case 9:
                return R.string.netease_mpay__login_channel_weixin;
            case 10:
                return R.string.netease_mpay__login_channel_qq;
            case 17:
                return R.string.netease_mpay__login_channel_qrcode;
            case 18:
                return R.string.netease_mpay__login_channel_battle_net;
            case 19:
                return R.string.netease_mpay__login_channel_yixin;
            case 21:
                return R.string.netease_mpay__login_channel_douyin;
            case 23:
                return R.string.netease_mpay__login_channel_mo_wang;
            case 25:
                return R.string.netease_mpay__login_channel_neteaseoauth;
            case 10001:
                return R.string.netease_mpay__login_channel_more;
            default:
                return 0;
        }
    }
}
