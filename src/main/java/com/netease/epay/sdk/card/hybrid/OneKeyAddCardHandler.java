/*
 * Handles the web page's add-card result. buildMsgFromJson wraps the raw JSON so that
 * handleRequest can read the id. The quickPayId, when present, rides on a local broadcast, and the
 * page is always answered with code 0.
 */
package com.netease.epay.sdk.card.hybrid;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;

import org.json.JSONObject;

/**
 * Bridge handler "oneKeyAddCardResult" of adding a card: the bank page's result (the
 * signed card's quickPayId) is broadcast to the add-card screen (action_one_key_add_card_finish).
 */
public class OneKeyAddCardHandler extends FinanceHandler<OneKeyAddCardHandler.ResultMsg> {

    static class ResultMsg extends BaseMsg {
        ResultMsg(JSONObject data) {
            super(data);
        }

        String quickPayId() {
            // optString with a null fallback makes a missing key read as null, so the extra is
            // skipped rather than sent empty.
            return data.optString("quickPayId", null);
        }
    }

    @Override
    protected void handleRequest(WebView view, Context mCtx, ResultMsg msg, JsCallback callback) {
        // The broadcast goes out even without an id, so receivers must treat a missing extra as no
        // card.
        Intent intent = new Intent("action_one_key_add_card_finish");
        if (msg != null && msg.quickPayId() != null) {
            intent.putExtra("quickPayId", msg.quickPayId());
        }
        LocalBroadcastManager.getInstance(mCtx.getApplicationContext()).sendBroadcast(intent);
        // The web side gets the same code-0 reply whether or not an id came with the message.
        callback.confirm(createRep(0, null));
    }

    @Override
    protected ResultMsg buildMsgFromJson(JSONObject object) {
        return new ResultMsg(object);
    }
}
