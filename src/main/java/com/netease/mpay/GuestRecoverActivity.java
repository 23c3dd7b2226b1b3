/*
 * Runs a one-shot page that checks whether the guest file's content URI can be opened. If it
 * cannot, the page launches the system access prompt and checks again once the prompt returns. On
 * API 30 and up the prompt comes from MediaStore.createWriteRequest, and on API 29 from the
 * RecoverableSecurityException of a trial write. On older versions there is no prompt, so an
 * unreadable file is reported as failed. Every exit goes through finishWithResult, which finishes
 * the host activity and calls the callback carried in the launch data at most once.
 */
package com.netease.mpay;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.PermissionRequest2;

import java.io.InputStream;
import java.util.Collections;

/**
 * Asks the user for access to the guest data file that an earlier install of the game left in
 * shared storage (the system's "allow this app to modify" prompt), then reports whether access
 * was granted and closes.
 */
public class GuestRecoverActivity extends IntentPage<PermissionRequest2> {
    public interface RecoverResultCallback {
        void onRecoverResult(boolean hasRecoveredSuccess);
    }

    private static final int REQUEST_ACCESS = 1;

    private boolean reported;

    public GuestRecoverActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PermissionRequest2 parseIntent(Intent intent) {
        return new PermissionRequest2(intent);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        // With no data or no URI there is nothing to check, so the page closes at once and reports
        // failure.
        if (data == null || data.uri == null) {
            finishWithResult(false);
            return;
        }
        // A file that is already readable means access was granted earlier, so no prompt is shown.
        if (canRead(data.uri)) {
            finishWithResult(true);
            return;
        }
        IntentSender sender = accessRequest(data.uri);
        if (sender == null) {
            finishWithResult(false);
            return;
        }
        try {
            // The request code REQUEST_ACCESS lets onActivityResult pick out this prompt's result
            // from the other results the host forwards.
            activity.startIntentSenderForResult(sender, REQUEST_ACCESS, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            Logger2.logException(e);
            finishWithResult(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, ActivityResult result) {
        super.onActivityResult(requestCode, resultCode, intent, result);
        if (requestCode == REQUEST_ACCESS) {
            // RESULT_OK alone is not enough: the file is opened again. If the user granted access
            // but the file still cannot be read, the result is false.
            finishWithResult(resultCode == FragmentActivity.RESULT_OK && canRead(data.uri));
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    /**
     * Readability is tested by opening a stream and closing it again. A null stream or any
     * exception counts as unreadable.
     */
    private boolean canRead(Uri uri) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The system prompt that grants access to the file, or null where there is none. */
    private IntentSender accessRequest(Uri uri) {
        if (Build.VERSION.SDK_INT >= 30) {
            // The write request returns a PendingIntent whose sender shows the system prompt for
            // this one URI.
            PendingIntent pending = MediaStore.createWriteRequest(activity.getContentResolver(), Collections.singletonList(uri));
            return pending.getIntentSender();
        }
        if (Build.VERSION.SDK_INT == 29) {
            try {
                // On API 29 a trial write that throws RecoverableSecurityException supplies the
                // prompt through its user action. Any other exception gives null.
                activity.getContentResolver().openOutputStream(uri, "w").close();
            } catch (RecoverableSecurityException e) {
                return e.getUserAction().getActionIntent().getIntentSender();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private void finishWithResult(boolean success) {
        // Back press, a failed launch and the activity result can each reach this method. The flag
        // lets only the first of them finish the page and call back.
        if (reported) {
            return;
        }
        reported = true;
        activity.finish();
        if (data != null && data.permissionCallback != null) {
            data.permissionCallback.onRecoverResult(success);
        }
    }
}
