/*
 * Lists the login pages as an enum whose ordinals double as page indexes for the page factory, and
 * fromOrdinal maps an index back to a page.
 */
package com.netease.mpay.view.login2;

import com.netease.mpay.Logger2;

enum LoginPage {
    LOGIN_PREFER_MOBILE_FIRST_PAGE,
    LOGIN_PREFER_MOBILE2_FIRST_PAGE,
    LOGIN_WITH_USER,
    LOGIN_MOBILE_CHANNEL,
    LOGIN_MOBILE2_CHANNEL,
    LOGIN_URS_CHANNEL,
    LOGIN_MORE_CHANNEL_FIRST_PAGE,
    LOGIN_MORE_CHANNEL_SECOND_PAGE,
    LOGIN_QRCODE_LOGIN,
    LOGIN_MOBILE_ONE_PASS,
    LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE,
    LOGIN_DOUYIN_CLOUD,
    LOGIN_MOBILE2_VERIFY,
    LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK,
    ;

    /**
     * A negative or too-large index is logged and mapped to LOGIN_MORE_CHANNEL_FIRST_PAGE instead
     * of being thrown.
     */
    static LoginPage fromOrdinal(int index) {
        try {
            return LoginPage.values()[index];
        } catch (IndexOutOfBoundsException ioe) {
            Logger2.log(ioe);
        } catch (Exception e) {
            Logger2.log(e);
        }
        return LOGIN_MORE_CHANNEL_FIRST_PAGE;
    }
    int getIndex() {
        return ordinal();
    }
}
