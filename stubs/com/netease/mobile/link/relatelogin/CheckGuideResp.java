// Stand-in for the mobile-link SDK (com.netease.mobile.link), which no public registry serves: the callers' members only.
package com.netease.mobile.link.relatelogin;

import org.json.JSONObject;

public class CheckGuideResp {
    public String id;
    public long guideTimeStamp;
    public int guideType;

    public static CheckGuideResp parse(JSONObject json) {
        CheckGuideResp resp = new CheckGuideResp();
        if (json != null) {
            resp.id = json.optString("id");
            resp.guideTimeStamp = json.optLong("guide_timestamp");
            resp.guideType = json.optInt("guide_type");
        }
        return resp;
    }

    public boolean isNonForceGuide() {
        return guideType == 1;
    }

    public boolean isGuideSwitch() {
        return guideType == 2;
    }
}
