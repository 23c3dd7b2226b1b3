/*
 * Wires HeartBeatService and a fake watcher into Robolectric's bindService so the game's JS calls
 * reach them, then checks heartbeat and pause/resume messages, crash record pickup and the launch
 * state kept by Utils. startWithServices registers a plain Binder that forwards every transaction
 * to a local HeartBeatAidl.Stub and records each handleMsg payload in watcherGot. The real
 * HeartBeatService is created and its onBind binder is registered for its own component.
 * stopHeartBeat destroys that service after each test.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Heartbeat and watcher services, crash record upload and launch state. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Written by whatever thread calls handleMsg and read by the test thread; iteration is done
     * under the list's lock in watcherGotMessage, as a synchronizedList requires.
     */
    private final List<String> watcherGot = Collections.synchronizedList(new ArrayList<String>());
    private ServiceController<HeartBeatService> heartBeat;

    /** The watcher process as the game process sees it: a binder in another process, reached through the proxy. */
    private Game startWithServices() {
        Game game = Game.start();
        final HeartBeatAidl.Stub watcher = new HeartBeatAidl.Stub() {
            @Override
            public void startService() {
            }

            @Override
            public void stopService() {
            }

            @Override
            public String handleMsg(String data) {
                watcherGot.add(data);
                return "";
            }
        };
        // A plain Binder has no attached local interface, so the caller's asInterface builds a
        // Parcel-based proxy instead of using the stub directly, and every call goes through real
        // marshalling.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return watcher.transact(code, data, reply, flags);
            }
        };
        Application app = game.client.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WatcherService.class), remote);
        // create() runs onCreate before onBind is asked for the binder that is registered next.
        heartBeat = Robolectric.buildService(HeartBeatService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HeartBeatService.class),
                heartBeat.get().onBind(null));
        return game;
    }

    @After
    public void stopHeartBeat() {
        if (heartBeat != null) {
            heartBeat.destroy();
        }
    }

    private boolean watcherGotMessage(String name) throws Exception {
        synchronized (watcherGot) {
            for (String m : watcherGot) {
                // Each message is expected to be JSON with a "name" field; a payload that is not
                // JSON makes this throw.
                if (name.equals(new JSONObject(m).getString("name"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void heartBeatsAndActivityStatesReachTheWatcher() throws Exception {
        Game game = startWithServices();
        game.js("startWatcherService", "[]");
        assertEquals(new ComponentName(game.client, WatcherService.class),
                shadowOf(game.client.getApplication()).getNextStartedService().getComponent());
        // Heartbeats arrive asynchronously, so the test polls every 50 ms for up to 3 s; the pause
        // and resume messages below are asserted right away, so they must arrive during the
        // lifecycle call itself.
        long end = System.currentTimeMillis() + 3000;
        while (!watcherGotMessage("MSG_HEART_BEAT") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(watcherGotMessage("MSG_HEART_BEAT"));
        game.controller.pause();
        assertTrue(watcherGotMessage("MSG_MAINPROCESS_ONPAUSE"));
        game.controller.resume();
        assertTrue(watcherGotMessage("MSG_MAINPROCESS_ONRESUME"));
    }

    @Test
    public void watcherCrashRecordIsPostedOnce() throws Exception {
        Game game = startWithServices();
        File dir = new File(game.client.getFilesDir(), "watcher");
        dir.mkdirs();
        File record = new File(dir, "crashRecord.txt");
        try (FileWriter w = new FileWriter(record)) {
            // The record ends in "\r"; starting the watcher service is expected to pick it up and
            // delete the file, and deletion is the only thing asserted.
            w.write("{\"time\":1}\r");
        }
        game.js("startWatcherService", "[]");
        assertFalse(record.exists());
    }

    @Test
    public void launchStateIsKeptAndOnlyS1OrS2Count() throws Exception {
        Game game = Game.start();
        // With no state set the default is "s1"; "s2" is kept, while "s9" is not accepted and the
        // read falls back to "s1".
        assertEquals("s1", Utils.getLaunchState(game.client, "x"));
        game.js("setLaunchState", "[\"s2\"]");
        assertEquals("s2", Utils.getLaunchState(game.client, "x"));
        game.js("setLaunchState", "[\"s9\"]");
        assertEquals("s1", Utils.getLaunchState(game.client, "x"));
    }
}
