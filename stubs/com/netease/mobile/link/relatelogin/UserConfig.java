// Stand-in for the mobile-link SDK (com.netease.mobile.link), which no public registry serves: the callers' members only.
package com.netease.mobile.link.relatelogin;

public class UserConfig {
    public final boolean mobileLinkEnabled;
    public final boolean relatedLoginEnabled;
    public final boolean relatedLoginGuideEnabled;
    public final boolean userRelatedLoginEnabled;

    public UserConfig(boolean mobileLinkEnabled, boolean relatedLoginEnabled, boolean relatedLoginGuideEnabled,
                      boolean userRelatedLoginEnabled) {
        this.mobileLinkEnabled = mobileLinkEnabled;
        this.relatedLoginEnabled = relatedLoginEnabled;
        this.relatedLoginGuideEnabled = relatedLoginGuideEnabled;
        this.userRelatedLoginEnabled = userRelatedLoginEnabled;
    }

    @Override
    public String toString() {
        return "UserConfig{" + mobileLinkEnabled + "," + relatedLoginEnabled + "," + relatedLoginGuideEnabled + ","
                + userRelatedLoginEnabled + "}";
    }
}
