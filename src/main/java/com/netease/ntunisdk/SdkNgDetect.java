/*
 * Bridges game calls into a network-quality detection library. init creates the DetectProxy,
 * applies any custom domains from SDK properties and reads the product id; the game then drives
 * everything through extendFunc with a methodId and a detect_model JSON. Both detect calls share
 * groupId, oversea and mHasInited. The proxy's detectInit runs lazily, once, the first time a
 * detect_model supplies a non-empty group id. detectDiagnose then pushes device, user, timestamp
 * and game props before starting a diagnosis. Login, pay and order members are empty stubs.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ngdetect.jni.DetectProxy;
import com.netease.ngdetect.jni.listener.SetLogHookCallback;
import com.netease.ngdetect.jni.listener.UploadDataCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络质量检测渠道：调用 ngdetect 提供的方法，获取移动网络质量
 */

public class SdkNgDetect extends SdkBase{

    private static final String CHANNEL = "ngdetect";
    private static final String TAG = "UniSDK ngDetect";
    private static final String VER = "1.3.0(2)";

    private static final String DETECT_MODEL = "detect_model";
    private static final String GROUP_ID = "group_id";
    private static final String OVERSEA = "oversea";
    private static final String SCENE = "scene";
    private static final String PUSH_TIME = "push_time";
    private static final String DCTOOL_DEVICEINFO = "DCTOOL_DEVICEINFO";

    /**
     * Set once by tryGetInfoAndInit after detectInit succeeds and never cleared, so the library is
     * initialised at most once per instance.
     */
    private boolean mHasInited = false;
    private boolean mDebugMode = false;
    private DetectProxy mDetectProxy;
    private String groupId;
    private String product;
    /**
     * Null until the first detect call; both branches of tryGetInfoAndInit then assign it.
     */
    private Boolean oversea = null;

    public SdkNgDetect(Context context) {
        super(context);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.i(TAG, "init");

        // Only the exact value 1 counts as debug; a missing property falls back to 0.
        mDebugMode = 1 == SdkMgr.getInst().getPropInt("DEBUG_MODE", 0);

        // The proxy must exist before configNgDetectHosts, which writes to it. The detect methods
        // return early while it is still null.
        mDetectProxy = new DetectProxy(myCtx);
        configNgDetectHosts();

        // Falls back to the second game-id property when the first is empty; product is later
        // passed unchanged to detectInit.
        product = SdkMgr.getInst().getPropStr("XM_GAMEID");
        if (TextUtils.isEmpty(product)) {
            product = SdkMgr.getInst().getPropStr("JF_GAMEID");
        }

        UniSdkUtils.d(TAG, "ngdetect.onInitFinish: OK");
        onInitFinish(onFinishInitListener, 0);
    }

    /**
     * A null listener is ignored. On a background thread, myCtx must be an Activity for the cast
     * below to work.
     */
    private void onInitFinish(OnFinishInitListener onFinishInitListener, int code) {
        if (onFinishInitListener == null) {
            return;
        }

        if (isMainThread()) {
            onFinishInitListener.finishInit(code);
            return;
        }

        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFinishInitListener.finishInit(code);
            }
        });
    }

    /**
     * Compares thread ids to tell whether the caller is on the main looper's thread.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * 配置自定义域名
     * <p>
     * 上传域名：DETECT_UPLOAD_DOMAIN
     * 游戏状态域名：DETECT_GAME_STATUS_DOMAIN
     * DNS上行包域名：DETECT_DNS_UP_DOMAIN
     */
    private void configNgDetectHosts() {
        String customUploadDomain = SdkMgr.getInst().getPropStr("DETECT_UPLOAD_DOMAIN");
        String customGameStatusDomain = SdkMgr.getInst().getPropStr("DETECT_GAME_STATUS_DOMAIN");
        String customDnsUpDomain = SdkMgr.getInst().getPropStr("DETECT_DNS_UP_DOMAIN");
        UniSdkUtils.d(TAG, String.format("Enter configNgDetectHosts : %s, %s, %s", customUploadDomain, customGameStatusDomain, customDnsUpDomain));
        // Each domain is forwarded only when configured, so an empty property keeps the library's
        // own value.
        if (!TextUtils.isEmpty(customUploadDomain)) {
            mDetectProxy.setPropStr("custom_upload_domain", customUploadDomain);
        }
        if (!TextUtils.isEmpty(customGameStatusDomain)) {
            mDetectProxy.setPropStr("custom_game_status_domain", customGameStatusDomain);
        }
        if (!TextUtils.isEmpty(customDnsUpDomain)) {
            mDetectProxy.setPropStr("custom_dns_up_domain", customDnsUpDomain);
        }
    }

    /**
     * 设置检测属性，必要时完成检测初始化
     */
    private synchronized void detectSetProps(JSONObject extraData) {
        UniSdkUtils.d(TAG, "detectSetProps-onStart");
        JSONObject detectModel;
        try {
            // detect_model is read as text and parsed again as a JSON object; a missing key throws
            // and ends the call.
            detectModel = new JSONObject(extraData.getString(DETECT_MODEL));
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "detectModelJson parse error: " + e.getMessage());
            return;
        }

        if (mDetectProxy == null) {
            UniSdkUtils.d(TAG, "detectSetProps: detect not init");
            return;
        }

        tryGetInfoAndInit(detectModel);
        // Runs even when init was skipped for lack of a group id, so custom props can be staged on
        // the proxy before the first diagnosis.
        setGameCustomProps(detectModel);
    }

    /**
     * 执行诊断并上报诊断信息
     */
    private synchronized void detectDiagnose(JSONObject extraData) {
        UniSdkUtils.d(TAG, "detectDiagnose-onStart");
        JSONObject detectModel;
        try {
            detectModel = new JSONObject(extraData.getString(DETECT_MODEL));
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "detectModelJson parse error: " + e.getMessage());
            return;
        }
        if (mDetectProxy == null) {
            UniSdkUtils.d(TAG, "detectDiagnose: detect not init");
            return;
        }

        tryGetInfoAndInit(detectModel);
        // A diagnosis needs an initialised library. It stays uninitialised until some call has
        // supplied a non-empty group_id.
        if (!mHasInited) {
            UniSdkUtils.d(TAG, "detectDiagnose: detect not init: groupId = " + groupId + ", oversea = " + oversea);
            return;
        }

        // A missing scene becomes -1, so both absent and non-positive scenes stop the call.
        int scene = detectModel.optInt(SCENE, -1);
        if (scene <= 0) {
            UniSdkUtils.d(TAG, "detectDiagnose: scene is invalid");
            return;
        }


        // Custom props are applied last, so a detect_model key that shares a name with a basic
        // prop, such as "os", is set after the device value.
        setBasicProps();
        setExtraProps(); // 调用时间戳
        setGameCustomProps(detectModel);
        mDetectProxy.diagnose(scene, detectModel.toString());
    }


    /**
     * 设置游戏自定义数据
     */
    private void setGameCustomProps(JSONObject jsonObject) {
        // Every key is forwarded as a string prop, including group_id, oversea and scene. For
        // example, {"group_id":"g1","scene":2} sets group_id="g1" and scene="2".
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jsonObject.optString(key);
            setPropStrIfNotEmpty(key, value);
        }
    }

    private void tryGetInfoAndInit(JSONObject jsonObject) {
        // groupId only changes when the key is present, so a value from an earlier call is kept
        // otherwise.
        if (jsonObject.has(GROUP_ID)) {
            groupId = jsonObject.optString(GROUP_ID, null);
        }

        if (jsonObject.has(OVERSEA)) {
            // Only the string "1" means true. If the key is absent, the EB property decides
            // instead, with 1 meaning true.
            oversea = "1".equals(jsonObject.optString(OVERSEA, "0"));
        } else {
            oversea = 1 == SdkMgr.getInst().getPropInt("EB", 0);
        }

        // Once initialised, later group_id or oversea changes still update the fields but do not
        // re-run detectInit.
        if (mHasInited || TextUtils.isEmpty(groupId) || oversea == null) {
            return;
        }

        mDetectProxy.detectInit(product, groupId, oversea);
        UniSdkUtils.d(TAG, String.format("detectInit: product = %s, groupId = %s, oversea = %s", product, groupId, oversea));
        mHasInited = true;

        // The log hook and upload callback are registered only once, right after the single
        // detectInit.
        mDetectProxy.setLogHook(new SetLogHookCallback() {
            @Override
            public void send(String msg) {
                UniSdkUtils.d(TAG, "msg = " + msg);
            }
        });


        mDetectProxy.setUploadCallback(new UploadDataCallback() {
            @Override
            public void upload(boolean success, String operateCode, String msg) {
                UniSdkUtils.d(TAG, "success = " + success + ", operateCode = " + operateCode + ", errMsg = " + msg);
            }
        });
    }

    private void setPropStrIfNotEmpty(String key, String value) {
        // Empty keys or values are skipped, so absent optString results never reach the proxy.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        mDetectProxy.setPropStr(key, value);
        UniSdkUtils.d(TAG, "setPropStrIfNotEmpty: key = " + key + ", value = " + value);
    }

    private void setExtraProps() {
        // Converts milliseconds to whole seconds by integer division; for example, 12345678 ms
        // becomes "12345".
        long second = System.currentTimeMillis() / 1000L;
        setPropStrIfNotEmpty(PUSH_TIME, String.valueOf(second));
    }

    private void setBasicProps() {
        // The device info is stored as JSON text. If it is not a JSON object, the parse fails and
        // all device fields are skipped, but channel and user props below are still set.
        String nmgrDeviceInfo = getPropStr(DCTOOL_DEVICEINFO, "");
        try {
            JSONObject dctoolDeviceInfo = new JSONObject(nmgrDeviceInfo);
            setPropStrIfNotEmpty("transid", dctoolDeviceInfo.optString("transid"));
            setPropStrIfNotEmpty("device_id", dctoolDeviceInfo.optString("device_id"));
            setPropStrIfNotEmpty("os", dctoolDeviceInfo.optString("os"));
            setPropStrIfNotEmpty("os_version", dctoolDeviceInfo.optString("os_version"));
            setPropStrIfNotEmpty("network_type", dctoolDeviceInfo.optString("network_type"));
            setPropStrIfNotEmpty("mobile_type", dctoolDeviceInfo.optString("mobile_type"));
            setPropStrIfNotEmpty("mem_total", dctoolDeviceInfo.optString("mem_total"));
            setPropStrIfNotEmpty("mem_idle", dctoolDeviceInfo.optString("mem_idle"));
            setPropStrIfNotEmpty("cpu_clockspeed", dctoolDeviceInfo.optString("cpu_clockspeed"));
            setPropStrIfNotEmpty("cpu_model", dctoolDeviceInfo.optString("cpu_model"));

        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "setBasicProps.dctoolDeviceInfo JSONException:" + e.getMessage());
        }

        String channelName = SdkMgr.getInst().getChannel();
        String userName = SdkMgr.getInst().getPropStr("USERINFO_NAME");
        setPropStrIfNotEmpty("channel_name", channelName);
        // The user id comes from the UIN property. Any of these three values may be empty and is
        // then skipped.
        setPropStrIfNotEmpty("user_id", SdkMgr.getInst().getPropStr("UIN"));
        setPropStrIfNotEmpty("user_name", userName);

    }

    @Override
    public void extendFunc(String jsonParams) {

        try {
            // The request must be a JSON object with a methodId. The name is matched
            // case-insensitively, and unknown names are silently ignored.
            JSONObject json = new JSONObject(jsonParams);
            String methodId = json.optString("methodId");

            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            if ("detectSetProps".equalsIgnoreCase(methodId)) {
                detectSetProps(json);
            } else if ("detectDiagnose".equalsIgnoreCase(methodId)) {
                detectDiagnose(json);
            }

        } catch (JSONException e) {
            // Only a malformed outer request reaches here; parse errors in detect_model are logged
            // inside the detect methods.
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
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

    @Override
    protected String getUniSDKVersion() {
        // Reports the same version string as getSDKVersion.
        return getSDKVersion();
    }

    @Override
    protected void doSepcialConfigVal(JSONObject cfg) {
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
    public String getLoginUid() {
        // Returns null because this channel has no login of its own.
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {
    }
}
