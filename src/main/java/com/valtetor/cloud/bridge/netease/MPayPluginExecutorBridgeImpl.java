/*
 * Plugs the bridge into the payment plugin as the executor for Action.PAY, handing every call to
 * the MHmBridge singleton. isSupport reads the pay flag from the cloud config, and execute
 * forwards the JSON and callback to sendMessage, which throws if MHmBridge.init was never called.
 */
package com.valtetor.cloud.bridge.netease;

import android.util.Log;

import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

public final class MPayPluginExecutorBridgeImpl
  implements MPayPluginExecutor {

  @Override
  public boolean isSupport() {
    boolean result = MHmBridge.getInstance().isSupportPay();
    Log.d(MHmBridge.TAG, "isSupport = " + result);
    return result;
  }

  @Override
  public Action getAction() {
    return Action.PAY;
  }

  @Override
  public void execute(String jsonStr, Callback callback) {
    Log.d(MHmBridge.TAG, "execute pay jsonStr = " + jsonStr);
    MHmBridge.getInstance().sendMessage(jsonStr, callback);
  }

  @Override
  public String getExtraDataSync(String jsonStr) {
    return null;
  }
}
