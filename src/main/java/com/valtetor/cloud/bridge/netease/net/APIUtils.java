/*
 * Sends analytics events as HTTP POST requests through a single Volley queue. init must be called
 * with a Context before the first reportEvent, otherwise addToRequestQueue throws
 * NullPointerException. Each request carries the client id from NetDataUtils in its headers and
 * builds its encrypted text body only when Volley asks for it, so a failed report is only logged
 * and never reaches the caller.
 */
package com.valtetor.cloud.bridge.netease.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valtetor.cloud.bridge.netease.util.Logger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class APIUtils {

    private static final String URL_REPORT = "https://report.example/rpt2";
    private RequestQueue requestQueue;
    private static APIUtils s_ins;

    /**
     * Created on the first call and reused afterwards; the request queue inside it stays null
     * until init runs.
     */
    public static APIUtils getInstance() {
        if (s_ins == null) {
            s_ins = new APIUtils();
        }
        return s_ins;
    }

    public void init(Context context) {
        this.requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Failing here stops the report instead of letting it be queued nowhere.
     */
    private void addToRequestQueue(Request req) throws NullPointerException {
        if (requestQueue == null) {
            throw new NullPointerException("request queue can`t be null");
        }
        requestQueue.add(req);
    }

    /**
     * 上报统计
     *
     * @param eventId report event id
     * @param metaData report metadata
     */
    public void reportEvent(final int eventId, List<String> metaData) {
        Logger.d("--reportEvent ---> " + eventId + " ; " + URL_REPORT);
        final List<String> data = metaData;
        StringRequest request = new StringRequest(Request.Method.POST, URL_REPORT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("--reportEvent Response ---> " + eventId + "--msg:" + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.d("--reportEvent onErrorResponse --->> " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new LinkedHashMap<>();
                header.put("i", NetDataUtils.getClientId());
                header.put("t", "mcg/bridge-sdk");
                return header;
            }

            @Override
            public String getBodyContentType() {
                return "text/plain;charset=" + getParamsEncoding();
            }

            // Runs when Volley performs the request, not when reportEvent is called, so the
            // metadata is encrypted at send time; if encoding throws, an empty body is sent rather
            // than the request being dropped.
            @Override
            public byte[] getBody() throws AuthFailureError {
                Logger.d("--reportEvent getBody--");
                byte[] encode = new byte[0];
                try {
                    String dataStr = NetDataUtils.getEncodeMetadata(data);
                    encode = dataStr.getBytes(getParamsEncoding());
                } catch (Exception e) {
                    Logger.e("--reportEvent encode body failure!");
                    e.printStackTrace();
                }
                return encode;
            }
        };
        // Timeout 5000 ms with one retry and a backoff multiplier of 1.0, so the retry also waits
        // 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        addToRequestQueue(request);
    }

}
