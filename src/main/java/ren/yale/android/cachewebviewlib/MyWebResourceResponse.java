/*
 * A WebResourceResponse whose status and headers can be filled in by another thread after
 * construction. When it is built with a holder, getStatusCode and getResponseHeaders first wait on
 * the holder's signals, for up to 11 and 100 seconds respectively, before answering.
 */
package ren.yale.android.cachewebviewlib;

import android.annotation.SuppressLint;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
class MyWebResourceResponse extends WebResourceResponse {

    private Com holder;

    public MyWebResourceResponse(String mimeType, String encoding, InputStream data, Com holder) {
        super(mimeType, encoding, data);
        this.holder = holder;
    }

    /**
     * This constructor leaves the holder null, so the overridden getters use the superclass values.
     */
    public MyWebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase, Map<String, String> responseHeaders, InputStream data) {
        super(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data);
    }

    @Override
    public int getStatusCode() {
        if (holder == null) {
            return super.getStatusCode();
        }
        try {
            holder.haveStatus.await(11L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return super.getStatusCode();
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        if (holder == null) {
            return super.getResponseHeaders();
        }
        try {
            holder.haveHeaders.await(100L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Headers come from the holder rather than the superclass, so this returns whatever the
        // holder has after the wait, which may be null.
        return holder.headersRef.get();
    }

}
