/*
 * Describes how one login type is offered: flags for visibility, clicking, auto and remembered
 * login, extra SMS or password steps, plus optional pay items and an extra link. Its type picks a
 * ChannelConfig, which supplies the icon resource and the image placeholder. The guest entrance
 * also supplies bind tips, with a default text when none is set. reportEvent saves the title and
 * name to a record store on a background executor.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.data.model.PayInfo;
import com.netease.mpay.account.model.ZoneInfo;
import com.netease.mpay.data.store.RecordStore;
import com.netease.mpay.widget.TaskExecutor2;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.image.ImageLoader;

import java.util.ArrayList;

public class LoginEntrance {
    public int type;
    public String name;
    public String title;
    public long cacheTime;
    public long expireTime;
    public boolean visible;
    public boolean enabled;
    public boolean clickable;
    public boolean showTips;
    private String bindTips;
    public boolean autoLogin;
    public boolean rememberLogin;
    public boolean skipVerify;
    public boolean forceLogin;
    public boolean hidden;
    public boolean hasPayItems;
    public PayInfo payInfo;
    public String extraUrl;
    public String extraTitle;

    public boolean needSms;
    public boolean needPassword;
    public boolean reloginByMobile;
    public boolean prefetchEnabled;
    /** The mobile link (related login) is offered for this login type. */
    public boolean mobileLinkEnabled;
    public boolean requestSdPermission;
    public boolean forceSdPermission;
    /** The guest's bind prompt may also offer to save the guest photo. */
    public boolean saveGuideEnabled;
    /** A dismissed bind prompt may show again. */
    public boolean repeatable;

    /**
     * Defaults: visible, enabled, clickable, tips shown, empty bind tips, and cache and expire
     * times of seven days in seconds (7 × 86400 = 604800). Everything else is off or null, and the
     * flags declared after needPassword, such as mobileLinkEnabled, keep Java's default of false.
     */
    protected LoginEntrance(int type) {
        this.type = type;
        this.name = null;
        this.title = null;
        this.cacheTime = 7 * 86400;
        this.expireTime = 7 * 86400;
        this.visible = true;
        this.enabled = true;
        this.clickable = true;
        this.showTips = true;
        this.bindTips = "";
        this.autoLogin = false;
        this.rememberLogin = false;
        this.skipVerify = false;
        this.forceLogin = false;
        this.hidden = false;
        this.hasPayItems = false;
        this.payInfo = null;
        this.extraUrl = null;
        this.extraTitle = null;
        this.needSms = false;
        this.needPassword = false;
    }

    /**
     * Sets each named field exactly as given; the flags declared after needPassword are not
     * parameters and stay false.
     */
    public LoginEntrance(int type, String name, String title, long cacheTime, long expireTime, boolean visible, boolean enabled, boolean clickable, boolean showTips, String bindTips, boolean autoLogin, boolean rememberLogin, boolean skipVerify, boolean forceLogin, boolean hidden, boolean hasPayItems, PayInfo payInfo, String extraUrl, String extraTitle, boolean needSms, boolean needPassword) {
        this.type = type;
        this.name = name;
        this.title = title;
        this.cacheTime = cacheTime;
        this.expireTime = expireTime;
        this.visible = visible;
        this.enabled = enabled;
        this.clickable = clickable;
        this.showTips = showTips;
        this.bindTips = bindTips;
        this.autoLogin = autoLogin;
        this.rememberLogin = rememberLogin;
        this.skipVerify = skipVerify;
        this.forceLogin = forceLogin;
        this.hidden = hidden;
        this.hasPayItems = hasPayItems;
        this.payInfo = payInfo;
        this.extraUrl = extraUrl;
        this.extraTitle = extraTitle;
        this.needSms = needSms;
        this.needPassword = needPassword;
    }

    /**
     * Returns the icon resource of this type's channel.
     */
    public int getIconResId(Context context) {
        ChannelConfig config = ChannelConfig.get(context, type);
        return config.iconResId;
    }

    // returns the bind tips of the guest entrance (type 2), otherwise null
    public String getBindTips(Activity context) {
        // Returns null for any other type or when the activity is destroyed; an empty bind tips
        // string falls back to the default tip text.
        if (2 == type && !ViewUtils.isActivityDestroyed(context)) {
            return TextUtils.isEmpty(bindTips) ? PluginHelper.getText(context, R.string.netease_mpay__login_guest_bind_tips_default) : bindTips;
        }
        return null;
    }

    /**
     * Returns the items only when hasPayItems is set and payInfo exists; otherwise returns null.
     */
    public ArrayList<ZoneInfo> getPayItems() {
        return (hasPayItems && payInfo != null) ? payInfo.items : null;
    }

    /**
     * The name field serves as the image URL, loaded at the avatar size with the channel icon as
     * the placeholder.
     */
    public void showIcon(Activity context, String channelName, View icon) {
        Resources resources = context.getResources();
        int size = resources.getDimensionPixelSize(R.dimen.netease_mpay__icon_avatar);
        new ImageLoader(name, size, size).setPlaceholder(ChannelConfig.get(context, type).iconResId).load(context, channelName, icon);
    }

    public void reportEvent(Context context, final String productCode) {
        // Returns early only when both title and name are empty; if just one is empty, both are
        // still saved.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(name)) return;

        // The saving runs off the caller's thread, and the task keeps a reference to context until
        // it runs.
        TaskExecutor2.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each call creates a new loader and store; title is saved before name.
                RecordStore store = new PayConfigLoader(context, productCode).getRecordStore();
                store.save(title);
                store.save(name);
            }
        });
    }
}
