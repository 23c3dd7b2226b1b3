// Stand-in for the mobile-link SDK (com.netease.mobile.link), which no public registry serves: the callers' members only.
// Its user-center page is absent: showing it ends at once as closed by the user (result 1).
package com.netease.mobile.link;

import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;

public class MobileLink {
    private static final MobileLink INSTANCE = new MobileLink();
    private RelatedLoginHandler handler;

    public static MobileLink getInst() {
        return INSTANCE;
    }

    public void setRelatedLoginHandler(RelatedLoginHandler handler) {
        this.handler = handler;
    }

    public void showMobileLinkInUserCenter(String userId, String ticket, boolean hasMobile, Callback callback,
                                           OnRelatedLoginDisabledCallback disabledCallback) {
        callback.onFinish(1, 0);
    }
}
