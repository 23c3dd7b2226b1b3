// Stand-in for the MoWang open SDK (com.mostone.open.sdk), which no public registry serves: the callers' members only.
package com.mostone.open.sdk.model;

public class BeanMAuth {
    public static class Req {
    }

    public static class Resp {
        public int resCode;
        public String authCode;
    }
}
