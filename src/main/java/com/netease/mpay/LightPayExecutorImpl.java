/*
 * Adapts the singleton LightBridge to the MPayPluginExecutor interface by forwarding execute,
 * getAction, getExtraDataSync and isSupport to it unchanged.
 */
package com.netease.mpay;

import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;
import com.netease.mpay.ximpl.LightBridge;

public class LightPayExecutorImpl implements MPayPluginExecutor {

    /**
     * Fetched once at construction; it is public and non-final, so it can be reassigned.
     */
    public LightBridge mImpl;

    public LightPayExecutorImpl() {
        mImpl = LightBridge.getInstance();
    }

    @Override
    public void execute(String param, Callback callback) {
        mImpl.execute(param, callback);
    }

    @Override
    public Action getAction() {
        return mImpl.getAction();
    }

    @Override
    public String getExtraDataSync(String param) {
        return mImpl.getExtraDataSync(param);
    }

    @Override
    public boolean isSupport() {
        return mImpl.isSupport();
    }

}
