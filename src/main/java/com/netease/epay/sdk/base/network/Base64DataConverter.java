/*
 * Reads an OkHttp response body into a string and, when the X-Epay-Encoding header says base64 (in
 * any case), decodes it as UTF-8 text. Failures become an IOException with an FC0004 prefix and
 * the url, the same exception type as read errors.
 */
package com.netease.epay.sdk.base.network;

import android.util.Base64;

import com.netease.epay.okhttp3.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The text of an answer body; a body the server sent Base64-coded (header X-Epay-Encoding:
 * base64) is decoded first.
 */
public class Base64DataConverter {

    public static String convert(String url, Response response) throws IOException {
        if (response.body() == null) {
            throw new IOException("FC0004:empty body of " + url);
        }
        // string() reads the whole body and closes it, so the body can be read only once.
        String body = response.body().string();
        if ("base64".equalsIgnoreCase(response.header("X-Epay-Encoding"))) {
            try {
                return new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new IOException("FC0004:bad base64 body of " + url, e);
            }
        }
        return body;
    }
}
