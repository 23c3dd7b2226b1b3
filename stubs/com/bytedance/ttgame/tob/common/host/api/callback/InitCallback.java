// Stand-in for the ByteDance game SDK (com.bytedance.ttgame.tob), which no public registry serves: the callers' members only.
package com.bytedance.ttgame.tob.common.host.api.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(int code, String message);
}
