/*
 * Sends one POST per call with 15-second connect and read timeouts, writes the body as UTF-8 JSON
 * and parses the whole reply as one JSONObject. Every failure leaves as ConfigException, and the
 * connection is disconnected on every path.
 */
package com.netease.mcount.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** POSTs a JSON body and reads the JSON answer of the log server. */
public class HttpPoster {
    private static final int TIMEOUT_MS = 15000;

    public static JSONObject post(String url, JSONObject body) throws ConfigException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int status = conn.getResponseCode();
            // Any status other than 200, other success codes such as 201 or 204 included, fails
            // before the body is read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ConfigException("http status " + status + " from " + url);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            return new JSONObject(buf.toString("UTF-8"));
        } catch (ConfigException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigException("request to " + url + " failed", e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
