/*
 * Routes game-side extension calls to the AASProxy singleton for real-name checks, countdown and
 * timeout alerts, and role enter/quit reporting, while the usual login, payment and account
 * overrides do nothing. extendFunc parses the JSON request and picks a handler by methodId. For
 * showAasTimeoutAlert, roleEnter and roleQuit it first requires the JF_LOGIN_AAS_VERSION property
 * to equal v3. A real-name check keeps its request in mCurrentCheckJson until onCheckResult either
 * repeats the check with it or reports a code through SdkMgr and clears it. When AASProxy reports
 * a rollback, the channel_aas entry is dropped from sdkInstMap.
 */
package com.netease.ntunisdk.netease;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.AasExitGameCallback;
import com.netease.mpay.MpayApi;
import com.netease.mpay.aas.AASProxy;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ChannelAAS extends SdkBase {
    private static final String TAG = "UniSDK aas_netease";

    private static final String PLATFORM_AD = "ad";
    private static final String PLATFORM_IOS = "ios";

    private static final String CHECK_REALNAME = "checkRealname";

    private static final String JF_LOGIN_AAS_VERSION = "JF_LOGIN_AAS_VERSION";
    private static final String V3 = "v3";

    /**
     * Request of the real-name check in progress. It is set by checkRealnameWithSn and cleared by
     * checkRealnameWithSnCallback, so a result that arrives with no check in progress is ignored.
     */
    private JSONObject mCurrentCheckJson;
    /**
     * Only written by checkUseAASv3, which rereads the property on every call, so this is just the
     * last value seen.
     */
    private boolean mUseAASv3 = false;

    public ChannelAAS(Context ctx) {
        super(ctx);

        // Advertises real-name checking as a feature of this channel as soon as it is built.
        setFeature(CHECK_REALNAME, true);
    }

    @Override
    public void ntExtendFunc(String func) {
        // Runs before the base dispatch, so that during a rollback the channel_aas entry is
        // already gone when the base implementation runs.
        tryRemoveChannelAAS();
        super.ntExtendFunc(func);
    }

    @Override
    public void ntGameLoginSuccess() {
        tryRemoveChannelAAS();
        super.ntGameLoginSuccess();
    }

    /**
     * Only acts while AASProxy reports a rollback. A missing entry is not an error; the log line
     * is written only when something was actually removed.
     */
    private void tryRemoveChannelAAS() {
        if (!AASProxy.getInstance().isAasRollback()) {
            return;
        }
        SdkBase old = (SdkBase) sdkInstMap.remove("channel_aas");
        if (old != null) {
            UniSdkUtils.e(TAG, "channel_aas removed");
        }
    }

    /**
     * The channel overrides from here to getChannel are empty or return null. This class supplies
     * only the AAS extension handling.
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void init(OnFinishInitListener statusListener) {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public void extendFunc(String uniStr) {
        // The base class sees every request first, including methodIds not handled here. Unknown
        // methodIds then fall through all branches silently.
        super.extendFunc(uniStr);
        try {
            JSONObject jBase = new JSONObject(uniStr);
            String methodId = jBase.optString("methodId");

            if ("checkRealnameWithSn".equalsIgnoreCase(methodId)) {
                checkRealnameWithSn(jBase);
            } else if ("disableAutoTimeoutAlert".equalsIgnoreCase(methodId)) {
                disableAutoTimeoutAlert(jBase);
            } else if ("showAasTimeoutAlert".equalsIgnoreCase(methodId)) {
                // Unless JF_LOGIN_AAS_VERSION is exactly v3, these three requests are dropped with
                // no reply to the caller.
                if (!checkUseAASv3()) {
                    return;
                }
                showAasTimeoutAlert(jBase);
            } else if ("roleEnter".equalsIgnoreCase(methodId)) {
                if (!checkUseAASv3()) {
                    return;
                }
                roleEnter(jBase);
            } else if ("roleQuit".equalsIgnoreCase(methodId)) {
                if (!checkUseAASv3()) {
                    return;
                }
                roleQuit(jBase);
            } else if ("updateAasCountdownPosition".equalsIgnoreCase(methodId)) {
                updateAasCountdownPosition(jBase);
            } else if ("queryAASLeftTime".equalsIgnoreCase(methodId)) {
                queryAASLeftTime(jBase);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, so the caller gets no callback.
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    @Override
    protected void gameLoginSuccess() {
        UniSdkUtils.d(TAG, "gameLoginSuccess");

        // On rollback the role is reported as entered right after game login, without any
        // roleEnter request from the game. Passing null is accepted because roleEnter never reads
        // its argument.
        if (AASProxy.getInstance().isAasRollback()) {
            roleEnter(null);
        }
    }

    /**
     * Entry point of the real-name check. onCheckResult may call it again with the stored request.
     * aid and hostId default to 0 when absent, and username falls back to the FULL_UIN property.
     */
    public void checkRealnameWithSn(JSONObject jBase) {
        mCurrentCheckJson = jBase;

        int aid = jBase.optInt("aid");
        int hostId = jBase.optInt("hostId");
        String sn = jBase.optString("clientLoginSn");
        String platformKey = getPlatform();
        String sdkuid = jBase.optString("sdkUid");
        String roleId = jBase.optString("roleId");
        String username = jBase.optString("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
        // Pushes the current alert and login-channel settings into AASProxy before every check,
        // including rechecks.
        updateAasConfig();
        AASProxy.getInstance().checkRealnameWithSn(sn, aid, sdkuid, roleId, hostId, platformKey, username);
    }

    /**
     * Must follow checkRealnameWithSn. If needRecheck is true, the stored request is resent
     * unchanged; otherwise success maps to code 0 and failure to code -1.
     */
    public void onCheckResult(boolean success, boolean needRecheck) {
        UniSdkUtils.d(TAG, "onCheckResult:" + success + " " + needRecheck);
        if (mCurrentCheckJson == null) {
            UniSdkUtils.d(TAG, "mCurrentCheckJson is null, onCheckResult ignore");
            return;
        }
        if (needRecheck) {
            checkRealnameWithSn(mCurrentCheckJson);
        } else {
            checkRealnameWithSnCallback(success ? RealnameCheckResult.STATUS_SUCCESS : RealnameCheckResult.STATUS_FAIL);
        }
    }

    private void checkRealnameWithSnCallback(int resultCode) {
        // Cleared before building the reply, so a later duplicate onCheckResult is ignored even if
        // building or sending the reply throws.
        mCurrentCheckJson = null;
        try {
            JSONObject jToSdk = new JSONObject();
            jToSdk.put("methodId", "checkRealnameWithSnCallback");
            JSONObject jResult = new JSONObject();
            jResult.put("code", resultCode);
            jToSdk.put("result", jResult);
            UniSdkUtils.d(TAG, "checkRealnameWithSnCallback:" + jToSdk.toString());
            SdkMgr.getInst().ntExtendFunc(jToSdk.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "checkRealnameWithSnCallback exception:" + e.getMessage());
        }
    }

    /**
     * Source-only annotation used just as a holder for the two result codes written into
     * result.code of the callback JSON.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface RealnameCheckResult {
        int STATUS_SUCCESS = 0;
        int STATUS_FAIL = -1;
    }

    protected boolean checkUseAASv3() {
        // Exact, case-sensitive match; an unset property defaults to an empty string and gives
        // false.
        mUseAASv3 = V3.equals(SdkMgr.getInst().getPropStr(JF_LOGIN_AAS_VERSION, ""));
        UniSdkUtils.d(TAG, "checkUseAASv3 = " + mUseAASv3);
        return mUseAASv3;
    }

    /**
     * Does nothing without an MpayApi. An empty JF_LOG_KEY is logged as an error, but
     * initialisation still goes ahead with it.
     */
    protected void initAas(MpayApi mpayApi) {
        UniSdkUtils.d(TAG, "initAas");
        if (mpayApi == null) {
            return;
        }
        String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String apiKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        String mainHost = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String openUdid = SdkMgr.getInst().getUdid();
        String loginChannel = SdkMgr.getInst().getChannel();
        String sdkVersion = SdkMgr.getInst().getSDKVersion(loginChannel);
        String packageChannel = SdkMgr.getInst().getAppChannel();
        UniSdkUtils.d(TAG, String.format("initAAS gameId:%s, mainHost:%s, loginChannel: %s, appChannel: %s, sdkVersion: %s", gameId, mainHost, loginChannel, packageChannel, sdkVersion));
        if (TextUtils.isEmpty(apiKey)) {
            UniSdkUtils.e(TAG, "apiKey empty");
        }
        mpayApi.initAAS(gameId, apiKey, loginChannel, packageChannel, openUdid, mainHost, sdkVersion);
        // When AAS requires the game to exit, the game receives {"methodId":"onAasExitGame"}
        // through extendFuncCall.
        mpayApi.setAasExitGameCallback(new AasExitGameCallback() {
            @Override
            public void onAasExitGame() {
                UniSdkUtils.d(TAG, "onAasExitGame");
                JSONObject jToCp = new JSONObject();
                try {
                    jToCp.put("methodId", "onAasExitGame");
                    ChannelAAS.this.extendFuncCall(jToCp.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "onAasExitGame JSONException:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Echoes the caller's own request back with a result field added. A null left time becomes an
     * empty string, so result is always a string.
     */
    private void queryAASLeftTime(JSONObject jBase) {
        String leftTime = AASProxy.getInstance().queryAASLeftTime();
        try {
            if (leftTime == null) {
                leftTime = "";
            }
            UniSdkUtils.d(TAG, "queryAASLeftTime:" + leftTime);
            jBase.put("result", leftTime);
            extendFuncCall(jBase.toString());
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "queryAASLeftTime JSONException:" + e.getMessage());
        }
    }

    /**
     * Ignores its argument and reads DISABLE_AUTO_TIMEOUT_ALERT instead. Only the value 1 disables
     * the alert; 0, the default, or any other value enables it.
     */
    private void disableAutoTimeoutAlert(JSONObject jBase) {
        UniSdkUtils.d(TAG, "disableAutoTimeoutAlert");
        int disable = SdkMgr.getInst().getPropInt("DISABLE_AUTO_TIMEOUT_ALERT", 0);
        AASProxy.getInstance().disableAutoTimeoutAlert(1 == disable);
    }

    private void showAasTimeoutAlert(JSONObject jBase) {
        UniSdkUtils.d(TAG, "showAasTimeoutAlert");
        AASProxy.getInstance().showAasTimeoutAlert();
    }

    private void roleEnter(JSONObject jBase) {
        UniSdkUtils.d(TAG, "roleEnter");

        // Checked again here because gameLoginSuccess reaches this method without going through
        // extendFunc.
        if (!checkUseAASv3()) {
            return;
        }

        updateAasConfig();

        // Each early return below skips the AASProxy call entirely, so the role is never reported
        // as entered.
        String clientLoginSn = getPropStr("CLIENT_LOGIN_SN");
        if (TextUtils.isEmpty(clientLoginSn)) {
            UniSdkUtils.d(TAG, "clientLoginSn empty，如果需要使用防沉迷，必须使用1.4.6或以上版本的母包");
            return;
        }

        String loginJsonB64 = getPropStr("UNISDK_LOGIN_JSON");
        if (TextUtils.isEmpty(loginJsonB64)) {
            UniSdkUtils.d(TAG, "please setPropStr UNISDK_LOGIN_JSON");
            return;
        }
        UniSdkUtils.d(TAG, "loginJsonB64 = " + loginJsonB64);
        try {
            // UNISDK_LOGIN_JSON is Base64-encoded UTF-8 JSON. A decoding or parsing failure lands
            // in the catch below and is only logged.
            String loginJsonStr = new String(Base64.decode(loginJsonB64, Base64.DEFAULT), "UTF-8");
            if (TextUtils.isEmpty(loginJsonStr)) {
                UniSdkUtils.d(TAG, "loginJsonStr empty");
                return;
            }

            JSONObject jLoginJson = new JSONObject(loginJsonStr);
            String aidJson = jLoginJson.optString("aid");
            String sdkuidJson = jLoginJson.optString("sdkuid");
            String usernameJson = jLoginJson.optString("username");
            // Only non-empty fields overwrite the stored properties. For example,
            // {"aid":"123","sdkuid":""} sets USERINFO_AID to 123 and keeps the previous UIN, and
            // the values are then read back from the properties.
            if (!TextUtils.isEmpty(aidJson)) {
                SdkMgr.getInst().setPropStr("USERINFO_AID", aidJson);
            }
            if (!TextUtils.isEmpty(sdkuidJson)) {
                SdkMgr.getInst().setPropStr("UIN", sdkuidJson);
            }
            if (!TextUtils.isEmpty(usernameJson)) {
                SdkMgr.getInst().setPropStr("FULL_UIN", usernameJson);
            }
            int aid = SdkMgr.getInst().getPropInt("USERINFO_AID", 0);
            String sdkuid = SdkMgr.getInst().getPropStr("UIN");
            String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
            int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
            String platformKey = SdkMgr.getInst().getPropStr("PLATFORM_KEY");
            String username = SdkMgr.getInst().getPropStr("FULL_UIN");
            UniSdkUtils.d(TAG, String.format(
                    Locale.US,
                    "roleEnter clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d, username:%s",
                    clientLoginSn, aid, sdkuid, roleId, hostId, username));
            AASProxy.getInstance().roleEnter(clientLoginSn, aid, sdkuid, roleId, hostId, platformKey, username);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "roleEnter, parse UNISDK_LOGIN_JSON exception:" + e.getMessage());
        }
    }

    private void roleQuit(JSONObject jBase) {
        UniSdkUtils.d(TAG, "roleQuit");
        if (!checkUseAASv3()) {
            return;
        }
        AASProxy.getInstance().roleQuit(6);
    }

    private void updateAasCountdownPosition(JSONObject jBase) {
        UniSdkUtils.d(TAG, "updateAasCountdownPosition");
        int xGravity = jBase.optInt("xGravity");
        int yGravity = jBase.optInt("yGravity");
        int xOffset = jBase.optInt("xOffset");
        int yOffset = jBase.optInt("yOffset");
        UniSdkUtils.d(TAG, "updateAasCountdownPosition xGravity:" + xGravity + ",yGravity" + yGravity + ",xOffset" + xOffset + ",yOffset" + yOffset);
        AASProxy.getInstance().updateAasCountdownPosition(xGravity, yGravity, xOffset, yOffset);
    }

    private void updateAasConfig() {
        // Called with null, which works because disableAutoTimeoutAlert ignores its argument.
        disableAutoTimeoutAlert(null);

        updateLoginChannel();
    }

    private void updateLoginChannel() {
        String channel = SdkMgr.getInst().getChannel();
        UniSdkUtils.d(TAG, "updateLoginChannel: " + channel);
        // An empty channel leaves the login channel last set on AASProxy unchanged.
        if (!TextUtils.isEmpty(channel)  ) {
            AASProxy.getInstance().setLoginChannel(channel);
        }
    }
}
