/*
 * Wraps the Douyin link and cloud-game SDKs behind one lazily created singleton. Availability is
 * read once in the constructor, and most methods return a neutral value (empty string, false, or
 * nothing) when it is off, so callers need no checks of their own. init must run before getConfig,
 * getDeviceInfo, getOsdkPkgType or loginWithGameUserId, because those use the activity, app id,
 * key and PayConfigLoader it stores. Cloud login fetches a value pair through SimpleTask, keeps
 * the first as the Douyin open id and hands the second to the cloud SDK. The OAuth methods are
 * gated by a separate Doulink availability check rather than the enable flag.
 */
package com.netease.mpay.bridge.douyin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.doulink.DoulinkSDK;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login2.SimpleTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.StringPairResp;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.SharedPrefs;
import com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame;
import com.netease.ntunisdk.netease_douyinlink.ttgame.GameRoleService;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class DouYinProxy {
    private static volatile DouYinProxy instance;
    /**
     * Fixed at construction; nothing in this class changes it afterwards.
     */
    private boolean enabled = false;

    private Activity activity;
    private String appId;
    private String appKey;
    private MpayConfig mpayConfig;
    private PayConfigLoader configProvider;

    /**
     * Null means not read yet; after the first call it holds the result, including 0 when reading
     * failed.
     */
    private Integer osdkPkgType = null; // 缓存 config.json 配置
    /**
     * Stays empty until loginWithGameUserId succeeds and stores the first value of the response.
     */
    private String douyinOpenId = ""; // 登录成功后

    private DouYinProxy() {
        enabled = SdkAvailability.isDouyinLinkAvailable();
    }

    public static DouYinProxy getInst() {
        if (instance == null) {
            synchronized (DouYinProxy.class) {
                if (instance == null) {
                    instance = new DouYinProxy();
                }
            }
        }
        return instance;
    }

    public void init(Activity a, String appId, String gameId, MpayConfig mpayConfig) {
        activity = a;
        this.appId = appId;
        // The gameId argument is kept as appKey and passed to SimpleTask under that name.
        this.appKey = gameId;
        this.mpayConfig = mpayConfig;
        configProvider = new PayConfigLoader(a, appId);
    }

    public AccountConfig getConfig() {
        return configProvider.configs().get();
    }

    public DeviceInfo getDeviceInfo() {
        return configProvider.devices().get();
    }

    public boolean isEnable() {
        return enabled;
    }

    public boolean isCloud() {
        if (!enabled) {
            return false;
        }
        return CloudGame.getInst().isRunningCloud();
    }

    public String getCloudRiskInfo() {
        if (!enabled) {
            return "";
        }
        String riskInfo = CloudGame.getInst().getCloudRiskInfo();
        return !TextUtils.isEmpty(riskInfo) ? riskInfo : "";
    }

    public int getOsdkPkgType() {
        // A cached 0 from a failed read is returned as well, so a failed read is not retried.
        if (osdkPkgType != null) {
            return osdkPkgType;
        }
        int result = 0;
        try {
            InputStream inputStream = activity.getAssets().open("config.json");
            String configText = Base64Util.readString(inputStream);
            JSONObject configJson = new JSONObject(configText);
            // A missing key or non-numeric value gives 0; any exception from opening or parsing
            // the asset also leaves 0.
            result = configJson.optInt("osdk_pkg_type", 0);
        } catch (IOException e) {
            Logger2.log(e);
        } catch (Exception e) {
            Logger2.log(e);
        }
        osdkPkgType = result;
        return result;
    }

    public void clearDouYinAuthInfo() {
        if (!enabled) {
            return;
        }
        GameRoleService.getInst().clearDouYinAuthInfo();
    }

    public String getGameUserId() {
        if (!enabled) {
            return "";
        }
        return SharedPrefs.getString("GLOBAL_GAME_USER_ID", "");
    }

    public String getDouyinOpenId() {
        if (!enabled) {
            return "";
        }
        // Empty until a cloud login succeeds; a null response value is also reported as empty.
        return douyinOpenId != null ? douyinOpenId : "";
    }

    public void loginWithGameUserId() {
        if (!enabled) {
            return;
        }
        // Only cloud sessions log in this way; isCloud is false whenever the proxy is disabled.
        if (!isCloud()) {
            Logger2.log("DouYinProxy: loginWithGameUserId: not cloud");
            return;
        }
        new SimpleTask(activity, appId, appKey, new ResultCallback2<StringPairResp>() {
            @Override
            public void onError(ResultCallback2.ErrorCode code, String desc) {
                Logger2.log("DouYinProxy: getGameCode: " + code + " " + desc);
                CloudGame.getInst().cloudGameLog("DouYinProxy: getGameCode: " + code + " " + desc);
            }

            @Override
            public void onSuccess(StringPairResp resp) {
                Logger2.log("DouYinProxy: getGameCode: " + resp.first);
                DouYinProxy.this.douyinOpenId = resp.first;
                // The second response value goes to the cloud SDK together with the stored game
                // user id.
                CloudGame.getInst().loginWithGameUserId(activity, getGameUserId(), resp.second);
            }
        }).execute();
    }

    public void showOAuthAlert(Context context, String authUrl, DoulinkSDK.OAuthCallback callback) {
        if (!SdkAvailability.isDoulinkAvailable()) {
            Logger2.log("DouYinProxy: showOAuthAlert: not enable");
            return;
        }
        Logger2.log("DouYinProxy: showOAuthAlert: url=" + authUrl);
        // When the SDK returns false, the callback is invoked here with false and an empty string
        // so the caller still gets an outcome.
        if (DoulinkSDK.showOAuthAlert(context, authUrl, callback)) {
            Logger2.log("DouYinProxy: showOAuthAlert: success");
        } else {
            Logger2.log("DouYinProxy: showOAuthAlert: fail");
            callback.onResult(false, "");
        }
    }

    public void handleOAuthResult(Context context, boolean b) {
        if (!SdkAvailability.isDoulinkAvailable()) {
            Logger2.log("DouYinProxy: handleOAuthResult: not enable");
            return;
        }
        Logger2.log("DouYinProxy: handleOAuthResult: isSuccess=" + b);
        // Forwards the outcome to DoulinkSDK as given; only the availability check and logging
        // happen here.
        DoulinkSDK.handleOAuthResult(context, b);
    }
}
