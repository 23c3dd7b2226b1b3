// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no public registry serves: the callers' members only.
// It answers as when Yixin is not installed: registering and sending fail; handleIntent reads the answer an
// intent to the entry activity carries.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;

public class YXAPIFactory {
    // Extras of the answer intent the Yixin app sends back to the entry activity.
    private static final String KEY_ERR_CODE = "_yxapi_resp_errcode";
    private static final String KEY_CODE = "_yxapi_resp_code";
    private static final String KEY_TRANSACTION = "_yxapi_resp_transaction";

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

            /** Reads the answer the Yixin app put into the intent; an intent without one is not handled. */
            @Override
            public boolean handleIntent(Intent intent, IYXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(KEY_ERR_CODE)) {
                    return false;
                }
                SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
                resp.errCode = intent.getIntExtra(KEY_ERR_CODE, 0);
                resp.code = intent.getStringExtra(KEY_CODE);
                resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
