// Stand-in for the MoWang open SDK (com.mostone.open.sdk), which no public registry serves: the callers' members only.
package com.mostone.open.sdk.listener;

import com.mostone.open.sdk.model.BeanMAuth;

public interface MAuthListener {
    void onResult(BeanMAuth.Resp resp);
}
