// Stand-in for the ByteDance game SDK (com.bytedance.ttgame.tob), which no public registry serves: the callers' members only.
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;

public interface AwemeAuthCallback {
    void onResponse(AuthResponse response);
}
