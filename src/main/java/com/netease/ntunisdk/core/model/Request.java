/*
 * Describes one server call for UrlRequest.fetch. fetch calls prepareFetch first, then getUrl and
 * createQueries, then for POST isJSON and either createJSONData or createData. It then calls
 * createHeaders and the sign handler, and finally parseResponse with the answer. For GET the body
 * methods are never called.
 */
package com.netease.ntunisdk.core.model;

import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One server call: its method, url, query, headers and form or JSON body, and how its response is
 * read. {@link UrlRequest#fetch(Request)} runs it.
 */
public abstract class Request<T> {

    public abstract UrlMethod getMethod();

    public abstract String getUrl();

    public abstract ArrayList<KeyValuePair> createQueries();

    public abstract HashMap<String, String> createHeaders();

    /** Form fields of the body, when the body is not JSON. */
    public abstract ArrayList<KeyValuePair> createData();

    public abstract boolean isJSON();

    /** The body when {@link #isJSON()}. */
    public JSONObject createJSONData() {
        // A null JSON body is sent as "{}".
        return null;
    }

    /** Called before the call is made. */
    public abstract void prepareFetch();

    public abstract T parseResponse(UrlResponse response);

    /** Signs the headers of the call; null for none. */
    protected UrlRequest.XSignHandler createXSignHandler() {
        return null;
    }

    /**
     * Final so fetch always goes through createXSignHandler, which is called anew for each fetch.
     */
    public final UrlRequest.XSignHandler getXSignHandler() {
        return createXSignHandler();
    }
}
