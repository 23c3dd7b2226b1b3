// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no public registry serves: the callers' members only.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid;
    private String accessToken;

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
