/*
 * Turns a page's bridge call into a typed message and passes it to the subclass. handle stores the
 * command, unwraps the fields, builds the message with buildMsgFromJson, then calls handleRequest
 * with the view's context. createRep tags each reply with the command stored by the last handle
 * call, so handle must run before any reply is built.
 */
package com.netease.epay.sdk.base.hybrid.common;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;

import org.json.JSONObject;

/**
 * A bridge command handler that reads its call's data as a message of type M.
 */
public abstract class FinanceHandler<M extends BaseMsg> implements HybridHandler {
    protected String command;

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        // Kept in a field for createRep; if one handler instance serves several commands, only the
        // most recent one is kept.
        this.command = command;
        // The page's bridge sends the call's fields under "msg" (next to the bridge version "v").
        JSONObject fields = data == null ? new JSONObject() : data;
        // Data without a "msg" object is read as the fields themselves, so flat data also works.
        if (fields.optJSONObject("msg") != null) {
            fields = fields.optJSONObject("msg");
        }
        M msg = buildMsgFromJson(fields);
        // A null view gives handleRequest a null context as well, so handleRequest has to cope
        // with both.
        handleRequest(webView, webView == null ? null : webView.getContext(), msg, callback);
    }

    /** A reply to this call: the second argument is its message (a String) or its result (a JSONObject). */
    protected FinanceRep createRep(int code, Object msgOrResult) {
        if (msgOrResult instanceof JSONObject) {
            FinanceRep rep = FinanceRep.createRep(code, null, command);
            rep.result = (JSONObject) msgOrResult;
            return rep;
        }
        // Any argument that is not a JSONObject is cast to String: null gives a reply with a null
        // message, and any other type throws ClassCastException.
        return FinanceRep.createRep(code, (String) msgOrResult, command);
    }

    protected abstract M buildMsgFromJson(JSONObject json);

    protected abstract void handleRequest(WebView view, Context context, M msg, JsCallback callback);
}
