package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;

/**
 * A page verifying a code: told when the code passed or was refused.
 */
public abstract class VerifyFragment extends SdkFragment {

    /** The code passed. */
    public void verifySucc() {
    }

    /** The code was refused (the server's answer). */
    public abstract void verifyFail(NewBaseResponse response);
}
