/*
 * Checks the payment-confirmation SDK against a local stub server. When an activity resumes,
 * `ConfirmApi` queries pending events for the known device and accounts. It shows one at a time in
 * an `AlertDialog`, and the player's confirm or cancel is posted back to the server. The tests
 * change the stub server's event state directly to model answers from another device, and cut the
 * server URL to model network failure. Because `EventManager` is a process-wide singleton, `setUp`
 * clears its queue and dialog first. Only then does it reset the routes and re-register the app,
 * device id and accounts.
 */
package com.netease.payconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.SdkLibsRoutes;
import stubserver.StubServer;

/** SDK side: a waiting payment reaches the player as a dialog whose answer reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmApiTest {
    /**
     * One stub server is shared by every test in the class; the per-test state lives in
     * `SdkLibsRoutes` and is reset in `setUp`.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        SdkLibsRoutes.install(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The event queue is a process-wide singleton: an event or a dialog an earlier test (of any class in this JVM)
     * left in it would hold back or stand in for this test's events.
     */
    public static void forgetEvents() throws Exception {
        EventManager manager = EventManager.getInstance();
        // Holding the manager's monitor while clearing means any synchronized method of the
        // manager waits until the queue, entries, current id and dialog are all reset together.
        synchronized (manager) {
            for (String name : new String[] {"eventQueue", "eventEntries"}) {
                java.lang.reflect.Field field = EventManager.class.getDeclaredField(name);
                field.setAccessible(true);
                // `clear` is looked up on the field's declared type, so this works for whatever
                // collection types the two fields have.
                field.getType().getMethod("clear").invoke(field.get(manager));
            }
            java.lang.reflect.Field current = EventManager.class.getDeclaredField("currentEventId");
            current.setAccessible(true);
            current.set(manager, null);
            manager.dialog = null;
        }
    }

    /** The event manager's queue of waiting events. */
    static java.util.List<?> queuedEvents() throws ReflectiveOperationException {
        java.lang.reflect.Field queue = EventManager.class.getDeclaredField("eventQueue");
        queue.setAccessible(true);
        // Read without the manager's lock; the tests only poll it for membership.
        return (java.util.List<?>) queue.get(EventManager.getInstance());
    }

    @Before
    public void setUp() throws Exception {
        // Events are forgotten before the routes reset, so nothing left from a previous test is
        // answered against the fresh server state.
        forgetEvents();
        SdkLibsRoutes.reset();
        ConfirmApi.onAppCreate(RuntimeEnvironment.getApplication());
        ConfirmApi.getInstance().updateDeviceId("dev-1");
        // Only events for `u1` and `u2` belong to this device's accounts.
        ConfirmApi.getInstance().updateAccountList(Arrays.asList("u1", "u2"));
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void await(Condition condition) throws Exception {
        // Polls up to 500 rounds of 10 ms, about 5 s, draining the main looper each time so that
        // answers posted from worker threads are handled. Then it asserts, so a timeout fails the
        // test.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.holds());
    }

    private AlertDialog awaitDialog() throws Exception {
        // Waits for a showing dialog, not just any dialog, since the latest recorded one may
        // already be closed.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void waitingPaymentIsShownOnResumeAndConfirmed() throws Exception {
        SdkLibsRoutes.Event event = SdkLibsRoutes.addPendingEvent("u2", "pc-client");
        // An event for an account this device does not know; it must stay waiting after the other
        // is confirmed.
        SdkLibsRoutes.Event other = SdkLibsRoutes.addPendingEvent("someone-else", "pc");
        // Setting up the activity triggers the resume query that finds the pending event.
        Robolectric.buildActivity(Activity.class).setup();

        AlertDialog dialog = awaitDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("pc-client"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> event.status == SdkLibsRoutes.CONFIRMED && !dialog.isShowing());
        // The event was found by the resume query, so the server must record it as coming from a
        // query.
        assertEquals(ConfirmApi.EVENT_FROM_QUERY, event.eventFrom);
        assertEquals(SdkLibsRoutes.WAITING, other.status);
    }

    @Test
    public void cancelClosesAtOnceAndNextEventFollows() throws Exception {
        SdkLibsRoutes.Event first = SdkLibsRoutes.addPendingEvent("u1", "a");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        AlertDialog dialog = awaitDialog();
        // The second event comes with the next resume's query and waits behind the dialog. (Two events in one
        // answer would query the first one twice, and the later answer could show it again after its cancel.)
        SdkLibsRoutes.Event second = SdkLibsRoutes.addPendingEvent("u1", "b");
        // The pause and resume send a second query, which is what brings in `second`.
        activity.pause().resume();
        // Clicking cancel before `second` is queued would leave no next event to show.
        await(() -> queuedEvents().contains(second.id));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel closes the dialog at once, before the server has answered.
        assertFalse(dialog.isShowing());
        await(() -> first.status == SdkLibsRoutes.CANCELLED);

        AlertDialog next = awaitDialog();
        // The next event gets a new dialog instance, not the old one reused.
        assertTrue(next != dialog);
        assertTrue(shadowOf(next).getMessage().toString().contains("b"));
        next.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> second.status == SdkLibsRoutes.CANCELLED);
    }

    @Test
    public void aQueuedEventHandledElsewhereIsSkippedAndTheNextFollows() throws Exception {
        SdkLibsRoutes.Event first = SdkLibsRoutes.addPendingEvent("u1", "a");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        AlertDialog dialog = awaitDialog();
        SdkLibsRoutes.Event second = SdkLibsRoutes.addPendingEvent("u1", "pc-second");
        SdkLibsRoutes.Event third = SdkLibsRoutes.addPendingEvent("u1", "pc-third");
        activity.pause().resume();
        // Waiting for `third` ensures both later events are queued before the server state of
        // `second` changes.
        await(() -> queuedEvents().contains(third.id));
        second.status = SdkLibsRoutes.CONFIRMED; // answered on another device meanwhile

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> first.status == SdkLibsRoutes.CANCELLED);

        AlertDialog next = awaitDialog();
        assertTrue(next != dialog);
        // `second`, confirmed meanwhile on the server, is passed over; the next dialog shows
        // `third`.
        assertTrue(shadowOf(next).getMessage().toString().contains("pc-third"));
    }

    @Test
    public void confirmOfAnEventHandledElsewhereClosesWithTheServersMessage() throws Exception {
        SdkLibsRoutes.Event event = SdkLibsRoutes.addPendingEvent("u1", "a");
        Robolectric.buildActivity(Activity.class).setup();
        AlertDialog dialog = awaitDialog();
        event.status = SdkLibsRoutes.CANCELLED; // answered on another device meanwhile

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !dialog.isShowing());
        // The dialog closes and shows the server's text as a toast instead of confirming.
        assertEquals("event already handled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureKeepsTheDialogForAnotherTry() throws Exception {
        SdkLibsRoutes.Event event = SdkLibsRoutes.addPendingEvent("u1", "a");
        Robolectric.buildActivity(Activity.class).setup();
        AlertDialog dialog = awaitDialog();

        String url = Config.getInstance().getServerUrl();
        // Points the SDK at a local port where no server answers, so the confirm request fails.
        Config.changeServerUrl("http://127.0.0.1:1/mpay");
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Application app = RuntimeEnvironment.getApplication();
            String error = app.getString(R.string.netease_push_manage__server_error);
            await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // After a network failure the dialog stays open, so the same button can be pressed
            // again.
            assertTrue(dialog.isShowing());
        } finally {
            // Restored in `finally` so that a failed assertion still leaves the real stub URL for
            // the retry and later tests.
            Config.changeServerUrl(url);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> event.status == SdkLibsRoutes.CONFIRMED && !dialog.isShowing());
    }

    @Test
    public void scannedCodeGivesItsOrderAndConfirmReachesServer() throws Exception {
        SdkLibsRoutes.QrCode code = SdkLibsRoutes.addQrCode("order-9");
        AtomicReference<PayQrCodeInfo> info = new AtomicReference<>();
        ConfirmApi.getInstance().getQrCodeInfo(code.id, new ConfirmApiCallback() {
            @Override
            public void onFailed(int c, String msg) {
            }

            @Override
            public void onSuccess(PayQrCodeInfo qrCodeInfo) {
                info.set(qrCodeInfo);
            }
        });
        // The callback may arrive on a worker thread, hence the `AtomicReference` and the polling
        // wait.
        await(() -> info.get() != null);
        assertEquals("order-9", info.get().orderId);

        // The confirm uses the `confirmId` and `orderId` from the scanned code's info, and the
        // stub marks the code confirmed.
        ConfirmApi.getInstance().confirmQrCodePay(info.get().confirmId, info.get().orderId);
        await(() -> code.status == SdkLibsRoutes.CONFIRMED);

        AtomicReference<String> failure = new AtomicReference<>();
        ConfirmApi.getInstance().getQrCodeInfo(code.id, new ConfirmApiCallback() {
            @Override
            public void onFailed(int c, String msg) {
                failure.set(c + " " + msg);
            }

            @Override
            public void onSuccess(PayQrCodeInfo qrCodeInfo) {
            }
        });
        await(() -> failure.get() != null);
        // Once confirmed, asking for the same code fails with code 1404 and the server's message.
        assertEquals("1404 code expired", failure.get());
    }
}
