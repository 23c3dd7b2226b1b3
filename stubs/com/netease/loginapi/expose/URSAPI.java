// Stand-in for the URS account SDK (com.netease.loginapi), which no public registry serves: the callers' members only.
// The account service is not there: every request answers onError (service unavailable), as the real SDK does when
// it cannot reach its server.
package com.netease.loginapi.expose;

public enum URSAPI {
    LOGIN, MOBILE_LOGIN, AQUIRE_SMS_CODE, VERTIFY_SMS_CODE
}
