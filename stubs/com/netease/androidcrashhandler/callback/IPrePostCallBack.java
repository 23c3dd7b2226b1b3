/* Stand-in for the crash SDK's pre-post callback (com.netease.androidcrashhandler.callback.IPrePostCallBack). */
package com.netease.androidcrashhandler.callback;

public interface IPrePostCallBack {
    void prePostHandle();
}
