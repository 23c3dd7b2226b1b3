/*
 * Sends pay requests as JSON through the LP message SDK and routes the reply back to a stored
 * Callback. init() must run first: it creates the main-thread Handler, the SDK instance and the
 * receive handler that execute() and the timeout rely on. Only one request is pending at a time,
 * held in mPayCallback. It ends once, with a parsed reply, a send failure after retries, or a
 * timeout; each of these invokes the callback and clears it. A "refreshTimer" message from the
 * peer restarts the timeout without ending the request.
 */
package com.netease.mpay.ximpl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cg.sdk.Logger;
import com.cloudgame.lpmessage.LPMessageHandler;
import com.cloudgame.lpmessage.LPMessageInfo;
import com.cloudgame.lpmessage.LPMessageSDK;
import com.cloudgame.lpmessage.LPSendListener;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class LightBridge implements Handler.Callback {
    public static final String TAG = "LightBridge";
    //超时50秒
    public static final int MESSAGE_TIMEOUT = 50 * 1000;
    public static final String REFRESH_TIMER = "refreshTimer";
    public static final String FILED_PAY_INFO = "payInfo";
    public static final String FILED_RESULT_JSON = "resultJson";
    public static final String FILED_RESULT = "result";
    /**
     * A failed send is retried while the counter is below this value, so a message goes out at
     * most three times: fails at 0 and 1 resend, a fail at 2 gives up.
     */
    public static final int MAX_RESEND_COUNT = 2;
    public static final int MSG_PAY_TIMEOUT = 1;
    //主线程的handler
    public Handler mMainHandler;
    public static LightBridge sINS;
    /**
     * Shared by every retry of the current message; execute(), init() and release() reset it to
     * zero.
     */
    public int resendCount = 0;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized LightBridge getInstance(){
        if(sINS == null) {
            sINS =new LightBridge();
        }
        return sINS;
    }

    /**
     * Runs for every message from the peer; only a payInfo object that has both "m" and "result"
     * keys can complete the pending request.
     */
    public LPMessageHandler mMessageHandler = new LPMessageHandler() {
        @Override
        public void onReceiveMessage(LPMessageInfo info) {
            if(info == null) {
                return;
            }
            String mid = info.getMid();
            String payload = info.getPayload();
            Logger.debug(TAG, "onReceiveMessage: mid="+mid+", payload="+payload);
            // Checked before the empty check and case-insensitively; it pushes the deadline a full
            // MESSAGE_TIMEOUT from now and leaves the callback pending.
            if(REFRESH_TIMER.equalsIgnoreCase(payload)) {
                mMainHandler.removeMessages(MSG_PAY_TIMEOUT);
                mMainHandler.sendEmptyMessageDelayed(MSG_PAY_TIMEOUT, MESSAGE_TIMEOUT);
                return;
            }
            if(TextUtils.isEmpty(payload)) {
                return;
            }
            try {
                JSONObject payInfo = new JSONObject(payload).optJSONObject(FILED_PAY_INFO);
                if(payInfo == null || !payInfo.has("m") || !payInfo.has(FILED_RESULT)) {
                    return;
                }
                // The timeout is cancelled once a well-formed payInfo arrives, even if "m" is
                // unrecognised or no callback is pending.
                mMainHandler.removeMessages(MSG_PAY_TIMEOUT);
                String m = payInfo.optString("m");
                int result = -1;
                String resultJson = "";
                // For payH5 the callback gets code 10 and an empty string whatever "result" holds;
                // for payAli it gets "result" (default -1) and "resultJson" (default empty).
                if("payH5".equalsIgnoreCase(m)) {
                    if (mPayCallback != null) {
                        mPayCallback.invoke(10, resultJson);
                    } else {
                        return;
                    }
                } else if ("payAli".equalsIgnoreCase(m)) {
                    result = payInfo.optInt(FILED_RESULT, -1);
                    resultJson = payInfo.optString(FILED_RESULT_JSON, resultJson);
                    if(mPayCallback != null) {
                        mPayCallback.invoke(result, resultJson);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                // Reached only after a callback ran, so a later reply or timeout for the same
                // request finds nothing to invoke.
                mPayCallback = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public Context appContext;
    public LPMessageSDK lpMessageSDK;
    /**
     * A second execute() replaces this without invoking the earlier callback.
     */
    public Callback mPayCallback;

    public void init(Context applicationContext) {
        appContext = applicationContext.getApplicationContext();
        // Bound to the main looper, so timeouts reach handleMessage on the main thread.
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        lpMessageSDK = LPMessageSDK.getInstance(appContext, appContext.getPackageName());
        lpMessageSDK.lpSetMessageHandler(mMessageHandler);
        resendCount = 0;
    }

    public boolean isSupport() {
        return lpMessageSDK.lpIsRunningCloud();
    }

    /**
     * Drops the pending callback without invoking it and cancels the timer so it cannot fire
     * later; it uses mMainHandler, so it expects init() to have run.
     */
    public void release() {
        if(lpMessageSDK != null) {
            lpMessageSDK.lpDisconnect();
        }
        mMainHandler.removeMessages(MSG_PAY_TIMEOUT);
        mPayCallback = null;
        resendCount = 0;
    }

    /**
     * Only "m" values payH5 and payAli start a request; the argument is wrapped unchanged, so
     * {"m":"payAli"} is sent as {"payInfo":{"m":"payAli"}}. An empty argument, another "m" or
     * invalid JSON returns without ever calling the callback.
     */
    public void execute(String arg, Callback callback) {
        if(lpMessageSDK == null) {
            throw new RuntimeException("未调用init()方法");
        }
        if(TextUtils.isEmpty(arg)) {
            return;
        }
        try {
            JSONObject payInfo = new JSONObject(arg);
            String m = payInfo.optString("m");
            if("payH5".equalsIgnoreCase(m) || "payAli".equalsIgnoreCase(m)) {
                this.mPayCallback = callback;
                resendCount = 0;
                JSONObject messageJsonObject = new JSONObject();
                messageJsonObject.put(FILED_PAY_INFO, payInfo);
                String message = messageJsonObject.toString();
                sendInternal(message);
                mMainHandler.removeMessages(MSG_PAY_TIMEOUT);
                // The deadline is counted from when the send is queued, not from when the SDK
                // reports it sent.
                mMainHandler.sendEmptyMessageDelayed(MSG_PAY_TIMEOUT, MESSAGE_TIMEOUT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each failed result resends the same string recursively, counting attempts in resendCount; a
     * successful result does nothing further.
     */
    private void sendInternal(final String message) {
        Logger.debug(TAG, "sendInternal:"+message);
        lpMessageSDK.lpSendMessage(message, new LPSendListener() {
            @Override
            public void onResult(boolean result, String details) {
                Logger.debug(TAG, "lpSendMessage, onResult: "+result+", "+details);
                //如果发送失败则重试
                if(!result) {
                    if(resendCount >= MAX_RESEND_COUNT) {
                        resendCount = 0;
                        //失败，消息发送失败
                        if(mPayCallback != null) {
                            // Code 11 with a send-failure message; the callback is cleared, though
                            // the timeout timer stays armed and finds nothing to invoke when it
                            // fires.
                            mPayCallback.invoke(11, "消息发送失败");
                            mPayCallback = null;
                        }
                    } else {
                        resendCount++;
                        sendInternal(message);
                    }
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for the timeout message even when no callback is pending, so it is consumed
        // either way.
        if(msg.what == MSG_PAY_TIMEOUT) {
            if(mPayCallback != null) {
                //失败，支付超时
                mPayCallback.invoke(11, "支付超时");
                mPayCallback = null;
                mMainHandler.removeMessages(MSG_PAY_TIMEOUT);
            }
            return true;
        }
        return false;
    }

    public Action getAction() {
        return Action.PAY;
    }

    public String getExtraDataSync(String arg) {
        return null;
    }

    /**
     * After one second it feeds a synthetic payH5 result through mMessageHandler, the same path a
     * real message takes.
     */
    private void testCode() {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject payInfo = new JSONObject();
                JSONObject payResult = new JSONObject();
                try {
                    payResult.put("m", "payH5");
                    payResult.put(FILED_RESULT, "10");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    payInfo.put("payInfo", payResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LPMessageInfo info = new LPMessageInfo("1", payInfo.toString());
                mMessageHandler.onReceiveMessage(info);
            }
        }, 1000);
    }

}
