/*
 * Turns an activity's outcome into a typed result and back. A page builds a subclass, and
 * finishActivity packs it through that subclass's fillBundle into the Intent it returns. The
 * receiving side passes the result code and Intent to create, which picks the subclass whose
 * constructor reads the same extras back. Results can be chained through next, and a result that
 * has a successor does not end the page.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.widget.ActivityTracker;

public abstract class ActivityResult {
    /**
     * Passed to setResult as the result code, so each subclass's fixed value must match its branch
     * in create.
     */
    int requestCode;
    public ActivityResult next;

    ActivityResult(int requestCode) {
        this.requestCode = requestCode;
    }

    // Maps a result code to the matching result type.
    public static ActivityResult create(int resultCode, Intent data) {
        // Unlisted codes fall to DefaultResult, which itself reports 1003, so its Intent maps back
        // to LoginCancelResult here.
        if (1002 == resultCode) {
            return new LoginResult2(data);
        } else if (1003 == resultCode) {
            return new LoginCancelResult();
        } else if (1005 == resultCode) {
            return new EmptyResult();
        } else if (1006 == resultCode) {
            return new CancelResult();
        } else if (1007 == resultCode) {
            return new CloseResult();
        } else if (1008 == resultCode) {
            return new BackResult();
        } else if (1004 == resultCode) {
            return new FailureResult(data);
        } else if (1012 == resultCode) {
            return new PayResult(data);
        } else if (1010 == resultCode) {
            return new SignMethodResult(data);
        } else if (1011 == resultCode) {
            return new SignResult(data);
        } else if (1013 == resultCode) {
            return new GetCredentialsResult(data);
        } else if (1014 == resultCode) {
            return new UserTicketResult(data);
        } else if (1015 == resultCode) {
            return new NoDataResult();
        } else if (1016 == resultCode) {
            return new BindResult();
        } else if (1018 == resultCode) {
            return new PaySuccessResult();
        } else {
            return new DefaultResult();
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void finishActivity(Activity activity) {
        // Acts only when no result follows in the chain and the page is not the tracker's root
        // activity; otherwise the page stays open and nothing is returned.
        if (this.next == null && !ActivityTracker.getInstance().isRootActivity(activity)) {
            activity.setResult(requestCode, buildResultIntent());
            activity.finish();
        }
    }

    abstract void fillBundle(Bundle b);

    public void setNext(ActivityResult next) {
        this.next = next;
    }

    public Intent buildResultIntent() {
        Intent data = new Intent();
        Bundle b = new Bundle();
        fillBundle(b);
        data.putExtras(b);
        return data;
    }

    private static class DefaultResult extends ActivityResult {
        public DefaultResult() {
            super(1003);
        }

        @Override
        void fillBundle(Bundle b) {
        }
    }
}
