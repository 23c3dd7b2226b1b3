/*
 * Adapts AasDelegate calls onto the AntiAddiction library's singleton, mostly by logging and
 * forwarding the arguments unchanged. A few methods reshape data on the way: the timeout flag is
 * inverted, some parameters are dropped, and the dialog's click listener is wrapped in the
 * library's own listener type. initMpayAAS installs a listener through which the library asks the
 * host to check login status or to open an external link. The host answers these with
 * AasStatusTask and WebLinksActivity, using the game, user and config captured at init.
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
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkData;
import com.netease.mpay.login2.AasStatusTask;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.TokenResp;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.OnAASHandleExtraDataListener;
import com.netease.ntunisdk.aas.wigdet.NtSdkColorReplaceFactory;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

import java.util.Map;

public class AasNewImpl implements AasDelegate {

    /**
     * Static so that AASProxy can call it at Application creation, before any instance exists.
     */
    public static void onApplicationCreate(Application application) {
        AntiAddiction.onApplicationCreate(application);
    }

    @Override
    public String queryAASLeftTime2() {
        Logger2.debug("AasNewImpl: queryAASLeftTime");
        return AntiAddiction.getInstance().queryAASLeftTime();
    }

    @Override
    public void roleQuit2(int channelId) {
        Logger2.debug("AasNewImpl: roleQuit");
        AntiAddiction.getInstance().roleQuit(channelId);
    }

    @Override
    public void updateAasCountdownPosition2(int x, int y, int verticalMaximum, int horizontalMaximum) {
        Logger2.debug("AasNewImpl: updateAasCountdownPosition");
        AntiAddiction.getInstance().updateAasCountdownPosition(x, y, verticalMaximum, horizontalMaximum);
    }

    @Override
    public void setAASStatus2(int cast, int unit, boolean isVirtual, String label, String createTime, boolean invalid) {
        Logger2.debug("AasNewImpl: setAASStatus");
        // only the status value is passed on
        AntiAddiction.getInstance().setAASStatus(cast);
    }

    @Override
    public void setNtSdkStringWithReplaceH22(Activity activity, TextView textView, String strSrc) {
        // Parses strSrc into tagged segments, applies the H22 color replacement taken from the
        // activity, and writes the styled result into textView; unlike the other methods, it logs
        // nothing.
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(strSrc), NtSdkColorReplaceFactory.replace2H22(activity), textView);
    }

    @Override
    public void initMpayAAS(final Activity activity, final String gameId, final String userId, final MpayConfig config) {
        Logger2.debug("AasNewImpl: initMpayAAS");
        AntiAddiction.getInstance().setOnAASHandleExtraDataListener(new OnAASHandleExtraDataListener() {
            @Override
            public void onHandleExtraDataAsync(int code, Map<String, String> params, final NtSdkTagParser.OnHandleExtraDataCallback callback) {
                // 1: login status request, 2: open an outside link
                switch (code) {
                    // Without a callback there is no way to report the result, so no task is
                    // started.
                    case 1:
                        {
                            if (callback == null) {
                                return;
                            }
                            // The scene string from the library is passed to AasStatusTask
                            // unchanged.
                            String scene = params.get("scene");
                            ResultCallback2<TokenResp> callback2 = new ResultCallback2<TokenResp>() {

                                @Override
                                public void onFailure(ErrorCode errorCode, String message) {
                                    // This local code shadows the listener's code parameter, and
                                    // its start value is always overwritten below. Errors are
                                    // mapped to the library's numbers: ERR_LOGOUT gives 1,
                                    // ERR_RETRY gives 2, and any other ErrorCode gives 3.
                                    int code = 2;
                                    switch (errorCode) {
                                        case ERR_LOGOUT:
                                            code = 1;
                                            break;
                                        case ERR_RETRY:
                                            code = 2;
                                            break;
                                        default:
                                            code = 3;
                                    }

                                    callback.onFailure(code, message);
                                }

                                @Override
                                public void onSuccess(TokenResp tokenResp) {
                                    // The library receives only the token string from the
                                    // response.
                                    callback.onSuccess(tokenResp.token);
                                }
                            };

                            // Built with the activity and ids captured from initMpayAAS; prepare()
                            // is called first and execute() runs on its result.
                            AasStatusTask task = new AasStatusTask(activity, gameId, userId, scene, callback2);

                            task.prepare().execute();
                        }
                        break;
                    case 2:
                        {
                            String outUrl = params.get("url");
                            // A missing or empty url ends handling silently; this branch never
                            // touches the callback.
                            if (TextUtils.isEmpty(outUrl)) {
                                return;
                            }
                            // Wraps the captured game, user and config as OUT_LINK web link data
                            // and launches WebLinksActivity with no extra arguments. Any code
                            // other than 1 or 2 matches no case and is ignored.
                            IntentData.CommonData intentData = new IntentData.CommonData(gameId, userId, config);
                            WebLinkData emailLinkData =
                                    new WebLinkData(intentData, EcardPayRequest.EcardPayType.OUT_LINK).setUrl(outUrl);

                            ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity, emailLinkData, null, null);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void updateAasClientLoginSn2(String sn) {
        Logger2.debug("AasNewImpl: updateAasClientLoginSn");
        AntiAddiction.getInstance().updateAasClientLoginSn(sn);
    }

    @Override
    public void roleEnter2(String id, int channelId, String channelLabel, String roleId, int roleLabelId, String role, String roleLabel) {
        Logger2.debug("AasNewImpl: roleEnter");
        AntiAddiction.getInstance().roleEnter(id, channelId, channelLabel, roleId, roleLabelId, role, roleLabel);
    }

    @Override
    public void setUnRealnameText(String colorStr, String strRegular) {
    }

    @Override
    public void checkRealnameStatus2(String gameId, String userId, String accessToken) {
        Logger2.debug("AasNewImpl: checkRealnameStatus");
        AntiAddiction.getInstance().checkRealnameStatus(gameId, userId, accessToken);
    }

    @Override
    public void updateRealnameStatus(String gameId, String userId, String accessToken, boolean invalid, boolean isVirtual, boolean avail, boolean isExpired, int createType, int cast) {
        Logger2.debug("AasNewImpl: updateRealnameStatus, ignore for it's from inner mpay");
    }

    @Override
    public void syncGameRoleStatusOnBind2(String cookie, boolean isEmpty, int channelId, String channelLabel, String roleId, boolean enough, int roleLabelId) {
        Logger2.debug("AasNewImpl: syncGameRoleStatusOnBind");
        // enough and roleLabelId are not forwarded; the library call receives only the first five
        // values.
        AntiAddiction.getInstance().syncGameRoleStatusOnBind(cookie, isEmpty, channelId, channelLabel, roleId);
    }

    @Override
    public void disableAutoTimeoutAlert(boolean disable) {
        Logger2.debug("AasNewImpl: disableAutoTimeoutAlert");
        // Inverted: disable=true becomes setAutoTimeoutAlert(false), and disable=false becomes
        // true.
        AntiAddiction.getInstance().setAutoTimeoutAlert(!disable);
    }

    @Override
    public boolean showAASDialog2(String title, String regular, final com.netease.mpay.aas.origin.wigdet.NtSdkTagParser.OnSpanClickListener listener, String leftTxt, DialogInterface.OnClickListener leftClick, String rightTxt, DialogInterface.OnClickListener rightClick) {
        Logger2.debug("AasNewImpl: showAASDialog");
        // With no listener there is nothing to route span clicks to, so no dialog is shown and
        // false is returned.
        if (listener == null) {
            return false;
        }
        // The caller's listener is the origin widget's type, but the library expects its own; this
        // adapter forwards each of the three span callbacks unchanged.
        NtSdkTagParser.OnSpanClickListener listener2 = new NtSdkTagParser.OnSpanClickListener() {
            @Override
            protected void onFFRulesClicked(String strUrl) {
                Logger2.debug("AasNewImpl: OnSpanClickListener: onFFRulesClicked");
                listener.onFFRulesClicked(strUrl);
            }

            @Override
            protected void onRealnameClicked() {
                Logger2.debug("AasNewImpl: OnSpanClickListener: onRealnameClicked");
                listener.onRealnameClicked();
            }

            @Override
            protected void onUrsRealnameClicked(String realnameUrl) {
                Logger2.debug("AasNewImpl: OnSpanClickListener: onUrsRealnameClicked");
                listener.onUrsRealnameClicked(realnameUrl);
            }
        };
        // Whether a dialog was shown is decided by the library and returned as is.
        return AntiAddiction.getInstance().showAASDialog(title, regular, listener2, leftTxt, leftClick, rightTxt, rightClick);
    }

    @Override
    public synchronized void showAasTimeoutAlert() {
        Logger2.debug("AasNewImpl: showAasTimeoutAlert");
        AntiAddiction.getInstance().showNoTimeLeftDialog();
    }

    @Override
    public void updateAasMainHost(String url) {
        Logger2.debug("AasNewImpl: updateAasMainHost");
        // Forwarded as the library's main host; the parameter is named url, but the proxy passes
        // it the host string.
        AntiAddiction.getInstance().updateMainHost(url);
    }

    @Override
    public void checkRealnameWithSn2(String gameId, int source, String realname, String idcard, int age, String bindTags, String extraId) {
        Logger2.debug("AasNewImpl: checkRealnameWithSn");
        AntiAddiction.getInstance().checkRealnameWithSn(gameId, source, realname, idcard, age, bindTags, extraId);
    }

    @Override
    public void setLoginChannel2(String loginChannel) {
        Logger2.debug("AasNewImpl: setLoginChannel");
        AntiAddiction.getInstance().setLoginChannel(loginChannel);
    }
}
