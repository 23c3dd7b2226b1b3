/*
 * Carries the zone list and the optional prefill values used by the mobile login pages, with
 * chained setters typed to the subclass.
 */
package com.netease.mpay.view.login3;

import com.netease.mpay.account.model.ZoneInfo;

import java.util.ArrayList;

public class LoginPageData<T extends LoginPageData> {
    public ArrayList<ZoneInfo> accountList;

    public String prefilledMobile;
    public String prefilledText;

    public LoginPageData(ArrayList<ZoneInfo> accountList) {
        this.accountList = accountList;
        this.prefilledMobile = null;
        this.prefilledText = null;
    }

    /**
     * Returns this cast to T so calls chain on a subclass: new
     * Sub(list).setPrefilledMobile(m).setPrefilledText(t) stays typed as Sub. The cast is
     * unchecked.
     */
    public T setPrefilledMobile(String mobile) {
        prefilledMobile = mobile;
        return (T)this;
    }

    public T setPrefilledText(String text) {
        prefilledText = text;
        return (T)this;
    }

}
