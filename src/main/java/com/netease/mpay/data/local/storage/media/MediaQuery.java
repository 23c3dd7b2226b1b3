/*
 * Searches the shared MediaStore pictures for display names containing a media name, lets a
 * NameMatcher drop and rank the rows, and returns the winner's content uri and name. Only _ID and
 * DISPLAY_NAME are read. The file itself is never opened here, so GuestDataResult.content stays
 * null for the caller to fill.
 */
package com.netease.mpay.data.local.storage.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.mpay.Logger2;

/**
 * Finds a guest photo among the shared pictures by the media name in its file name.
 */
public class MediaQuery {
    /** Picks among the files found: which of two names wins, and which names count at all. */
    public interface NameMatcher {
        /** Above 0 keeps current over onDisk, below 0 takes onDisk. */
        int compare(String current, String onDisk);

        /**
         * Rows rejected here never reach compare.
         */
        boolean isValid(String contentDisplayName);
    }

    /** A found guest photo: where it is, its file name and (once read) the guest data it holds. */
    public static class GuestDataResult {
        public Uri uri;
        /**
         * Starts equal to uri.
         */
        public Uri location;
        public String displayName;
        public String content;

        public GuestDataResult(Uri uri, String displayName) {
            this.uri = uri;
            this.location = uri;
            this.displayName = displayName;
        }
    }

    private final ContentResolver cr;

    public MediaQuery(ContentResolver cr) {
        this.cr = cr;
    }

    /** The best valid picture whose name holds mediaName, or null. */
    public GuestDataResult find(String mediaName, NameMatcher matcher) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
        String best = null;
        long bestId = -1;
        Cursor cursor = null;
        try {
            // The % on both sides matches mediaName anywhere in the name.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{"%" + mediaName + "%"}, null);
            // The query may return a null cursor; the loop then does nothing and find returns
            // null.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                if (!matcher.isValid(name)) {
                    continue;
                }
                // The first valid row wins, then later rows replace it only when compare(best,
                // name) is below 0. With a, b, c and a matcher preferring later names, best ends
                // as c; a tie (0) keeps the earlier row.
                if (best == null || matcher.compare(best, name) < 0) {
                    best = name;
                    bestId = id;
                }
            }
        } catch (Exception e) {
            // A failure partway is only logged; a best row found before it is still returned.
            Logger2.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (best == null) {
            return null;
        }
        // The item uri is the external images table plus the winning row's _ID.
        return new GuestDataResult(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bestId), best);
    }
}
