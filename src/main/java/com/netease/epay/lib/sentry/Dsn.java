/*
 * Parses a DSN string once into its public key, its project id and the API base URI that the
 * envelope endpoint is built on. A missing key or project id throws IllegalArgumentException from
 * the constructor.
 */
package com.netease.epay.lib.sentry;

import java.net.URI;

/**
 * A project's DSN: "scheme://publicKey@host[:port]/[path/]projectId".
 */
class Dsn {
    private final String projectId;
    private final String publicKey;
    private final URI sentryUri;

    Dsn(String dsn) {
        URI uri = URI.create(dsn);
        String userInfo = uri.getUserInfo();
        if (userInfo == null || userInfo.isEmpty()) {
            throw new IllegalArgumentException("Invalid DSN: No public key provided.");
        }
        // Keeps only the text before the first colon, so a key:secret pair yields just the key.
        publicKey = userInfo.split(":", -1)[0];
        String path = uri.getPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // Example: path /sub/42 gives slash 5, prefix /sub/ and project id 42; a bare /42 gives
        // prefix / and id 42; an empty path gives an empty id and throws.
        int slash = path.lastIndexOf('/') + 1;
        String pathPrefix = path.substring(0, slash);
        if (!pathPrefix.endsWith("/")) {
            pathPrefix += "/";
        }
        projectId = path.substring(slash);
        if (projectId.isEmpty()) {
            throw new IllegalArgumentException("Invalid DSN: A Project Id is required.");
        }
        try {
            // Keeps the scheme, host and port (-1 means none) and drops the user info, so the key
            // is not in the URI. The path becomes the prefix plus api/ and the id, so /sub/42
            // gives /sub/api/42.
            sentryUri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), pathPrefix + "api/" + projectId, null, null);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    String getProjectId() {
        return projectId;
    }

    String getPublicKey() {
        return publicKey;
    }

    URI getSentryUri() {
        return sentryUri;
    }
}
