package com.netease.epay.sdk.base.network;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import java.io.IOException;

/**
 * What HttpClient tells of a request (on the main thread), and the hooks by which a caller shapes
 * the parsing and the handling of failures.
 */
public interface INetCallback<T> {
    /** The parsed answer (or a failure code for a bad HTTP status) and the request's parameters. */
    void onResponse(NewBaseResponse response, Throwable throwable, JSONObject reqParams);

    /** The request did not get an answer (network) or the answer could not be read. */
    void onFailed(String code, String msg, IOException e);

    /** The result object parsed by the caller itself, or null to let HttpClient parse it. */
    T onBodyJson(String bodyJson);

    /** The class to parse the result as, or null to take the callback's type argument. */
    Class targetResponseClass();

    /** True when the caller has handled this failure itself. */
    boolean parseFailureBySelf(NewBaseResponse response);

    /** True when the failure's suggested actions were shown. */
    boolean onSuggestionError(FragmentActivity activity, String errorMsg, NewBaseResponse response, boolean isAttachedToPay);

    void onUnhandledFail(FragmentActivity activity, NewBaseResponse response);

    /** A risk check that blocked the request has been passed. */
    void onLaterDeal(FragmentActivity activity, NewBaseResponse response);

    /** The server asked for a risk check before the request may pass. */
    void onRiskBlock(FragmentActivity activity, NewBaseResponse response);

    /** A risk check was left without passing: the screen goes back to where it was. */
    void onUIChanged(FragmentActivity activity, NewBaseResponse response);

    void onResponseArrived();
}
