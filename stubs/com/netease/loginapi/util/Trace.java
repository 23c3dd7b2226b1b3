// Stand-in for the URS account SDK (com.netease.loginapi), which no public registry serves: the callers' members only.
// The account service is not there: every request answers onError (service unavailable), as the real SDK does when
// it cannot reach its server.
package com.netease.loginapi.util;

public class Trace {
    public static void setLogLevel(boolean enable, int level) {
    }
}
