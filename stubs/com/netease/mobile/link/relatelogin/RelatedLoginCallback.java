// Stand-in for the mobile-link SDK (com.netease.mobile.link), which no public registry serves: the callers' members only.
package com.netease.mobile.link.relatelogin;

public interface RelatedLoginCallback {
    void onSuccess(Object result);

    void onFailure(int code, String message);
}
