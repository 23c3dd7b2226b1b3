/*
 * An in-memory OkHttp cookie jar keyed by host. saveFromResponse merges new cookies over old ones
 * by name, and loadForRequest returns the unexpired cookies that match the request url. Nothing is
 * written to disk, so cookies last only as long as this object, and the Application argument is
 * not used.
 */
package com.netease.epay.sdk.base.netcookie;

import android.app.Application;

import com.netease.epay.okhttp3.Cookie;
import com.netease.epay.okhttp3.CookieJar;
import com.netease.epay.okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the server's cookies for the process, by host (the session cookie of the SDK's server).
 */
public class JavaNetCookieJar implements CookieJar {
    private final Map<String, List<Cookie>> store = new ConcurrentHashMap<>();

    public JavaNetCookieJar() {
    }

    public JavaNetCookieJar(Application application) {
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Builds a new list instead of editing the stored one, so a loadForRequest already
        // iterating the old list is left undisturbed.
        List<Cookie> kept = new ArrayList<>();
        List<Cookie> old = store.get(url.host());
        if (old != null) {
            for (Cookie c : old) {
                boolean replaced = false;
                for (Cookie n : cookies) {
                    // An old cookie is dropped when a new one has the same name: old {a, b} plus
                    // new {a} keeps b and the new a. Domain and path are not compared.
                    if (n.name().equals(c.name())) {
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    kept.add(c);
                }
            }
        }
        kept.addAll(cookies);
        store.put(url.host(), kept);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = store.get(url.host());
        if (cookies == null) {
            // A host never seen gives an empty list, not null.
            return Collections.emptyList();
        }
        List<Cookie> valid = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie c : cookies) {
            // Expired cookies are skipped when read but stay in the store; Cookie.matches checks
            // the url's domain, path and scheme against the cookie.
            if (c.expiresAt() > now && c.matches(url)) {
                valid.add(c);
            }
        }
        return valid;
    }
}
