/*
 * Wraps GuestStore's guest record under other method names. Adds a LoginSession kept as JSON in
 * the game's "session" file, apart from the guest storage.
 */
package com.netease.mpay.account.store;

import android.content.Context;

import com.netease.mpay.account.model.LoginSession;
import com.netease.mpay.localstore.GuestStore;
import com.netease.mpay.storage.ImageData;

/**
 * The device's guest identity (GuestStore) under the names the login tasks use, plus the start of
 * the running login attempt.
 */
public class SessionStore extends GuestStore {
    private final JsonPrefs prefs;

    public SessionStore(Context context, String gameId) {
        super(context, gameId, false);
        prefs = new JsonPrefs(context, gameId, "session");
    }

    /** The guest's user id on this device, or null. */
    public String getUserId() {
        // getUserId and getGuestUdid both return the guest uuid.
        return getUuid();
    }

    public String getGuestUdid() {
        return getUuid();
    }

    public void clear() {
        resetGuestRecord();
    }

    public void putImage(ImageData photo) {
        syncUuidToMediaStore(photo);
    }

    /**
     * saveImage and save make the same call to saveUuid, passing their arguments on unchanged.
     */
    public void saveImage(String uuid, ImageData photo, boolean forceWatchFileOnLegacy) {
        saveUuid(uuid, photo, forceWatchFileOnLegacy);
    }

    public void save(String uuid, ImageData photo, boolean forceWatchFileOnLegacy) {
        saveUuid(uuid, photo, forceWatchFileOnLegacy);
    }

    public LoginSession getLoginSession() {
        LoginSession session = prefs.read("login_session", LoginSession.class);
        // Never null: with nothing stored or an unreadable record, a new empty LoginSession is
        // returned without being saved.
        return session != null ? session : new LoginSession();
    }

    public void saveLoginSession(LoginSession session) {
        // Passing null removes the session, so the next read gives an empty one.
        prefs.write("login_session", session);
    }
}
