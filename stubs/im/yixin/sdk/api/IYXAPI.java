// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no public registry serves: the callers' members only.
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {
    boolean registerApp();

    boolean sendRequest(SendAuthToYX.Req req);

    boolean handleIntent(Intent intent, IYXAPIEventHandler handler);
}
