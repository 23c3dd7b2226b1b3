// Stand-in for the mobile-link SDK (com.netease.mobile.link), which no public registry serves: the callers' members only.
package com.netease.mobile.link.relatelogin;

public class UpdateRlStatusResp {
    public final int status;

    public UpdateRlStatusResp(int status) {
        this.status = status;
    }
}
