// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no public registry serves: the callers' members only.
package im.yixin.sdk.api;

public interface IYXAPIEventHandler {
    void onResp(SendAuthToYX.Resp resp);
}
