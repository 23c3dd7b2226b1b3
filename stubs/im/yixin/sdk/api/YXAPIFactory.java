// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no public registry serves: the callers' members only.
// It answers as when Yixin is not installed: registering and sending fail, and no Yixin answer ever arrives.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;

public class YXAPIFactory {
    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(SendAuthToYX.Req req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IYXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
