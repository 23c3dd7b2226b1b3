/*
 * parseResponse pulls the result text out of a host answer. parseResultMap then splits such text
 * into key/value pairs by scanning for the "={" and "};" markers.
 */
package com.netease.mpay.bridge;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads what a cloud-play host answers to a pay request: the answer's result text, and that text
 * as the Alipay SDK writes its result ("resultStatus={9000};memo={...};result={...}").
 */
public class BridgeUtils {

    public static class Response {
        private final String result;

        Response(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * A JSON answer gives its "result" field; any other text is the result itself.
     */
    public static Response parseResponse(String answer) {
        if (!TextUtils.isEmpty(answer)) {
            try {
                JSONObject json = new JSONObject(answer);
                // A JSON object without "result" gives a null result. Text that is not a JSON
                // object, such as a plain sentence or an array, is kept whole.
                return new Response(json.optString("result", null));
            } catch (JSONException e) {
                return new Response(answer);
            }
        }
        return new Response(null);
    }

    /**
     * Null for an empty text; entries not written as key={value} are skipped. A value may itself
     * hold braces and semicolons (the JSON "result"), so entries end only at "};".
     */
    public static Map<String, String> parseResultMap(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        String rest = result.trim();
        while (!rest.isEmpty()) {
            int open = rest.indexOf("={");
            // Parsing stops when no "={" is left, or when the text starts with it (an empty key).
            // Entries after that point are not read.
            if (open <= 0) {
                break;
            }
            int end = rest.indexOf("};", open);
            String value;
            if (end < 0) {
                // The last entry has no ";" after its brace. It is taken only if the text ends
                // with "}".
                if (!rest.endsWith("}")) {
                    break;
                }
                // For example, "resultStatus={9000};memo={};result={x}" gives resultStatus "9000"
                // and memo "" in the loop, then result "x" through this branch.
                value = rest.substring(open + 2, rest.length() - 1);
                map.put(rest.substring(0, open).trim(), value);
                break;
            }
            value = rest.substring(open + 2, end);
            map.put(rest.substring(0, open).trim(), value);
            rest = rest.substring(end + 2).trim();
        }
        return map;
    }
}
