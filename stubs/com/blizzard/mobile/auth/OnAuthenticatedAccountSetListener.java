// Stand-in for the Blizzard mobile auth SDK (com.blizzard.mobile.auth), which no public registry serves: the callers' members only.
package com.blizzard.mobile.auth;

import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;

public interface OnAuthenticatedAccountSetListener {
    void onAuthenticatedAccountSet(BlzAccount account);

    void onAuthenticatedAccountRemoved();

    void onError(BlzMobileAuthError error);
}
