/*
 * Adapts each AasDelegate call onto the AntiAddiction singleton, usually logging the call through
 * Logger2 and then forwarding its arguments. initMpayAAS keeps the owner activity and game id and
 * registers an extra-data listener: type 1 runs an AasStatusTask and returns a token, and type 2
 * opens a web link page. roleEnter2 uses those stored fields to load the "login" account. It
 * forwards the role only when that account's user id matches the given SDK uid, and it attaches
 * the account's real-name state. So initMpayAAS has to run before roleEnter2.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.AasRoleInfo;
import com.netease.mpay.aas.origin.OnAASHandleExtraDataListener;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.SpanUtils;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkData;
import com.netease.mpay.login2.AasStatusTask;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.MCountTracker;

import java.util.Map;

public class AasOriginImpl implements AasDelegate {

    /**
     * Set by initMpayAAS and read by roleEnter2. Calling roleEnter2 before initMpayAAS hands a
     * null activity and gameId to PayConfigLoader.
     */
    private Activity activity;
    private String gameId;

    /**
     * Static hook that hands the Application to AntiAddiction's creation callback; it reads and
     * writes no instance fields, so it can run before any delegate method.
     */
    public static void initApplication(Application application) {
        AntiAddiction.onApplicationCreate(application);
    }

    @Override
    public String queryAASLeftTime2() {
        Logger2.log("AasOriginImpl: queryAASLeftTime");
        return AntiAddiction.getInstance().queryAASLeftTime();
    }

    @Override
    public void roleQuit2(int sid) {
        Logger2.log("AasOriginImpl: roleQuit");
        AntiAddiction.getInstance().roleQuit(sid);
    }

    @Override
    public void updateAasCountdownPosition2(int x, int y, int width, int height) {
        Logger2.log("AasOriginImpl: updateAasCountdownPosition");
        AntiAddiction.getInstance().updateAasCountdownPosition(x, y, width, height);
    }

    @Override
    public void setAASStatus2(int isAAS, int isActive, boolean isRealName, String loginSn, String mainHost, boolean isSDKInit) {
        Logger2.log("AasOriginImpl: setAASStatus");
        // The six arguments are passed on unchanged and in the same order.
        AntiAddiction.getInstance().setAASMode(isAAS, isActive, isRealName, loginSn, mainHost, isSDKInit);
    }

    @Override
    public void setNtSdkStringWithReplaceH22(Activity owner, TextView tv, String rawText) {
        // Parses the tagged raw text into a tag structure first, then renders it into the TextView
        // using a span configuration built from the owner activity.
        NtSdkTagParser.render(NtSdkTagParser.parse(rawText), SpanUtils.createSpanConfig(owner), tv);
    }

    @Override
    public void initMpayAAS(final Activity owner, final String gameId, final String gameCode, final MpayConfig config) {
        Logger2.log("AasOriginImpl: initMpayAAS");
        this.activity = owner;
        this.gameId = gameId;
        // Setting the listener replaces any earlier one. The anonymous class captures owner,
        // gameId, gameCode and config from this call, so later requests use these values even if
        // the fields change.
        AntiAddiction.getInstance().setOnAASHandleExtraDataListener(new OnAASHandleExtraDataListener() {
            @Override
            public void onHandleExtraDataAsync(int type, final Map<String, String> data, final NtSdkTagParser.OnHandleExtraDataCallback callback) {
                switch (type) {
                    // Type 1 does nothing without a callback, because both outcomes of the status
                    // task are reported only through it; the "scene" value may be absent and is
                    // passed on as null.
                    case 1:
                        if (callback == null) {
                            break;
                        }
                        String scene = data.get("scene");
                        AasStatusTask aasStatusTask = new AasStatusTask(owner, gameId, gameCode, scene, new ResultCallback2<TokenResp>() {
                            @Override
                            public void onFailure(ResultCallback2.ErrorCode errorCode, String msg) {
                                // Maps the task's error to a small integer for the callback:
                                // ERR_LOGOUT gives 1, ERR_RETRY gives 2, and every other code
                                // gives 3, so the initial 0 is never sent.
                                int code = 0;
                                switch (errorCode) {
                                    case ERR_LOGOUT:
                                        code = 1;
                                        break;
                                    case ERR_RETRY:
                                        code = 2;
                                        break;
                                    default:
                                        code = 3;
                                        break;
                                }
                                callback.onFailure(code, msg);
                            }

                            @Override
                            public void onSuccess(TokenResp tokenResp) {
                                // Only the token string from the response is handed back, not the
                                // whole TokenResp.
                                callback.onSuccess(tokenResp.token);
                            }
                        });
                        // prepare() is called before start(), and the outcome arrives later
                        // through the ResultCallback2 above.
                        aasStatusTask.prepare().start();
                        break;
                    case 2:
                        // Type 2 needs a non-empty "url"; with a null or empty one nothing is
                        // launched. Types other than 1 and 2 fall through the switch and are
                        // ignored.
                        String url = data.get("url");
                        if (TextUtils.isEmpty(url)) {
                            break;
                        }
                        // Opens WebLinksActivity as an OUT_LINK page, carrying the game id, game
                        // code and config captured at init time.
                        ActivityLauncher.launch(owner, ActivityLauncher.ActivityName.WebLinksActivity,
                                new WebLinkData(new IntentData.CommonData(gameId, gameCode, config), EcardPayRequest.EcardPayType.OUT_LINK).setUrl(url), null, null);
                        break;
                }
            }
        });
    }

    @Override
    public void updateAasClientLoginSn2(String clientLoginSn) {
        Logger2.log("AasOriginImpl: updateAasClientLoginSn");
        AntiAddiction.getInstance().updateAasClientLoginSn(clientLoginSn);
    }

    @Override
    public void roleEnter2(String roleId, int roleLevel, String roleBalance, String sdkUid, int roleVipLevel, String createTime, String roleName) {
        Logger2.log("AasOriginImpl: roleEnter");
        // A new PayConfigLoader is built on each call, so the account is read fresh from the store
        // rather than cached here.
        PayConfigLoader loader = new PayConfigLoader(activity, gameId);
        LoginAccount loginAccount = loader.getAccountStore().getAccount("login");
        if (loginAccount == null) {
            MCountTracker.logError(activity, "roleEnter ignore, loginInfo is null");
            return;
        }
        // The role is dropped when the stored login user differs from the caller's uid. For
        // example, userId "u1" with sdkUid "u2" logs the mismatch together with the role id and
        // returns; TextUtils.equals also counts two nulls as equal.
        if (!TextUtils.equals(loginAccount.userId, sdkUid)) {
            MCountTracker.logError(activity, "roleEnter ignore, uid mismatch: " + roleId + " " + sdkUid);
            return;
        }
        // The role info carries the account's realnameSet and realnameVerifyStatus, so
        // AntiAddiction sees the real-name state of the matched login account.
        AasRoleInfo roleInfo = AasRoleInfo.create(roleId, roleLevel, roleBalance, sdkUid, roleVipLevel, createTime, roleName)
                .withRealnameState(loginAccount.realnameSet, loginAccount.realnameVerifyStatus);
        AntiAddiction.getInstance().roleEnter(roleInfo);
    }

    @Override
    public void setUnRealnameText(String unbindText, String freezeText) {
        AntiAddiction.getInstance().setUnRealNameText(unbindText, freezeText);
    }

    @Override
    public void checkRealnameStatus2(String sdkUid, String age, String avatar) {
        Logger2.log("AasOriginImpl: checkRealnameStatus");
        AntiAddiction.getInstance().checkRealnameStatus(sdkUid, age);
    }

    @Override
    public void updateRealnameStatus(String loginSn, String realname, String age, boolean isRealNameSet, boolean isRealNameVerified, boolean isSDKInit, boolean isOverAgeChanged, int aasStatus, int minStatus) {
        Logger2.log("AasOriginImpl: updateRealnameStatus");
        // Arguments reach AntiAddiction in the order loginSn, realname, age, isRealNameSet,
        // isRealNameVerified, isOverAgeChanged, isSDKInit, minStatus.
        AntiAddiction.getInstance().updateRealnameStatus(loginSn, realname, age, isRealNameSet, isRealNameVerified, isOverAgeChanged, isSDKInit, minStatus);
    }

    @Override
    public void syncGameRoleStatusOnBind2(String sdkUid, boolean isRealNameVerified, int isAAS, String loginSn, String roleId, boolean isSDKInit, int minStatus) {
        Logger2.log("AasOriginImpl: syncGameRoleStatusOnBind");
        // Forwards in the order sdkUid, isSDKInit, minStatus, isRealNameVerified, loginSn.
        AntiAddiction.getInstance().syncRoleStatusOnBind(sdkUid, isSDKInit, minStatus, isRealNameVerified, loginSn);
    }

    @Override
    public void disableAutoTimeoutAlert(boolean disabled) {
        Logger2.log("AasOriginImpl: disableAutoTimeoutAlert");
        // Inverts the flag: disabled true turns the automatic timeout alert off, and false turns
        // it on.
        AntiAddiction.getInstance().setAutoTimeoutAlert(!disabled);
    }

    @Override
    public boolean showAASDialog2(String title, String message, NtSdkTagParser.OnSpanClickListener listener, String positive, final DialogInterface.OnClickListener positiveListener, String negative, final DialogInterface.OnClickListener negativeListener) {
        Logger2.log("AasOriginImpl: showAASDialog");
        // Returns whatever AntiAddiction reports about showing the dialog.
        return AntiAddiction.getInstance().showAASDialog(title, message, listener, positive, positiveListener, negative, negativeListener);
    }

    @Override
    public synchronized void showAasTimeoutAlert() {
        Logger2.log("AasOriginImpl: showAasTimeoutAlert");
        AntiAddiction.getInstance().showNoTimeLeftDialog();
    }

    @Override
    public void updateAasMainHost(String mainHost) {
        Logger2.log("AasOriginImpl: updateAasMainHost");
        AntiAddiction.getInstance().updateMainHost(mainHost);
    }

    @Override
    public void checkRealnameWithSn2(String loginSn, int timeToMainCtrl, String clientLoginSn, String mainHost, int aasStatus, String realname, String age) {
        Logger2.log("AasOriginImpl: checkRealnameWithSn");
        AntiAddiction.getInstance().checkRealnameWithSn(loginSn, timeToMainCtrl, clientLoginSn, mainHost, aasStatus, realname, age);
    }

    @Override
    public void setLoginChannel2(String loginChannel) {
        Logger2.log("AasOriginImpl: setLoginChannel");
        AntiAddiction.getInstance().setLoginChannel(loginChannel);
    }
}
