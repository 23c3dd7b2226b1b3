// Stand-in for the mobile-link SDK (com.netease.mobile.link), which no public registry serves: the callers' members only.
package com.netease.mobile.link.relatelogin;

import android.app.Activity;

public interface RelatedLoginHandler {
    void syncUserRelatedLoginInfo();

    void updateRelatedLoginStatus(boolean enable, String source, Activity dialogActivity, RelatedLoginCallback callback);

    void openMobileDisabledPage(String disabledMobile, RelatedLoginCallback callback);

    void checkGuideInLogin(RelatedLoginCallback callback);

    UserConfig getUserConfig();
}
