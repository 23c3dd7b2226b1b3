/*
 * Describes one HTTP call by its method and path, builds what it sends, and turns the reply's JSON
 * into a typed result. The URL is a base URL, or the service URL when the base is null, followed
 * by the path. Parameters come down the chain buildParams, buildRequestParams, getParams,
 * addParams, and replies go down the chain parse, parseResponse, parseResult. A subclass that
 * overrides one link therefore replaces every link after it. The static helpers read reply fields:
 * the opt and read helpers give a default on a missing or null value, and the get and require
 * helpers throw FieldError.
 */
package com.netease.mpay.server.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.ServerUrls;
import com.netease.mpay.widget.net.RequestParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the service: method, path, form parameters and the parser of the reply's JSON.
 * Subclasses give their parameters through one of the param hooks (buildParams,
 * buildRequestParams, getParams) and read the reply through one of the parse hooks
 * (parseResponse, parseResult); each hook falls through to the next, so any one of them may be
 * overridden. A required field that is missing fails the parse (FieldError), and the client turns
 * that into a ServerException.
 */
public abstract class ApiRequest<T> {
    /**
     * Values for the method field; some subclasses pass the literal 1, which equals METHOD_POST.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    protected final int method;
    /**
     * Appended to the base URL as it stands, with no separator added, so the path carries its own
     * leading slash.
     */
    protected String path;

    public ApiRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl(Activity activity, String baseUrl) {
        return (baseUrl != null ? baseUrl : ServerUrls.getServiceUrl()) + path;
    }

    /**
     * Passes the service URL as the base, so getUrl's fallback for a null base is not taken on
     * this path.
     */
    public String buildUrl(Activity activity, String gameId) {
        return getUrl(activity, ServerUrls.getServiceUrl());
    }

    // ---- parameters ----

    public ArrayList<RequestParam> buildParams(Context context) {
        return buildRequestParams(context);
    }

    public ArrayList<RequestParam> buildRequestParams(Context context) {
        return getParams(context);
    }

    /**
     * Last step of the parameter chain: builds a fresh list on every call and lets addParams fill
     * it. addParams is package-private and empty here, so an unchanged chain sends no parameters.
     */
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        addParams(params);
        return params;
    }

    void addParams(ArrayList<RequestParam> params) {
    }

    /** A JSON body instead of form parameters; null sends the form. */
    protected JSONObject buildJson() {
        return null;
    }

    void putExtraFields(JSONObject object) {
    }

    /** The JSON body to send, or null for a form request. */
    public JSONObject getJsonBody() {
        // putExtraFields runs only on a body that buildJson actually built, so a form request
        // never reaches it.
        JSONObject json = buildJson();
        if (json != null) {
            putExtraFields(json);
        }
        return json;
    }

    // ---- reply ----

    protected T parseResponse(Context context, JSONObject json) throws JSONException {
        return parseResult(context, json);
    }

    /**
     * Bottom of the reply chain; a subclass that overrides no parse hook gets a null result.
     */
    protected T parseResult(Context context, JSONObject json) throws JSONException {
        return null;
    }

    /** Entry for the clients. */
    public T parse(Context context, JSONObject json) throws JSONException {
        return parseResponse(context, json);
    }

    /** A required field is missing or has the wrong type. */
    public static class FieldError extends RuntimeException {
        public FieldError(String field) {
            super("bad field: " + field);
        }
    }

    // ---- JSON helpers, all safe on a null object ----

    public static String optString(JSONObject json, String key) {
        return optString(json, key, null);
    }

    public static String optString(JSONObject json, String key, String def) {
        // Missing and JSON-null values are ruled out first because org.json's optString renders
        // JSON null as the text "null" rather than the default.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    public static String stringOrDefault(JSONObject json, String key, String def) {
        return optString(json, key, def);
    }

    public static String readString(JSONObject json, String key) {
        return optString(json, key, null);
    }

    public static String readString(JSONObject json, String key, String def) {
        return optString(json, key, def);
    }

    public static int optInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static int optInt(JSONObject json, String key, int def) {
        // org.json gives def for a missing key or a value it cannot read as a number; a numeric
        // string such as "12" reads as 12.
        return json == null ? def : json.optInt(key, def);
    }

    public static int intOrDefault(JSONObject json, String key, int def) {
        return optInt(json, key, def);
    }

    public static long optLong(JSONObject json, String key, long def) {
        return json == null ? def : json.optLong(key, def);
    }

    public static boolean optBoolean(JSONObject json, String key) {
        return optBoolean(json, key, false);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static boolean booleanOrDefault(JSONObject json, String key, boolean def) {
        return optBoolean(json, key, def);
    }

    public static boolean readBoolean(JSONObject json, String key) {
        return optBoolean(json, key, false);
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        return optJSONObject(json, key);
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONArray optJsonArray(JSONObject json, String key) {
        return optJSONArray(json, key);
    }

    public static JSONArray readArray(JSONObject json, String key) {
        return optJSONArray(json, key);
    }

    public static String readValue(JSONObject json, String key) {
        return optString(json, key, null);
    }

    /**
     * Throws when the key is missing, null, or holds something other than an object, such as a
     * string.
     */
    public static JSONObject getObject(JSONObject json, String key) {
        JSONObject value = json != null ? json.optJSONObject(key) : null;
        if (value == null) {
            throw new FieldError(key);
        }
        return value;
    }

    /**
     * Any present, non-null value comes back as text, so the number 5 reads as "5".
     */
    public static String getString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            throw new FieldError(key);
        }
        return json.optString(key);
    }

    public static int getInt(JSONObject json, String key) {
        // require rejects a missing or null key; org.json's getInt throws when the value cannot be
        // read as an int, and that is rewrapped so callers see only FieldError.
        try {
            return require(json, key).getInt(key);
        } catch (JSONException e) {
            throw new FieldError(key);
        }
    }

    public static long getLong(JSONObject json, String key) {
        try {
            return require(json, key).getLong(key);
        } catch (JSONException e) {
            throw new FieldError(key);
        }
    }

    public static boolean getBoolean(JSONObject json, String key) {
        try {
            return require(json, key).getBoolean(key);
        } catch (JSONException e) {
            throw new FieldError(key);
        }
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject value = optJSONObject(json, key);
        if (value == null) {
            throw new FieldError(key);
        }
        return value;
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static JSONObject requireJSONObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray value = optJSONArray(json, key);
        if (value == null) {
            throw new FieldError(key);
        }
        return value;
    }

    /**
     * A null array, an index out of range, or an element that is not an object all fail, for
     * example with "bad field: [2]".
     */
    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        JSONObject value = array == null ? null : array.optJSONObject(index);
        if (value == null) {
            throw new FieldError("[" + index + "]");
        }
        return value;
    }

    /**
     * Returns the same object so the typed getter can be chained onto it.
     */
    private static JSONObject require(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            throw new FieldError(key);
        }
        return json;
    }
}
