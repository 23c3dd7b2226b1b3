// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no public registry serves: the callers' members only.
package im.yixin.sdk.api;

public class SendAuthToYX {
    public static class Req {
        public String state;
        public String transaction;
    }

    public static class Resp {
        public int errCode;
        public String code;
        public String state;
        public String transaction;
    }
}
