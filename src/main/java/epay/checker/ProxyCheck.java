/*
 * Adds a Proxy finding of host:port when the http.proxyHost system property is set. A missing port
 * appears as "null".
 */
package epay.checker;

import android.text.TextUtils;

/** Traffic goes through an HTTP proxy. */
public class ProxyCheck implements CheckItem {
    @Override
    public void check(CheckReport report) {
        String host = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(host)) {
            report.add("Proxy", host + ":" + System.getProperty("http.proxyPort"));
        }
    }
}
