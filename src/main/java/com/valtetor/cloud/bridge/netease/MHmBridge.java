/*
 * Relays payment requests from the payment plugin over the cloud message channel and turns the
 * reply into a single invocation of the caller's Callback. init must run first: it sets up Tools,
 * the APIUtils request queue and the MessageSDK, installs the reply handler and seeds EventsReport
 * from the SDK's config info. sendMessage stores the pending Callback in mCallback, wraps the
 * request under "payInfo" and sends it, retrying failed sends, and a successful send arms a
 * 50-second timer. The handler either restarts that timer on a refresh message or parses a
 * "payInfo" reply, cancels the timer and invokes the stored callback, while timeoutRunnable
 * invokes it with code 10 if no reply came. Only one callback is held at a time, so a new request
 * replaces an unanswered one.
 */
package com.valtetor.cloud.bridge.netease;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloudplay.messagesdk.MessageHandler;
import com.cloudplay.messagesdk.MessageSDK;
import com.cloudplay.messagesdk.SendListener;
import com.cloudplay.messagesdk.entity.MessageInfo;
import com.valtetor.cloud.bridge.netease.net.APIUtils;
import com.valtetor.cloud.bridge.netease.net.EventsReport;
import com.valtetor.cloud.bridge.netease.util.Logger;
import com.valtetor.cloud.bridge.netease.util.Tools;
import com.netease.mpay.plugin.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class MHmBridge {

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but every method
     * that touches messageSdk needs init to have run.
     */
    private static final MHmBridge ourInstance = new MHmBridge();
    private MessageSDK messageSdk;
    private Callback mCallback;
    public static final String TAG = "--MHmBridge";
    /**
     * Timeout in milliseconds, 50 * 1000 = 50000, used both when arming and when restarting the
     * timer.
     */
    private static final int MESSAGE_TIMEOUT = 50 * 1000; //50s
    private static final String REFRESH_TIMER = "refreshTimer";
    private static final String FILED_PAY_INFO = "payInfo";
    private static final String FILED_RESULT = "result";
    private static final String FILED_RESULT_JSON = "resultJson";
    private static final String FILED_CONFIG_INFO = "configInfo";
    private static final String FILED_IS_SUPPORT_PAY = "isSupportPay";
    /**
     * Cap on retries after a failed send, so one request is sent at most 11 times (the first send
     * plus 10 resends).
     */
    private static final int MAX_RESEND_COUNT = 10;
    private int resendCount = 0;
    /**
     * Bound to the main looper, so timeoutRunnable always runs on the main thread whatever thread
     * posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Application mApplication;
    private String mBid;

    public static MHmBridge getInstance() {
        return ourInstance;
    }

    private MHmBridge() {

    }

    /**
     * An empty bid throws before any state is set; mBid is assigned before initMessage because
     * every EventsReport.report call reads it through getBid.
     */
    public void init(Application app, String bid) {
        if (TextUtils.isEmpty(bid)) {
            throw new RuntimeException("初始化时候bid不能为空");
        }
        mApplication = app;
        Tools.init(app);
        APIUtils.getInstance().init(app);
        mBid = bid;
        initMessage(app.getPackageName(), bid);
    }

    private void initMessage(String packageName, String bid) {
        Logger.d(TAG, "init sdk");
        messageSdk = MessageSDK.init(packageName, bid);
        MessageHandler messageHandler = new MessageHandler() {
            @Override
            public void onReceiveMessage(MessageInfo messageInfo) {
                if (messageInfo == null) {
                    Logger.d(TAG, "onReceiveMessage messageInfo == null");
                    return;
                }
                Logger.d(TAG, messageInfo.getMid() + ";" + messageInfo.getPayload());
                String payload = messageInfo.getPayload();
                String mid = messageInfo.getMid();
                // Removing before posting keeps at most one pending timeout, so each refresh gives
                // a fresh 50-second window.
                if (REFRESH_TIMER.equals(payload)) {
                    //restart the timeout
                    mHandler.removeCallbacks(timeoutRunnable);
                    mHandler.postDelayed(timeoutRunnable, MESSAGE_TIMEOUT);
                } else {
                    //payment result
                    try {
                        // Any payload other than the refresh marker must be JSON; if parsing
                        // fails, event 1007 is reported, the callback stays pending and the timer
                        // still runs.
                        JSONObject jsonObject = new JSONObject(payload);
                        if (jsonObject.has(FILED_PAY_INFO)) {
                            EventsReport.report(1006, mid, payload);
                            JSONObject result = jsonObject.getJSONObject(FILED_PAY_INFO);
                            // The timer is cancelled only when both "m" and "result" are present;
                            // otherwise the pending callback is left for a later reply or the
                            // timeout.
                            if (result.has("m") && result.has(FILED_RESULT)) {
                                //cancel timer callback
                                mHandler.removeCallbacks(timeoutRunnable);
                                String method = result.getString("m");
                                Logger.d(TAG, "method:" + method);
                                // "payAli" passes the reply's integer result and its optional
                                // resultJson (empty when absent) to the callback, and clearing
                                // mCallback afterwards makes a later timeout or duplicate reply do
                                // nothing.
                                if ("payAli".equals(method)) {
                                    int paramResult = result.getInt(FILED_RESULT);
                                    String resultJson = "";
                                    if (result.has(FILED_RESULT_JSON)) {
                                        resultJson = result.getString(FILED_RESULT_JSON);
                                    }
                                    if (mCallback != null) {
                                        Logger.d(TAG, "payAli begin invoke code:" + paramResult);
                                        mCallback.invoke(paramResult, resultJson);
                                        mCallback = null;
                                    }
                                } else if ("payH5".equals(method)) {
                                    if (mCallback != null) {
                                        Logger.d(TAG, "payH5 begin invoke");
                                        mCallback.invoke(10, "");
                                        mCallback = null;
                                    }
                                }
                            } else {
                                Logger.d(TAG, "result do not has m and result");
                            }
                        } else {
                            Logger.d(TAG, "message do not has payInfo");
                        }
                    } catch (JSONException e) {
                        EventsReport.report(1007);
                        e.printStackTrace();
                    }
                }
            }
        };
        Logger.d(TAG, "isRunningCloud = " + messageSdk.isRunningCloud());
        messageSdk.setMessageHandler(messageHandler);
        // Reads the config info only after messageSdk is set, which fills the device and channel
        // fields that every later report carries.
        EventsReport.initReportData(getConfigInfo());
    }


    public void setDebug(boolean b) {
        if (messageSdk != null) {
            messageSdk.setDebug(b);
        }
    }

    private String getConfigInfo() {
        if (messageSdk != null) {
            return messageSdk.getConfigInfo();
        }
        return "";
    }

    /**
     * Reports event 1009 with the raw config and "1" or "0" for cloud mode, then returns true only
     * when configInfo.isSupportPay equals 1; for example {"configInfo":{"isSupportPay":1}} gives
     * true, while an empty string, malformed JSON, a missing key or any other value gives false.
     */
    boolean isSupportPay() {
        boolean result = false;
        String configInfo = getConfigInfo();
        String isOnCloud = "0";
        if (messageSdk != null && messageSdk.isRunningCloud()) {
            isOnCloud = "1";
        }
        EventsReport.report(1009, configInfo, isOnCloud);
        Logger.d(TAG, "--configInfo:" + configInfo);
        if (!TextUtils.isEmpty(configInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(configInfo);
                if (jsonObject.has(FILED_CONFIG_INFO)) {
                    JSONObject data = jsonObject.getJSONObject(FILED_CONFIG_INFO);
                    if (data.has(FILED_IS_SUPPORT_PAY) && data.getInt(FILED_IS_SUPPORT_PAY) == 1) {
                        result = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Checks run in order: no init throws, a null callback is only reported, and an empty msg
     * invokes the callback with code 11. After that, only a JSON request whose "m" is "payH5" or
     * "payAli" is sent; any other request returns without invoking the callback.
     */
    void sendMessage(final String msg, Callback mCallback) {
        if (messageSdk == null) {
            throw new RuntimeException("未调用init()方法");
        }
        if (mCallback == null) {
            Logger.d(TAG, "sendMessage callback == null");
            EventsReport.report(1008, "callback == null");
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            mCallback.invoke(11, "接受到json为空");
            EventsReport.report(1008, msg);
            return;
        }
        Logger.d(TAG, "begin send message");
        EventsReport.report(1001, msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("m")) {
                String method = jsonObject.getString("m");
                if ("payH5".equals(method) || "payAli".equals(method)) {
                    // Stored before sending so that the reply handler and timeoutRunnable can find
                    // it even if a reply arrives quickly.
                    this.mCallback = mCallback;
                    Logger.d(TAG, "create message info ,info:" + msg);
                    // Sent as {"payInfo": request}, the same key the reply handler looks up.
                    final JSONObject info = new JSONObject();
                    info.put(FILED_PAY_INFO, jsonObject);
                    messageSdk.sendMessage(info.toString(), new SendListener() {
                        @Override
                        public void sendResult(boolean success, String messageId) {
                            // A failed send resends through this same listener while resendCount
                            // is below 10; on the eleventh failure the counter is reset to 0 and
                            // the stored callback gets code 11.
                            if (!success) {
                                Logger.d(TAG, "send fail，resend count:" + resendCount);
                                if (resendCount < MAX_RESEND_COUNT) {
                                    MHmBridge.this.resendCount++;
                                    EventsReport.report(1003, messageId);
                                    messageSdk.sendMessage(info.toString(), this);
                                } else {
                                    MHmBridge.this.resendCount = 0;
                                    EventsReport.report(1004, messageId);
                                    MHmBridge.this.mCallback.invoke(11, "消息发送失败");
                                    MHmBridge.this.mCallback = null;
                                }
                            } else {
                                //start timer
                                EventsReport.report(1002, messageId);
                                // Timer armed only after a confirmed send; a reply with "m" and
                                // "result" or a refresh message removes or restarts it.
                                mHandler.postDelayed(timeoutRunnable, MESSAGE_TIMEOUT);
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            EventsReport.report(1005);
            e.printStackTrace();
        }
    }

    /*
     * 消息超时
     * */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while a callback is pending, so a timeout that fires after a reply has
            // already been delivered has no effect.
            if (mCallback != null) {
                EventsReport.report(1010);
                mCallback.invoke(10, "支付超时");
                mCallback = null;
                if (mHandler != null) {
                    mHandler.removeCallbacks(this);
                }
            }
        }
    };

    public String getBid() {
        return mBid;
    }

    /**
     * Only closes the SDK connection; messageSdk, mCallback and any pending timer are left as they
     * are.
     */
    public void disconnect() {
        if (messageSdk != null) {
            messageSdk.disConnect();
        }
    }
}
