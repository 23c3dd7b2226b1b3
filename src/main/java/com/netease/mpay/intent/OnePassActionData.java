package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.login2.BaseLoginTask;

/**
 * Auth data for a one-pass action, carrying the action as its enum ordinal.
 */
public class OnePassActionData extends AuthIntentData {
    public ActionType2 action;
    public ExtraOnePass extraOnePass;
    public String reason;

    public OnePassActionData(Intent intent) {
        super(intent);
        int ordinal = getInt(intent, IntentExtraKey.ACTION);
        try {
            // An ordinal out of range, from a missing or stale value, falls back to DEFAULT.
            action = ActionType2.values()[ordinal];
        } catch (IndexOutOfBoundsException e) {
            action = ActionType2.DEFAULT;
        }
        reason = getString(intent, IntentExtraKey.REASON);
        extraOnePass = (ExtraOnePass) getParcelable(intent, IntentExtraKey.EXTRA_ONE_PASS);
    }

    /**
     * extraOnePass is not copied here; set it through setExtraOnePass.
     */
    public OnePassActionData(AuthIntentData authData, ActionType2 action, String reason) {
        super(authData);
        this.action = action;
        this.reason = reason;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        // A null action is written as ordinal zero, which reads back as DEFAULT.
        putInt(bundle, IntentExtraKey.ACTION, action != null ? action.ordinal() : 0);
        putString(bundle, IntentExtraKey.REASON, reason);
        if (extraOnePass != null) {
            putParcelable(bundle, IntentExtraKey.EXTRA_ONE_PASS, extraOnePass);
        }
    }

    /** Whether the caller fixed the login platform (no platform choice after login). */
    public boolean platformFixed;

    /**
     * The auth data the login's next pages go on with: without the caller's callback, as their
     * result comes back to this screen, which tells the caller once.
     */
    public AuthIntentData buildCommonData() {
        return withoutCallback();
    }

    /** The login options of this login: the designated uid and whether a guest is being bound. */
    public BaseLoginTask.LoginOptions getExtraParams() {
        return createAuthParam();
    }

    public void setExtraOnePass(ExtraOnePass pass) {
        extraOnePass = pass;
    }

    /**
     * Order matters, because ordinals are stored in bundles; append new values only at the end.
     */
    public enum ActionType2 {
        DEFAULT,
        SWITCH_ACCOUNT,
        DIRECT_RE_LOGIN,
        SCAN_CODE_OTHER_LOGIN,
        GET_USER_TICKET_OTHER_LOGIN,
        DOULINK_AUTH_OTHER_LOGIN
    }
}
