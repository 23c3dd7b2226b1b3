// Stand-in for the Blizzard mobile auth SDK (com.blizzard.mobile.auth), which no public registry serves: the callers' members only.
// It answers as when the user leaves the Battle.net sign-in: no account is authenticated and the flow reports onCancel.
package com.blizzard.mobile.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blizzard.mobile.auth.account.BlzAccount;

public class MobileAuth {
    private static final MobileAuth INSTANCE = new MobileAuth();
    private AuthenticationFlowListener listener;

    public static MobileAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, MobileAuthConfig config) {
    }

    public void registerAuthFlowListener(CallbackManager callbackManager, AuthenticationFlowListener listener) {
        this.listener = listener;
    }

    public void startAuthenticationFlow(Activity activity) {
        final AuthenticationFlowListener current = listener;
        if (current == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                current.onCancel();
            }
        });
    }

    public boolean isAuthenticated() {
        return false;
    }

    public BlzAccount getAuthenticatedAccount() {
        return null;
    }

    public void setAuthenticatedAccount(String accountId, OnAuthenticatedAccountSetListener listener) {
        listener.onAuthenticatedAccountRemoved();
    }
}
