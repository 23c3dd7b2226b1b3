/*
 * Declares every anti-addiction call that the proxy forwards, so each implementation answers the
 * same set. That set covers setup with the activity, game and user ids and MpayConfig; role entry
 * and quit; realname checks and status updates; countdown position and the timeout alert; host,
 * login-sn and channel settings; and a dialog and a text helper. It holds no state of its own.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

/**
 * One anti-addiction implementation behind AASProxy: the AntiAddiction SDK (AasNewImpl) or the
 * origin one (AasOriginImpl).
 */
public interface AasDelegate {
    /**
     * Receives the game's MpayConfig along with the activity and the game and user ids.
     */
    void initMpayAAS(Activity activity, String gameId, String userId, MpayConfig config);

    void disableAutoTimeoutAlert(boolean disable);

    String queryAASLeftTime2();

    void roleEnter2(String id, int channelId, String channelLabel, String roleId, int roleLabelId, String role, String roleLabel);

    void roleQuit2(int channelId);

    void setAASStatus2(int cast, int unit, boolean isVirtual, String label, String createTime, boolean invalid);

    void checkRealnameStatus2(String gameId, String userId, String accessToken);

    void checkRealnameWithSn2(String gameId, int source, String realname, String idcard, int age, String bindTags, String extraId);

    void updateAasCountdownPosition2(int x, int y, int verticalMaximum, int horizontalMaximum);

    void updateAasMainHost(String host);

    void updateAasClientLoginSn2(String sn);

    void setLoginChannel2(String channelTag);

    void setUnRealnameText(String color, String label);

    /**
     * The dialog has a title, body text whose tagged spans report to the NtSdkTagParser listener,
     * and left and right buttons with their own listeners. What the boolean result means is left
     * to each implementation.
     */
    boolean showAASDialog2(String title, String regular, NtSdkTagParser.OnSpanClickListener listener, String leftTxt, DialogInterface.OnClickListener leftClick, String rightTxt, DialogInterface.OnClickListener rightClick);

    void showAasTimeoutAlert();

    void syncGameRoleStatusOnBind2(String cookie, boolean isEmpty, int channelId, String channelLabel, String roleId, boolean enough, int roleLabelId);

    void updateRealnameStatus(String gameId, String userId, String accessToken, boolean invalid, boolean isVirtual, boolean avail, boolean isExpired, int createType, int cast);

    void setNtSdkStringWithReplaceH22(Activity activity, TextView textView, String strSrc);
}
