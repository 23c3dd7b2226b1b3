// Stand-in for the mobile-link SDK (com.netease.mobile.link), which no public registry serves: the callers' members only.
package com.netease.mobile.link;

public interface Callback {
    void onFinish(int resultCode, int resultCodeSub);
}
