/*
 * Holds a login credential in one of two shapes behind one set of getters: SingleCredential
 * carries only an id, and PairCredential carries only a secret and a token. Each subclass returns
 * null from the getters of the shape it does not carry, so a caller can test getId() or
 * getSecret() for null to tell which shape it holds.
 */
package com.netease.mpay.server.response;

public abstract class AccountCredential extends BaseResponse {
    public abstract String getId();

    public abstract String getSecret();

    public abstract String getToken();

    public static class SingleCredential extends AccountCredential {
        public SingleCredential(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getSecret() {
            return null;
        }

        @Override
        public String getToken() {
            return null;
        }

        public String id;
    }

    public static class PairCredential extends AccountCredential {
        public PairCredential(String secret, String token) {
            this.secret = secret;
            this.token = token;
        }

        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getSecret() {
            return secret;
        }

        @Override
        public String getToken() {
            return token;
        }

        public String token;
        public String secret;
    }
}
