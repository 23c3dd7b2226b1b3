/*
 * Turns the options' DSN into the URL and headers that every envelope post uses. Each resolve call
 * parses the DSN again, so a bad or null DSN fails at that call rather than at construction.
 */
package com.netease.epay.lib.sentry;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The envelope endpoint of the DSN and its X-Sentry-Auth header.
 */
class RequestDetailsResolver {
    private static final String USER_AGENT = "epay-sentry.java/7.12.11";
    private final SentryOptions options;

    RequestDetailsResolver(SentryOptions options) {
        this.options = options;
    }

    RequestDetails resolve() {
        // A DSN without a key or project id throws IllegalArgumentException here.
        Dsn dsn = new Dsn(options.getDsn());
        // Appends /envelope/ to the base from Dsn, so a project path /api/42 becomes
        // /api/42/envelope/.
        String envelopeUrl = dsn.getSentryUri().toString() + "/envelope/";
        // The auth header carries the protocol version, the client name and the public key only;
        // nothing secret from the DSN is added.
        String auth = "Sentry sentry_version=" + SentryClient.SENTRY_PROTOCOL_VERSION
                + ",sentry_client=" + USER_AGENT + ",sentry_key=" + dsn.getPublicKey();
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", USER_AGENT);
        headers.put("X-Sentry-Auth", auth);
        try {
            return new RequestDetails(new URL(envelopeUrl), headers);
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to compose the Sentry's server URL.", e);
        }
    }
}
