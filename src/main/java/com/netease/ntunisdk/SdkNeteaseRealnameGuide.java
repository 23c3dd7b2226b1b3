/*
 * Acts as a login plugin that may show a real-name guidance dialog after login. A loginPlugin call
 * through extendFunc with loginDoneCode 0 starts the flow: needCheck reads the login props,
 * buildQueryUrl forms a GET request that the HTTP queue runs, and the response callback either
 * shows the dialog or finishes at once. Each path that runs to the end finishes in onLoginDone,
 * which hands a loginPluginCallback back through SdkMgr. The static uid set is shared by all
 * instances and keeps each uid from being queried twice in one process.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.view.Alerter;
import com.netease.ntunisdk.netease_realname_guide.StubSdkBase;
import com.netease.ntunisdk.aas.wigdet.Tracker;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNeteaseRealnameGuide extends StubSdkBase {

    public static final String TAG = "UniSDK NeteaseRealnameGuide";
    private static final String VER = "1.2.0";
    private static final String CHANNEL = "netease_realname_guide";
    // sdk uids already queried, so each user is checked only once per process
    private static final HashSet<String> QUERIED_SDK_UIDS = new HashSet<>();

    public SdkNeteaseRealnameGuide(Context ctx) {
        super(ctx);
        setPropInt("LOGIN_PLUGIN_PRIORITY", 20);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        // No setup is needed, so init reports success code 0 at once; onInitFinish tolerates a
        // null listener.
        onInitFinish(listener, 0);
    }

    private void onInitFinish(OnFinishInitListener listener, int code) {
        if (listener == null) {
            return;
        }
        listener.finishInit(code);
    }

    @Override
    public void extendFunc(String jsonStr) {
        try {
            // Parse errors, such as a missing methodId or loginDoneCode, are only logged, so a
            // malformed call produces no callback at all.
            innerExtendFunc(jsonStr);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    private void innerExtendFunc(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        String methodId = json.getString("methodId");
        // Only loginPlugin is handled and other methodIds are ignored. A nonzero loginDoneCode,
        // e.g. 3, is echoed back unchanged without any query.
        if ("loginPlugin".equals(methodId)) {
            int loginDoneCode = json.getInt("loginDoneCode");
            if (loginDoneCode == 0) {
                onLoginPlugin();
            } else {
                onLoginDone(loginDoneCode);
            }
        }
    }

    private void onLoginPlugin() {
        UniSdkUtils.d(TAG, "onLoginPlugin...");
        // With nothing to query, the plugin finishes at once with 0, so login is not held up.
        if (!needCheck()) {
            onLoginDone(0);
            return;
        }
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        item.url = buildQueryUrl();
        item.bSync = true;
        item.leftRetry = 0;
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String utx, String ret) {
                UniSdkUtils.d(TAG, "onLoginPlugin processResult: " + utx);
                if (!TextUtils.isEmpty(utx)) {
                    try {
                        JSONObject json = new JSONObject(utx);
                        // The dialog appears only when code is 0 and need_guide is 1. A missing
                        // key throws and is caught, so every other outcome, including an empty or
                        // unparsable reply, falls through to onLoginDone(0).
                        boolean succ = json.getInt("code") == 0;
                        boolean needGuide = succ && json.getInt("need_guide") == 1;
                        if (succ && needGuide) {
                            showRealnameGuide(json.getString("realname_guide_msg"));
                            // Returning here leaves the call to onLoginDone to the dialog's
                            // confirm button.
                            return false;
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, e.getMessage());
                    }
                }
                onLoginDone(0);
                return false;
            }
        };
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private boolean needCheck() {
        String sdkUid = SdkMgr.getInst().getPropStr("UIN");
        // The uid is recorded in buildQueryUrl before the request runs, so a uid whose query fails
        // is still treated as already queried.
        if (TextUtils.isEmpty(sdkUid) || QUERIED_SDK_UIDS.contains(sdkUid)) {
            UniSdkUtils.d(TAG, "sdkUid may be empty or already queried");
            return false;
        }
        String loginRetEncode = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (TextUtils.isEmpty(loginRetEncode)) {
            return false;
        }
        try {
            // The prop holds Base64 of the login JSON. The check passes only when
            // extra.need_query_realname_guide is exactly 1, as in
            // {"extra":{"need_query_realname_guide":1}}; 0, a missing extra or key, or bad Base64
            // all yield false.
            byte[] bytes = Base64.decode(loginRetEncode, Base64.DEFAULT);
            String loginRet = new String(bytes, "UTF-8");
            JSONObject loginJson = new JSONObject(loginRet);
            JSONObject extraJson = loginJson.getJSONObject("extra");
            UniSdkUtils.d(TAG, "needCheck() extraJson = " + extraJson);
            return 1 == extraJson.getInt("need_query_realname_guide");
        } catch (Exception e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
        return false;
    }

    private String buildQueryUrl() {
        String gameId = SdkMgr.getInst().getPropStr("APPID");
        String userId = SdkMgr.getInst().getPropStr("UIN");
        // The server is the prop REALNAME_GUIDE_URL when set (a run's own server), else the code's host.
        Uri uri = Uri.parse(SdkMgr.getInst().getPropStr("REALNAME_GUIDE_URL", "https://mpay-common-server.example")).buildUpon()
                .path("/api/users/query_realname_guide")
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("user_id", userId)
                .build();
        // Marking the uid while the URL is built makes needCheck skip it on any later login,
        // whatever the response.
        QUERIED_SDK_UIDS.add(userId);
        return uri.toString();
    }

    private void showRealnameGuide(final String msg) {
        // An empty message gives no dialog and finishes login directly.
        if (TextUtils.isEmpty(msg)) {
            onLoginDone(0);
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerter helper = new Alerter(myCtx);
                Tracker.getInstance().logPageSwitch(myCtx, "realname_info_guide");
                // The dialog has a single confirm button, and login resumes with code 0 only after
                // it is clicked. The page switch and the click are each logged to the tracker.
                helper.showDialog("温馨提示", msg, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.getInstance().logViewClickedEvent(myCtx, "realname_info_guide", "confirm");
                        onLoginDone(0);
                    }
                }, null);
            }
        });
    }

    private void onLoginDone(int exitCode) {
        UniSdkUtils.d(TAG, "onLoginDone code: " + exitCode);
        try {
            JSONObject json = new JSONObject();
            // Completion goes back through SdkMgr's ntExtendFunc. Every caller here passes 0
            // except the nonzero codes echoed from innerExtendFunc.
            json.put("methodId", "loginPluginCallback");
            json.put("loginDoneCode", exitCode);
            SdkMgr.getInst().ntExtendFunc(json.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }
}
