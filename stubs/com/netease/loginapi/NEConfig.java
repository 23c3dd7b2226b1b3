// Stand-in for the URS account SDK (com.netease.loginapi), which no public registry serves: the callers' members only.
// The account service is not there: every request answers onError (service unavailable), as the real SDK does when
// it cannot reach its server.
package com.netease.loginapi;

public class NEConfig {
    public static boolean SDK_DEBUG;

    final String product;

    NEConfig(String product) {
        this.product = product;
    }

    public static void setDebug(boolean debug) {
        SDK_DEBUG = debug;
    }

    /** No one is logged in through this stand-in: no id, key or token. */
    public String getId() {
        return null;
    }

    public String getKey() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public static class NEConfigBuilder {
        private String product;

        public NEConfigBuilder product(String product) {
            this.product = product;
            return this;
        }

        public NEConfigBuilder ursServerPublicKey(String key) {
            return this;
        }

        public NEConfigBuilder ursClientPrivateKey(String key) {
            return this;
        }

        public NEConfig build() {
            return new NEConfig(product);
        }
    }
}
