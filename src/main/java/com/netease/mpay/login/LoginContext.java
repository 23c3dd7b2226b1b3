/*
 * Keeps one process-wide session object that answers login feature questions. It stores the
 * activity, game id, account id and config passed to init, and builds a PayConfigLoader from them.
 * init must run before the other getters, because dataManager and activity start out null. The
 * feature checks combine the local AccountConfig, the server-side AccountTypeChecker and
 * AccountStatusChecker. It also holds a one-shot welcome message tied to a key:
 * cacheWelcomeExtraMsg stores it and takeCachedWelcomeMsg hands it out once.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.widget.AccountStatusChecker;

public class LoginContext {
    private volatile static LoginContext instance = null;

    /**
     * Double-checked locking: the volatile field lets other threads see the finished instance once
     * they skip the lock.
     */
    public static LoginContext getInstance() {
        if (instance == null) {
            synchronized (LoginContext.class) {
                if (instance == null) {
                    instance = new LoginContext();
                }
            }
        }
        return instance;
    }

    private LoginContext() {}

    private Activity activity;
    private String gameId;
    private String accountId;
    private MpayConfig config;

    private String cachedWelcomeKey = "";
    private String cachedWelcomeMsg = "";
    private PayConfigLoader dataManager;


    /**
     * 获取showWelcome时的extraMsg内容，仅返回1次，并清空缓存。
     * @param key 关键字
     * @return 最近1次cacheWelcomeExtraMsg的值
     */
    public String takeCachedWelcomeMsg(String key) {
        // The message is returned only when the key matches, but both fields are cleared on every
        // call. For example, cacheWelcomeExtraMsg("a","hi") followed by takeCachedWelcomeMsg("b")
        // returns "" and also drops "hi".
        String msg = TextUtils.equals(key, cachedWelcomeKey) ? cachedWelcomeMsg : "";
        cachedWelcomeKey = null;
        cachedWelcomeMsg = null;
        // After a take the cached message is null until the next cache call, so this guard keeps
        // the result non-null.
        return msg != null ? msg : "";
    }

    public void init(Activity activity, String gameId, String accountId, MpayConfig config) {
        this.activity = activity;
        this.gameId = gameId;
        this.accountId = accountId;
        this.config = config;
        dataManager = new PayConfigLoader(activity, gameId);
    }

    /**
     * 设置showWelcome时的extraMsg内容
     * @param key 关键字
     * @param msg 要设置的值
     */
    public void cacheWelcomeExtraMsg(String key, String msg) {
        Logger2.log("LoginContext: cacheWelcomeExtraMsg: " + key + ", " + msg);
        // An empty key or message leaves the previously cached pair untouched rather than clearing
        // it.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(msg)) {
            cachedWelcomeKey = key;
            cachedWelcomeMsg = msg;
        }
    }

    public AccountConfig getLoginConfig() {
        return dataManager.getSettingsStore().getAccountConfig();
    }

    public AccountTypeChecker getServerConfig() {
        // The server config is loaded again on every call; nothing is cached in this class.
        return AccountTypeChecker.load(activity, gameId);
    }

    public boolean isDouYinCloud() {
        if (!DouYinProxy.getInst().isCloud())
            return false;

        // Login type 30 is checked only when the DouYin proxy reports cloud mode; otherwise the
        // answer is false without loading the server config.
        return getServerConfig().isLoginTypeEnabled(activity, 30);
    }

    /**
     * 是否启用快捷登录：客户端开关启用，或 AccountStatusChecker 检查通过
     */
    public boolean isQuickLoginEnabled() {
        AccountConfig config = getLoginConfig();
        if (config.quickLoginEnabled)
            return true;
        else
            return AccountStatusChecker.isAvailable();
    }

    /**
     * 是否启用自动登录
     */
    public boolean isAutoLoginEnabled() {
        // Auto login needs both checks to pass. Quick login above needs only one of its two
        // checks.
        if (!AccountStatusChecker.isAvailable())
            return false;

        AccountTypeChecker checker = getServerConfig();
        return checker.autoLoginEnabled;
    }
}
