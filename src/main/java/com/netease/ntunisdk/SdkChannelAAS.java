/*
 * Connects the AntiAddiction singleton to the SdkBase channel interface. init reads the game id,
 * log key, main host and channel details from SdkMgr properties and registers callbacks that turn
 * engine events into JSON messages for the game, sent through extendFuncCall or
 * SdkMgr.ntExtendFunc. Requests from the game arrive as JSON in extendFunc, which dispatches on
 * methodId to role enter and quit, countdown, left-time, skin and real-name operations. A
 * real-name check is a round trip: checkRealnameWithSn stores the request in mCurrentCheckJson,
 * the engine answers through onCheckResult or the dialog path, and checkRealnameWithSnCallback
 * clears the field and reports a code. hasShowRealnameDialog is read and cleared under this
 * object's monitor, so a dialog result is processed once even though both extendFunc and the
 * resume task may try.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.aas.AASCallback;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.JFGasSignHandler;
import com.netease.ntunisdk.aas.RealNameDialog;
import com.netease.ntunisdk.aas.hw.GetPlayerDurationCallback;
import com.netease.ntunisdk.aas.wigdet.Alerter;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;
import com.netease.ntunisdk.aas.wigdet.Tracker;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.utils.ChannelAASUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkChannelAAS extends SdkBase {
    public static final String CHANNEL = "channel_aas";
    public static final String CHANNEL_VERSION = "1.10.0";

    public static final String TAG = "UniSDK SdkChannelAAS";

    /**
     * Receives the player type and duration parsed in unisdkChannelAASGetPlayerExtraInfo; while it
     * is null, that request is only logged.
     */
    private GetPlayerDurationCallback mGetPlayerDurationCallback;

    /**
     * Feature key read by updateRealNameDialogStatus and passed as the second flag of
     * setRealNameDialogStatus.
     */
    private static final String MODE_HAS_REALNAME_NOTIFY_TO_AAS = "MODE_HAS_REALNAME_NOTIFY_TO_AAS";
    /**
     * Feature key whose value is cached in mHasFeatureRefillRealname by
     * updateRealNameDialogStatus.
     */
    private static final String MODE_HAS_REFILL_REALNAME_DIALOG = "MODE_HAS_REFILL_REALNAME_DIALOG";

    /**
     * Advertised as enabled in the constructor.
     */
    private static final String CHECK_REALNAME = "checkRealname";

    /**
     * Main host last handed to the engine. updateAasMainHost compares the property against it
     * without regard to case, so the engine is updated only when the host actually changes.
     */
    private String mGas3Url = "";

    /**
     * Refreshed by updateRealNameDialogStatus; while it is false, showRealNameDialog returns false
     * and sends nothing.
     */
    private boolean mHasFeatureRealnameDialog = false;
    /**
     * Refreshed by updateRealNameDialogStatus; while it is false, refillRealName returns false and
     * sends nothing.
     */
    private boolean mHasFeatureRefillRealname = false;

    /**
     * The pending real-name check request. It is non-null from checkRealnameWithSn until
     * checkRealnameWithSnCallback runs. onCheckResult and checkRealnameStatus ignore results while
     * it is null, and the resume task derives isChecking from it.
     */
    private JSONObject mCurrentCheckJson;

    /**
     * True while a request sent by showRealNameDialog has no processed result. It is set under the
     * monitor in showRealNameDialog and cleared under it by whichever runs first, extendFunc or
     * the resume task, so the other one skips.
     */
    private volatile boolean hasShowRealnameDialog = false;
    
    /**
     * Source-only marker that documents the int codes checkRealnameWithSnCallback may send; it
     * carries no runtime checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface RealnameCheckResult {
        /**
         * Sent when the network was fine but realname_status is missing or is not one of "0" to
         * "3".
         */
        int STATUS_FAIL_REALNAME_UNKNOWN = -3;
        /**
         * Mapped from realname_status "0".
         */
        int STATUS_FAIL_REALNAME_NOT_SET = -1;
        /**
         * Mapped from realname_status "1", "2" or "3".
         */
        int STATUS_FAIL_REALNAME_SET = -2;
        /**
         * Also sent when the engine reports a bad network, and when shouldCheckEnter is false so
         * no check is made.
         */
        int STATUS_SUCCESS = 0;
    }
    
    private static final String PLATFORM_AD = "ad";

    /**
     * Marks this channel through the properties as a second channel with no payment, and
     * advertises the checkRealname feature.
     */
    public SdkChannelAAS(Context con) {
        super(con);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
        setFeature(CHECK_REALNAME, true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // finishInit(0) is reported as soon as initAas returns, with no dependence on what the
        // engine's init does.
        initAas();
        listener.finishInit(0);
    }

    private void initAas() {
        UniSdkUtils.d(TAG, "initAas");
        String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String apiKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        // Stored here so that later calls to updateAasMainHost can skip an unchanged host.
        mGas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String udid = SdkMgr.getInst().getUdid();
        String loginChannel = SdkMgr.getInst().getChannel();
        String sdkVersion = SdkMgr.getInst().getSDKVersion(loginChannel);
        String appChannel = SdkMgr.getInst().getAppChannel();

        UniSdkUtils.d(TAG, String.format("initAAS gameId:%s, mainHost:%s, loginChannel: %s, appChannel: %s, sdkVersion: %s",
                gameId, mGas3Url, loginChannel, appChannel, sdkVersion));

        // An empty log key is only logged; initialisation still goes ahead with it.
        if (TextUtils.isEmpty(apiKey)) {
            UniSdkUtils.e(TAG, "apiKey empty");
        }


        initAAS(gameId, apiKey, loginChannel, appChannel, udid, mGas3Url, sdkVersion);
    }

    private void initAAS(String gameId, String apiKey, String loginChannel, String appChannel, String udid, String mainHost, String sdkVersion) {
        UniSdkUtils.d(TAG, String.format("initAAS: %s, %s, %s, %s", gameId, loginChannel, udid, mainHost));
        // This channel's own SKIN_TYPE takes precedence, and the SdkMgr property is the fallback.
        String propSkinType = getPropStr("SKIN_TYPE");
        if(TextUtils.isEmpty(propSkinType)){
            propSkinType = SdkMgr.getInst().getPropStr("SKIN_TYPE");
        }
        UniSdkUtils.d(TAG, "SKIN_TYPE: "+propSkinType);
        // 设置样式
        AntiAddiction.getInstance().setSkinPath(propSkinType);

        // myCtx must be an Activity, or this cast throws ClassCastException. The callback object
        // is kept by the engine and drives the rest of this class.
        AntiAddiction.getInstance().init((Activity) myCtx, gameId, apiKey, loginChannel, appChannel, udid, mainHost, sdkVersion, new AASCallback() {
            @Override
            public void onTimeOut() {
                UniSdkUtils.d(TAG, "onReachAASTimeout");
                // The timeout is forwarded to the game as methodId "didReachAasTimeout". If
                // building the JSON fails, the failure is logged and the object is still sent.
                JSONObject jsonOut = new JSONObject();
                try {
                    jsonOut.put("methodId", "didReachAasTimeout");
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "onReachAASTimeout exception:" + e.getMessage());
                }
                extendFuncCall(jsonOut.toString());
            }

            @Override
            public void onLogout() {
                UniSdkUtils.d(TAG, "onLogout");
                // Logout runs before the exit-game message, so the game sees the logged-out state
                // when onAasExitGame arrives.
                callbackLogoutDone();
                callbackOnAasExitGame();
            }

            @Override
            public void onError(int code, String message) {
                UniSdkUtils.d(TAG, String.format(Locale.CHINA, "AAS Error: %d, %s", code, message));
            }

            @Override
            public void onCheckResult(boolean badNet, boolean isRealName, HashMap<String, String> hashMap) {
                UniSdkUtils.d(TAG, "onCheckResult:" + badNet + " " + isRealName + " " + hashMap);
                // A result with no pending check, for example one that has already been answered,
                // is dropped.
                if(mCurrentCheckJson == null) {
                    UniSdkUtils.d(TAG, "mCurrentCheckJson is null, onCheckResult ignore");
                    return;
                }
                if(isRealName) {
                    // For a real-named player, the same request is sent again instead of reporting
                    // a code; this resets mCurrentCheckJson and calls the engine once more.
                    checkRealnameWithSn(mCurrentCheckJson);
                    return;
                }
                // Worked cases: badNet true gives 0, so a bad network counts as a pass. badNet
                // false with realname_status "2" gives -2. A null map or an unknown status keeps
                // -3.
                int code = RealnameCheckResult.STATUS_FAIL_REALNAME_UNKNOWN;
                if(badNet){
                    code = RealnameCheckResult.STATUS_SUCCESS;
                } else if(hashMap != null) {
                    String realnameStatus = hashMap.get("realname_status");
                    if("0".equals(realnameStatus)) {
                        code = RealnameCheckResult.STATUS_FAIL_REALNAME_NOT_SET;
                    } else if("1".equals(realnameStatus) || "2".equals(realnameStatus) || "3".equals(realnameStatus)) {
                        code = RealnameCheckResult.STATUS_FAIL_REALNAME_SET;
                    }
                }
                checkRealnameWithSnCallback(code);
            }

            @Override
            public void onAASLeftTime(boolean needAAS, long leftTime) {
                UniSdkUtils.d(TAG, "onAASLeftTime, needAAS:"+needAAS+", leftTimeSeconds:"+leftTime);
                // The bind prompt appears only when protection applies, no time is left (0 or
                // negative seconds), and both the auto-bind and guest-login features are on.
                // Confirming the prompt binds the guest account and then logs out.
                if (needAAS && leftTime <= 0) {
                    boolean autoGuestBind = SdkMgr.getInst().hasFeature("INNER_MODE_AAS_AUTO_GUESTBIND");
                    boolean hasGuestLogined = SdkMgr.getInst().hasFeature("UNISDK_GUEST_LOGIN_STATE");
                    UniSdkUtils.d(TAG, "autoGuestBind:" + autoGuestBind + ",hasGuestLogined:" + hasGuestLogined);
                    if (autoGuestBind && hasGuestLogined) {
                        String title = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_tips", "string"));
                        String positive = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_positive", "string"));
                        Alerter.showDialog(myCtx, title, "亲爱的玩家，非常抱歉，当前帐号已经到达时间限制，为了正常的游戏体验，请完成帐号绑定！", positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UniSdkUtils.d(TAG, "ntGuestBind and logout");
                                SdkMgr.getInst().ntGuestBind();
                                callbackLogoutDone();
                            }
                        }, null, null);
                    }
                }
                // NEED_AAS is stored as 1 or 0, and the left-time callback is sent in every case,
                // whether or not a prompt was shown.
                setPropInt("NEED_AAS", needAAS ? 1 : 0);
                callbackAASLeftTime(needAAS, leftTime);
            }

            @Override
            public void onRefreshRealname() {

            }

            @Override
            public void onRefillRealname(boolean isChecking, boolean isFromGuide) {
                // The boolean result of refillRealName is discarded here.
                refillRealName(isChecking, isFromGuide);
            }
        });
        AntiAddiction.getInstance().setRealNameDialog(new RealNameDialog() {
            @Override
            public boolean showRealName(boolean checkRealname, boolean isFromAASTimeout, String extra) {
                // Returns whether a dialog request was sent. isFromAASTimeout becomes
                // isForceRealName in the message, and extra is not used.
                return showRealNameDialog(checkRealname, isFromAASTimeout);
            }
        });
        AntiAddiction.getInstance().setJFGasSignHandler(new JFGasSignHandler() {
            @Override
            public boolean addJFGasSign(Map<String, String> map, String signData, String clientId, String clientSecret) {
                try {
                    // The key is read from the properties again on each call. Any exception makes
                    // the handler return false.
                    ChannelAASUtils.addJFGasSign(map, SdkMgr.getInst().getPropStr("JF_LOG_KEY"), signData, clientId, clientSecret);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Shows a fixed sample text containing ntsdk link tags, with listeners that do nothing, and
     * returns what showAASDialog returns.
     */
    private boolean testShowAASDialog() {
        String title = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_tips", "string"));
        String positive = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_positive", "string"));
        String msg = "根据国家相关法规规定，8周岁以下（不含）无法进行游戏充值。\n" +
                "根据国家相关法规规定，8周岁以下（不含）无法进行游戏充值。\n" +
                "根据国家相关法规规定，8周岁以下（不含）无法进行游戏充值。\n" +
                "关于<ntsdk action=\"outlink\" href=\"https://www.baidu.com\" color=\"0x0000FF\" underline=\"true\">点击跳转百度</ntsdk>\n" +
                "关于<ntsdk action=\"openlink\" href=\"https://www.baidu.com\" color=\"0x28B2C7\" underline=\"true\" open_type=\"webview\">测试OpenLink Action</ntsdk>\n" +
                "根据国家相关法规规定，8周岁以下（不含）无法进行游戏充值。\n" +
                "\n" +
                "关于<ntsdk action=\"outlink\" href=\"https://sdk-docs.example/doc/page/faq/zh/login/faq_anti_addiction_v3#%E9%98%B2%E6%B2%89%E8%BF%B7-v3-%E7%89%88%E6%9C%AC%E6%8E%A5%E5%85%A5\" color=\"0x00FF00\" underline=\"true\">UniSDK防沉迷v3接入文档</ntsdk>";
        return showAASDialog(title,
                msg, new NtSdkTagParser.OnSpanClickListener() {
                    @Override
                    public void onClick(String uniqueId, String action, String content, String href, String openType) {
                    }
                }, positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, null);
    }

    @Override
    public String getLoginSession() {
        // Reports "not_login" until the base class considers the user logged in.
        if(hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        // Returns an empty string while not logged in.
        if(hasLogin()) {
            return getPropStr("UIN");
        }
        return "";
    }

    @Override
    protected void gameLoginSuccess() {
        UniSdkUtils.d(TAG, "gameLoginSuccess");
        if(!ChannelAASUtils.shouldClientEnter()){
            return;
        }
        // The configuration is refreshed first, so that roleEnter uses the current host, dialog
        // flags and channel.
        updateAasConfig();
        String clientSn = SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN");
        String tips = "如果需要使用防沉迷，必须使用1.4.6或以上版本的母包";
        // Without a client login serial number, only a log line is written and no role session
        // starts.
        if(TextUtils.isEmpty(clientSn)){
            UniSdkUtils.d(TAG, "clientLoginSn empty，" + tips);
        } else {
            // A missing aid or host id is sent to the engine as 0.
            int aid = SdkMgr.getInst().getPropInt("USERINFO_AID", 0);
            String uid = SdkMgr.getInst().getPropStr("UIN");
            String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
            int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
            String platform = SdkMgr.getInst().getPlatform();
            String username = SdkMgr.getInst().getPropStr("FULL_UIN");
            UniSdkUtils.d(TAG, String.format(Locale.CHINA, "roleEnter clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d, username:%s",
                    clientSn, aid, uid, roleId, hostId, username));
            saveClientLog("step", "client_enter_start", "func", "SdkChannelAAS.gameLoginSuccess");
            AntiAddiction.getInstance().roleEnter(clientSn, aid, uid, roleId, hostId, platform, username);
        }
    }

    @Override
    protected String getUniSDKVersion() {
        // Appends "1" to the channel version; for example, "1.10.0" becomes "1.10.01".
        return getSDKVersion() + "1";
    }

    public void updateAasMainHost() {
        String mainHost = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL", "");
        if (TextUtils.isEmpty(mainHost)) {
            UniSdkUtils.d(TAG, "updateAasMainHost propGas3Url empty");
            return;
        }
        if (!mainHost.equalsIgnoreCase(mGas3Url)) {
            mGas3Url = mainHost;
            UniSdkUtils.d(TAG, "updateAasMainHost:" + mGas3Url);
            updateAasMainHost(mGas3Url);
        }
    }

    /**
     * Sends any host straight to the engine, with no comparison and without updating mGas3Url.
     */
    public void updateAasMainHost(String mainHost) {
        UniSdkUtils.d(TAG, "updateAasMainHost : " + mainHost);
        AntiAddiction.getInstance().updateMainHost(mainHost);
    }

    /**
     * Runs before gameLoginSuccess, roleEnter and checkRealnameWithSn start engine work, so the
     * auto-timeout flag, host, dialog flags and channel reflect the current properties.
     */
    private void updateAasConfig() {
        // Passing null is fine, because disableAutoTimeoutAlert does not read its argument.
        disableAutoTimeoutAlert(null);
        updateAasMainHost();
        updateRealNameDialogStatus();
        updateLoginChannel();
    }
    
    private void updateLoginChannel() {
        String loginChannel = SdkMgr.getInst().getChannel();
        UniSdkUtils.d(TAG, "updateLoginChannel: " + loginChannel);
        // With an empty channel, neither the login channel nor the engine configuration is
        // updated.
        if (!TextUtils.isEmpty(loginChannel)) {
            AntiAddiction.getInstance().setLoginChannel(loginChannel);

            String appChannel = SdkMgr.getInst().getAppChannel();
            String sdkVersion = SdkMgr.getInst().getSDKVersion(loginChannel);
            AntiAddiction.getInstance().updateAASConfig(loginChannel, appChannel, sdkVersion);
        }
    }

    private void updateRealNameDialogStatus() {
        // The features are re-read on every call, so showRealNameDialog and refillRealName follow
        // their latest values.
        mHasFeatureRealnameDialog = SdkMgr.getInst().hasFeature("FEATURE_HAS_REALNAME_DIALOG");

        boolean hasRealnameNotifyToAas = SdkMgr.getInst().hasFeature(MODE_HAS_REALNAME_NOTIFY_TO_AAS);

        mHasFeatureRefillRealname = SdkMgr.getInst().hasFeature(MODE_HAS_REFILL_REALNAME_DIALOG);

        AntiAddiction.getInstance().setRealNameDialogStatus(mHasFeatureRealnameDialog,
                hasRealnameNotifyToAas, mHasFeatureRefillRealname);
    }

    @Override
    public void extendFunc(String json) {
        try {
            UniSdkUtils.d(TAG, "extendFunc:" + json);
            JSONObject jsonObject = new JSONObject(json);
            String methodId = jsonObject.optString("methodId");
            if ("showAasTimeoutAlert".equalsIgnoreCase(methodId)) {
                // Role and timeout operations are skipped entirely when shouldClientEnter is
                // false.
                if(!ChannelAASUtils.shouldClientEnter()){
                    return;
                }
                showAasTimeoutAlert(jsonObject);
            } else if ("roleEnter".equalsIgnoreCase(methodId)) {
                if(!ChannelAASUtils.shouldClientEnter()){
                    return;
                }
                roleEnter(jsonObject);
            } else if ("roleQuit".equalsIgnoreCase(methodId)) {
                if(!ChannelAASUtils.shouldClientEnter()){
                    return;
                }
                roleQuit(jsonObject);
            } else if ("disableAutoTimeoutAlert".equalsIgnoreCase(methodId)){
                // The request object is passed on but not read; the DISABLE_AUTO_TIMEOUT_ALERT
                // property decides.
                disableAutoTimeoutAlert(jsonObject);
            } else if ("updateAasCountdownPosition".equalsIgnoreCase(methodId)) {
                updateAasCountdownPosition(jsonObject);
            } else if ("queryAASLeftTime".equalsIgnoreCase(methodId)) {
                queryAASLeftTime(jsonObject);
            } else if("checkRealnameWithSn".equalsIgnoreCase(methodId)) {
                // The transaction id and the start log are saved before the gate, so they are
                // recorded even when the check is skipped.
                Tracker.getInstance().saveLoginUniTransactionId();
                saveClientLog("step", "check_enter_start", "func", "extendFunc");
                // When checks are off, the game gets code 0 at once and the engine is not called.
                if(!ChannelAASUtils.shouldCheckEnter()){
                    UniSdkUtils.d(TAG, "shouldCheckEnter: false, direct callback");
                    checkRealnameWithSnCallback(RealnameCheckResult.STATUS_SUCCESS);
                    return;
                }
                checkRealnameWithSn(jsonObject);
            } else if("updateRealnameStatus".equalsIgnoreCase(methodId)) {
                updateRealnameStatus(jsonObject);
            } else if("unisdkChannelAAS".equalsIgnoreCase(methodId)) {
                // A result that answers showRealnameDialog is processed only if the flag is still
                // set. The flag is cleared first, so the delayed resume task finds nothing to do.
                if("showRealnameDialog".equals(jsonObject.optString("sourceMethodId"))) {
                    synchronized (this) {
                        if (hasShowRealnameDialog) {
                            setHasShowRealnameDialog(false);
                            UniSdkUtils.d(TAG, "extendFunc unisdkChannelAAS");
                            unisdkChannelAAS(jsonObject);
                        }
                    }
                } else {
                    // Results from any other source are processed without looking at the flag.
                    unisdkChannelAAS(jsonObject);
                }
            } else if("unisdkChannelAASRoleQuit".equalsIgnoreCase(methodId)) {
                if(!ChannelAASUtils.shouldClientEnter()){
                    return;
                }
                // A missing code becomes -1, which falls outside the accepted set, so nothing
                // happens.
                int code = jsonObject.optInt("code", -1);
                UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit, code = " + code);
                // Only codes 12, 0, 3 and 2 end the role session.
                if(code == 12
                        || code == 0
                        || code == 3
                        || code == 2) {
                    roleQuit(jsonObject);
                }
            } else if("unisdkChannelAASGetPlayerExtraInfo".equalsIgnoreCase(methodId)) {
                if(!ChannelAASUtils.shouldClientEnter()){
                    return;
                }
                unisdkChannelAASGetPlayerExtraInfo(jsonObject);
            } else if("setSkin".equals(methodId)) {
                setSkin(jsonObject);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.d(TAG, "sdkOnResume");
        super.sdkOnResume();
        if(mHasFeatureRealnameDialog && hasShowRealnameDialog) {
            UniSdkUtils.d(TAG, "postDelayed unisdkChannelAAS");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (SdkChannelAAS.this) {
                        if (hasShowRealnameDialog) {
                            setHasShowRealnameDialog(false);
                            UniSdkUtils.d(TAG, "handleOnResume unisdkChannelAAS");
                            JSONObject jsonInfo = new JSONObject();
                            try {
                                // With a check pending, isChecking is true, so unisdkChannelAAS
                                // goes to checkRealnameStatus. There, with neither hasRealNameSet
                                // nor result present, the real-name guide dialog is shown. With no
                                // check pending, updateRealnameStatus runs with hasRealNameSet
                                // false.
                                jsonInfo.put("isChecking", mCurrentCheckJson != null ? true : false);
                            } catch (JSONException e) {
                            }
                            unisdkChannelAAS(jsonInfo);
                        }
                    }
                }
            }, 500);
        }
    }

    private void checkRealnameWithSn(JSONObject json) {
        // The request is stored before the engine call, so onCheckResult and checkRealnameStatus
        // can find it.
        mCurrentCheckJson = json;
        // Missing numeric fields become 0 and missing text fields become "". The username falls
        // back to the FULL_UIN property.
        int aid = json.optInt("aid");
        int hostId = json.optInt("hostId");
        String sn = json.optString("clientLoginSn");
        String platform = json.optString("platform");
        String sdkUid = json.optString("sdkUid");
        String roleId = json.optString("roleId");
        String username = json.optString("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
        updateAasConfig();
        AntiAddiction.getInstance().checkRealnameWithSn(sn, aid, sdkUid, roleId, hostId, platform, username);
    }

    private void checkRealnameWithSnCallback(@RealnameCheckResult int code) {
        // The pending check is cleared before reporting, so any later engine result for it is
        // ignored. The reply goes through SdkMgr.ntExtendFunc, and any exception is only logged.
        mCurrentCheckJson = null;
        try {
            saveCheckEnterDoneClientLog(code);
            JSONObject jsonOut = new JSONObject();
            jsonOut.put("methodId", "checkRealnameWithSnCallback");
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("code", code);
            jsonOut.put("result", jsonInfo);
            UniSdkUtils.d(TAG, "checkRealnameWithSnCallback:" + jsonOut.toString());
            SdkMgr.getInst().ntExtendFunc(jsonOut.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "checkRealnameWithSnCallback exception:" + e.getMessage());
        }
    }
    
    private void saveCheckEnterDoneClientLog(final int code) {
        // raw_code keeps the exact code, while info.code reduces it to "0" for success and "1" for
        // anything else. For example, -2 gives raw_code "-2" and code "1".
        Map<String, Object> map = new HashMap<String, Object>(){{
            put("step", "check_enter_done");
            put("func", "checkRealnameWithSnCallback");
            put("raw_code", String.valueOf(code));
            Map info = new HashMap();
            info.put("code", code == 0 ? "0" : "1");
            put("raw_info", info);
        }};
        saveClientLog(map);
    }

    private void callbackOnAasExitGame() {
        UniSdkUtils.d(TAG, "onAasExitGame");
        JSONObject jsonObject = new JSONObject();
        try {
            // Tells the game through extendFuncCall that the engine ended play; it runs after
            // callbackLogoutDone.
            jsonObject.put("methodId", "onAasExitGame");
            extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "onAasExitGame JSONException:" + e.getMessage());
        }
    }

    private void callbackLogoutDone() {
        saveClientLog("step", "aas_logout_start", "func", "SdkChannelAAS.callbackLogoutDone");
        // The guest case is true only when SdkMgr reports no login and its channel equals this
        // fixed name.
        boolean isGuestLogin = !SdkMgr.getInst().hasLogin() && "netease".equals(SdkMgr.getInst().getChannel());
        // Guests and channels without FEATURE_HAS_LOGOUT are logged out here: the role session
        // ends, the properties of this channel and of SdkMgr are reset, and logoutDone(0) is sent.
        // SdkMgr.getInst() must be an SdkBase, or the cast throws. All other cases go through the
        // channel's own ntLogout.
        if(isGuestLogin || !SdkMgr.getInst().hasFeature("FEATURE_HAS_LOGOUT")) {
            UniSdkUtils.d(TAG, "unisdkChannelAAS direct logout");
            this.roleQuit(null);

            this.resetCommonProp();
            ((SdkBase) SdkMgr.getInst()).resetCommonProp();
            ((SdkBase) SdkMgr.getInst()).logoutDone(0);
        } else {
            UniSdkUtils.d(TAG, "channel ntLogout");
            SdkMgr.getInst().ntLogout();
        }
    }

    private void callbackAASLeftTime(boolean needAAS, long leftTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "aasLeftTime");
            // needAAS is sent as 1 or 0, and status is always 0.
            jsonObject.put("needAAS", needAAS ? 1 : 0);
            jsonObject.put("status", 0);
            jsonObject.put("leftTimeSeconds", leftTime);
            extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the game to show the refill flow and returns true once the message is sent. It returns
     * false when the feature is off or when building or sending the message throws. isFromGuide is
     * sent as isForceRealName.
     */
    private boolean refillRealName(boolean isChecking, boolean isFromGuide) {
        if(!mHasFeatureRefillRealname){
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "refillRealName");
            jsonObject.put("unisdkChannelAAS", true);
            jsonObject.put("isFromAAS", true);
            jsonObject.put("isChecking", isChecking);
            jsonObject.put("isForceRealName", isFromGuide);
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
            return true;
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "refillRealName exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Synchronized with extendFunc and the resume task, so at most one dialog request is
     * outstanding. A second call while one is pending logs the fact and returns false.
     */
    private synchronized boolean showRealNameDialog(boolean checkRealname, boolean isFromGuide) {
        if(!mHasFeatureRealnameDialog){
            return false;
        }
        try {
            if(!hasShowRealnameDialog) {
                setHasShowRealnameDialog(true);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("methodId", "showRealnameDialog");
                jsonObject.put("unisdkChannelAAS", true);
                jsonObject.put("isFromAAS", true);
                jsonObject.put("isChecking", checkRealname);
                jsonObject.put("isForceRealName", isFromGuide);
                SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
                return true;
            }
            UniSdkUtils.d(TAG, "showRealnameDialog exist");
        } catch (Exception e) {
            // If sending fails, the flag is reset so that a later call can try again.
            setHasShowRealnameDialog(false);
            UniSdkUtils.d(TAG, "showRealnameDialog exception:" + e.getMessage());
        }
        return false;
    }

    private void setHasShowRealnameDialog(boolean isShowing) {
        UniSdkUtils.d(TAG, "setHasShowRealnameDialog, showing = " + isShowing);
        hasShowRealnameDialog = isShowing;
    }

    private void updateAasCountdownPosition(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "updateAasCountdownPosition");

        // Missing keys are passed to the engine as 0.
        int xGravity = jsonObject.optInt("xGravity");
        int yGravity = jsonObject.optInt("yGravity");
        int xOffset = jsonObject.optInt("xOffset");
        int yOffset = jsonObject.optInt("yOffset");

        UniSdkUtils.d(TAG, String.format("updateAasCountdownPosition: %d, %d, %d, %d", xGravity, yGravity, xOffset, yOffset));

        AntiAddiction.getInstance().updateAasCountdownPosition(xGravity, yGravity, xOffset, yOffset);
    }

    private void disableAutoTimeoutAlert(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "disableAutoTimeoutAlert");
        // Only the value 1 disables the alert; any other value, including the default 0, keeps it
        // enabled.
        boolean disable = (1 == SdkMgr.getInst().getPropInt("DISABLE_AUTO_TIMEOUT_ALERT", 0));
        UniSdkUtils.d(TAG, "disableAutoTimeoutAlert ? " + disable);
        AntiAddiction.getInstance().setAutoTimeoutAlert(!disable);
    }

    private void showAasTimeoutAlert(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "showAasTimeoutAlert");
        AntiAddiction.getInstance().showNoTimeLeftDialog();
    }

    private void queryAASLeftTime(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "queryAASLeftTime");
        String left = AntiAddiction.getInstance().queryAASLeftTime();
        try {
            // A null result from the engine is sent as an empty string.
            if (left == null) {
                left = "";
            }
            UniSdkUtils.d(TAG, "queryAASLeftTime:" + left);
            // The result is added to the incoming request, and that object is sent back, so the
            // reply keeps methodId "queryAASLeftTime".
            jsonObject.put("result", left);
            extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "queryAASLeftTime JSONException:" + e.getMessage());
        }
    }

    public boolean showAASDialog(String title,
                                 String tips,
                                 NtSdkTagParser.OnSpanClickListener onSpanClickListener,
                                 String postiveBt,
                                 DialogInterface.OnClickListener postiveLisenter,
                                 String nagitiveBt,
                                 DialogInterface.OnClickListener nagitiveListener) {
        // Passes the arguments straight to the engine and returns its answer.
        return AntiAddiction.getInstance().showAASDialog(title, tips, onSpanClickListener, postiveBt, postiveLisenter, nagitiveBt, nagitiveListener);
    }

    public void roleEnter(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "Enter roleEnter");
        // The gate is checked here as well, so direct callers get the same check as the extendFunc
        // path.
        if(!ChannelAASUtils.shouldClientEnter()){
            return;
        }
        UniSdkUtils.d(TAG, String.format("roleEnter: %s,", jsonObject.toString()));
        updateAasConfig();
        String clientSn = SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN");
        String tips = "如果需要使用防沉迷，必须使用1.4.6或以上版本的母包";
        if(TextUtils.isEmpty(clientSn)){
            UniSdkUtils.d(TAG, "clientLoginSn empty，" + tips);
        } else {
            String loginJsonStr = null;

            // UNISDK_LOGIN_JSON holds Base64 text of UTF-8 JSON. Its aid, sdkuid and username
            // fields overwrite the matching properties only when they are non-empty. Every id is
            // then read back from the properties, so the properties supply any field the JSON
            // lacks.
            String loginJsonB64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
            if(TextUtils.isEmpty(loginJsonB64)){
                UniSdkUtils.d(TAG, "please setPropStr " + "UNISDK_LOGIN_JSON");
            } else {
                UniSdkUtils.d(TAG, "loginJsonB64 = " + loginJsonB64);
                try {
                    loginJsonStr = new String(Base64.decode(loginJsonB64, Base64.DEFAULT), "UTF-8");

                    if(!TextUtils.isEmpty(loginJsonStr)){
                        JSONObject jsonInfo = new JSONObject(loginJsonStr);
                        String aid = jsonInfo.optString("aid");
                        String sdkuid = jsonInfo.optString("sdkuid");
                        String username = jsonInfo.optString("username");
                        if(!TextUtils.isEmpty(aid)){
                            SdkMgr.getInst().setPropStr("USERINFO_AID", aid);
                        }
                        if(!TextUtils.isEmpty(sdkuid)){
                            SdkMgr.getInst().setPropStr("UIN", sdkuid);
                        }
                        if(!TextUtils.isEmpty(username)) {
                            SdkMgr.getInst().setPropStr("FULL_UIN", username);
                        }

                        int propAid = SdkMgr.getInst().getPropInt("USERINFO_AID", 0);
                        String uid = SdkMgr.getInst().getPropStr("UIN");
                        String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
                        int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
                        String platform = SdkMgr.getInst().getPlatform();
                        String propUsername = SdkMgr.getInst().getPropStr("FULL_UIN");

                        UniSdkUtils.d(TAG, String.format(Locale.CHINA, "roleEnter clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d, username:%s",
                                clientSn, propAid, uid, roleId, hostId, propUsername));

                        saveClientLog("step", "client_enter_start", "func", "SdkChannelAAS.roleEnter");
                        // The session starts only after the login JSON has decoded and parsed. Any
                        // failure along the way is logged, and no role session starts.
                        AntiAddiction.getInstance().roleEnter(clientSn, propAid, uid, roleId, hostId, platform, propUsername);
                    } else {
                        UniSdkUtils.d(TAG, "loginJsonStr empty");
                    }
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "roleEnter, parse UNISDK_LOGIN_JSON exception:" + e.getMessage());
                }
            }
        }
    }

    public void roleQuit(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "Enter roleQuit");
        // The argument is not read; callbackLogoutDone passes null.
        if(!ChannelAASUtils.shouldClientEnter()){
            return;
        }
        try{
            saveClientLog("step", "client_quit_start", "func", "SdkChannelAAS.roleQuit");
            // A NullPointerException from this path is logged rather than thrown.
            AntiAddiction.getInstance().roleQuit(6);
        } catch(NullPointerException e){
            UniSdkUtils.d(TAG, e.getMessage());
        }
    }

    /**
     * This channel performs no payment, login, logout, manager or user-info work of its own; these
     * overrides do nothing.
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {
        
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public void login() {
        
    }

    @Override
    public void logout() {
        
    }

    @Override
    public void openManager() {
        
    }

    @Override
    public void upLoadUserInfo() {
        
    }

    /**
     * Synchronized with showRealNameDialog, so a result is never routed while a dialog request is
     * being sent. isChecking chooses between completing a pending check and plain status updates.
     */
    private synchronized void unisdkChannelAAS(JSONObject jsonObject){
        UniSdkUtils.d(TAG, "call " + "unisdkChannelAAS");
        if(jsonObject.optBoolean("isChecking")) {
            checkRealnameStatus(jsonObject);
        } else {
            updateRealnameStatus(jsonObject);
        }
    }

    private void checkRealnameStatus(JSONObject jsonObject) {
        if(mCurrentCheckJson == null) {
            UniSdkUtils.d(TAG, "mCurrentCheckJson is null, checkRealnameStatus ignore");
            return;
        }
        UniSdkUtils.d(TAG, "call " + "checkRealnameStatus" + ":" + jsonObject.toString());
        String sdkuid = jsonObject.optString("sdkUid", SdkMgr.getInst().getPropStr("UIN"));
        String platform = jsonObject.optString("platform", SdkMgr.getInst().getPlatform());

        // Either flag counts as set. For example, result 1 with no hasRealNameSet gives true and
        // asks the engine to check the status, while neither key gives false and shows the guide
        // dialog.
        boolean hasRealNameSet = jsonObject.optBoolean("hasRealNameSet") || jsonObject.optInt("result", 0) != 0;
        if(hasRealNameSet) {
            // The username comes from the pending request first, not from the properties.
            String username = mCurrentCheckJson.optString("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
            AntiAddiction.getInstance().checkRealnameStatus(sdkuid, platform, username);
        } else {
            AntiAddiction.getInstance().showCurrentRealnameGuideDialog();
        }
    }

    private void updateRealnameStatus(JSONObject jsonObject) {
        if(!ChannelAASUtils.shouldClientEnter()) {
            return;
        }
        UniSdkUtils.d(TAG, "call " + "updateRealnameStatus" + ":" + jsonObject.toString());
        String sdkuid = jsonObject.optString("sdkUid", SdkMgr.getInst().getPropStr("UIN"));
        String platform = jsonObject.optString("platform", SdkMgr.getInst().getPlatform());

        // isFromRealnameVerify defaults to true when absent. isForceRealName is passed as
        // isChecking, and the username always comes from the FULL_UIN property.
        boolean isNotifyPolicy = jsonObject.optBoolean("isFromRealnameVerify", true);
        boolean isChecking = jsonObject.optBoolean("isForceRealName");
        boolean hasRealNameSet = jsonObject.optBoolean("hasRealNameSet") || jsonObject.optInt("result", 0) != 0;

        AntiAddiction.getInstance().updateRealnameStatus(sdkuid, platform, SdkMgr.getInst().getPropStr("FULL_UIN"),
                isNotifyPolicy, isChecking, true, hasRealNameSet, -1);
    }

    private void unisdkChannelAASGetPlayerExtraInfo(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "unisdkChannelAASGetPlayerExtraInfo");
        if(mGetPlayerDurationCallback != null) {
            int type = -1;
            // Player type: real-named adult gives 0, real-named minor gives 1, and not real-named
            // gives 2 whatever isAdult says.
            boolean isAdult = jsonObject.optBoolean("isAdult");
            if(jsonObject.optBoolean("isRealName")){//已实名
                if(isAdult) {//成人
                    type = 0;
                } else {//未成年
                    type = 1;
                }
            } else {//未实名
                type = 2;
            }
            int duration = jsonObject.optInt("duration");
            int errorcode = jsonObject.optInt("errorcode");
            // Failure needs both a negative duration and a positive errorcode. For example,
            // duration -1 with errorcode 5 calls onFailure(1), while duration -1 with errorcode 0
            // still calls onSuccess with -1.
            if(duration < 0 && errorcode > 0){
                mGetPlayerDurationCallback.onFailure(1);
            } else {
                mGetPlayerDurationCallback.onSuccess(type, duration);
            }
        } else {
            UniSdkUtils.d(TAG, "mGetPlayerDurationCallback null");
        }
    }

    private void setSkin(JSONObject jsonObject) {
        String propSkinType = getPropStr("SKIN_TYPE");
        // The path is taken from the request, then this channel's SKIN_TYPE, then SdkMgr's. An
        // empty result changes nothing, and myCtx must be an Activity for updatePlugin.
        String path = jsonObject.optString("path", TextUtils.isEmpty(propSkinType) ? SdkMgr.getInst().getPropStr("SKIN_TYPE") : propSkinType);
        UniSdkUtils.d(TAG, "SKIN_TYPE_2: "+path);
        if(!TextUtils.isEmpty(path)){
            AntiAddiction.getInstance().setSkinPath(path);
            AntiAddiction.getInstance().updatePlugin((Activity)myCtx);
        }
    }

    private void saveClientLog(String... msg) {
        // The arguments are alternating keys and values, for example ("step", "client_quit_start",
        // "func", ...). They go to the Tracker when it is enabled, or otherwise to the base class
        // as JSON text.
        Map<String, Object> map = ChannelAASUtils.stringArgs2Map(msg);
        if(Tracker.getInstance().isEnabled()) {
            Tracker.getInstance().saveClientLog(myCtx, map);
        } else {
            super.saveClientLog(null, new JSONObject(map).toString());
        }
    }

    private void saveClientLog(Map<String, Object> map) {
        // A null map is ignored; otherwise it follows the same route as the varargs overload.
        if(map == null) {
            return;
        }
        if(Tracker.getInstance().isEnabled()) {
            Tracker.getInstance().saveClientLog(myCtx, map);
        } else {
            super.saveClientLog(null, new JSONObject(map).toString());
        }
    }
}
