/*
 * Robolectric tests that drive the login screen the game's JS loginRequest opens, using the game
 * and stub server inherited from MpayLoginFixture. Each test first opens the screen through
 * openLoginScreen, which polls the game client for the started intent and builds MpayLoginActivity
 * from it by hand. From there the test taps views and reads the next page's ActivityName from the
 * intent the screen starts, or reads the loginResult event the game's JS receives. Tests that need
 * a saved account must run guestLoggedInAndOut before opening the screen, since the screen only
 * lists accounts already stored on the device.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.netease.xyfz.Game.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BaseActivity;
import com.netease.mpay.MpayManager;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.view.login2.LoginLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.MpayAccountRoutes;



/**
 * Through the login screen the game's loginRequest opens: the screen shows the game's login
 * ways (from the service's login types) and a tap on one reaches that way's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayLoginScreenTest extends MpayLoginFixture {


    /** JS loginRequest, then the login screen it opens, shown. */
    private Activity openLoginScreen() throws Exception {
        // The screen is started asynchronously, so the loop below polls for it rather than reading
        // it once.
        game.js("loginRequest", "[]");
        Intent screen = null;
        // Up to 100 rounds of one settle each; getNextStartedActivity consumes the intent, so each
        // started screen is seen once, and a null after the last round fails the assert.
        for (int i = 0; i < 100 && screen == null; i++) {
            Game.settle(1);
            screen = shadowOf(game.client).getNextStartedActivity();
        }
        assertNotNull("login screen not opened", screen);
        // Robolectric does not launch started activities itself; setup() runs the create, start
        // and resume steps so the screen's views exist.
        Activity page = Robolectric.buildActivity(MpayLoginActivity.class, screen).setup().get();
        // Ten settle rounds let the screen's startup requests answer; a screen that finishes
        // during that startup then fails the isFinishing check.
        Game.settle(10);
        assertFalse("login screen closed", page.isFinishing());
        return page;
    }

    /**
     * Polls up to 60 rounds for the intent the page started and returns the page it names. The
     * tests build every such intent as MpayLoginActivity, so the ActivityName is what tells the
     * pages apart.
     */
    private static ActivityLauncher.ActivityName nextPage(Activity page) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 60 && next == null; i++) {
            Game.settle(1);
            next = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull("no page opened", next);
        return IntentData.getActivityClass(next);
    }

    @Test
    public void loginScreenShowsItsWaysAndOpensTheirPages() throws Exception {
        Activity screen = openLoginScreen();
        // With the default locale, the first slot of the other-ways row holds the e-mail (urs)
        // way.
        View email = screen.findViewById(R.id.netease_mpay__login_other_channel_first);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals(screen.getString(R.string.netease_mpay__login_channel_urs),
                ((TextView) email.findViewById(R.id.netease_mpay__login_type_name)).getText().toString());

        // mobile number on the screen itself: agree, enter, log in, accept the service rules
        tap(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        ((EditText) screen.findViewById(R.id.netease_mpay__mobile_input)).setText("13800000001");
        // The privacy box was ticked just above; without it the tap only shows the agree-first
        // toast, as aNumberWithThePrivacyBoxUntickedAsksToAgreeFirst checks.
        tap(screen.findViewById(R.id.netease_mpay__login_login));
        // The message is read from the dialog's root view, because the helper returns only the
        // positive button.
        View agree = positiveOfNextDialog();
        assertEquals("Unregistered numbers are registered on login; logging in means you agree to the Service Rules.",
                ((TextView) agree.getRootView().findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        tap(agree);
        // Agreeing to the service rules is what moves the number on to the mobile login page.
        assertEquals(ActivityLauncher.ActivityName.MobileLoginActivity, nextPage(screen));

        // the e-mail account way
        tap(email.findViewById(R.id.netease_mpay__login_type_icon));
        // The tap goes to the way's icon, which is the view that opens its page.
        assertEquals(ActivityLauncher.ActivityName.UrsLoginActivity, nextPage(screen));
    }

    @Test
    public void onePassAndTheMoreEntryFromTheScreen() throws Exception {
        Activity screen = openLoginScreen();
        tap(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        // one-pass: clearing the number asks the one-pass SDK for the device's; without a mobile-data SIM it has none
        ((EditText) screen.findViewById(R.id.netease_mpay__mobile_input)).setText("138");
        // Resetting first means the toast read below can only come from the clear tap, not from an
        // earlier step.
        ShadowToast.reset();
        tap(screen.findViewById(R.id.netease_mpay__mobile_clear));
        // The one-pass answer comes back asynchronously, so the test waits until any toast
        // appears.
        Game.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.netease_mpay__one_pass_login_fail_switch_other_login), ShadowToast.getTextOfLatestToast());

        // "more" opens the second group: of its ways only the guest's needs no platform parameter
        View more = screen.findViewById(R.id.netease_mpay__login_other_channel_second);
        // In the default locale the second slot is the "more" entry, not a login way of its own.
        assertEquals(screen.getString(R.string.netease_mpay__login_channel_more),
                ((TextView) more.findViewById(R.id.netease_mpay__login_type_name)).getText().toString());
        tap(more.findViewById(R.id.netease_mpay__login_type_icon));
        RecyclerView ways = screen.findViewById(R.id.netease_mpay__login_entrance_list);
        assertNotNull("second group not shown", ways);
        // A count of 1 means only the guest row is listed, since the game set no platform ids for
        // the other ways.
        assertEquals(1, ways.getAdapter().getItemCount());
        // The holder is created and bound by hand, giving item 0's view without depending on the
        // list's layout pass.
        RecyclerView.ViewHolder guest = ways.getAdapter().createViewHolder(ways, 0);
        ways.getAdapter().bindViewHolder(guest, 0);
        assertEquals(screen.getString(R.string.netease_mpay__login_channel_guest),
                ((TextView) guest.itemView.findViewById(R.id.netease_mpay__login_channel_title)).getText().toString());
        tap(guest.itemView.findViewById(R.id.netease_mpay__login_channel_icon));
        // The guest way opens no page; its result reaches JS as a loginResult event, so the test
        // waits for that event.
        Game.waitFor(() -> game.event("loginResult") != null);
        JSONObject login = game.event("loginResult");
        assertNotNull("no login result in JS", login);
        // Code 0 is the success code the game receives.
        assertEquals(0, login.getInt("code"));
    }

    /** The layout of the login screen's pages (the one the one-pass SDK's number is handed to). */
    private static LoginLayout loginLayout(Activity screen) throws Exception {
        // The page object sits in BaseActivity's private activityDelegate field, so reflection is
        // the only way to reach it from the test.
        Field pageField = BaseActivity.class.getDeclaredField("activityDelegate");
        pageField.setAccessible(true);
        Object page = pageField.get(screen);
        // Walks the delegate's class and its superclasses and returns the first field whose
        // declared type is exactly LoginLayout. A field typed as a subclass does not match, and no
        // match ends in an AssertionError.
        for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == LoginLayout.class) {
                    f.setAccessible(true);
                    return (LoginLayout) f.get(page);
                }
            }
        }
        throw new AssertionError("no login layout");
    }

    @Test
    public void aOnePassNumberArrivingOnTheMorePageLeavesBackToTheFirstPage() throws Exception {
        Activity screen = openLoginScreen();
        tap(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        View more = screen.findViewById(R.id.netease_mpay__login_other_channel_second);
        tap(more.findViewById(R.id.netease_mpay__login_type_icon));
        assertNotNull("second group not shown", screen.findViewById(R.id.netease_mpay__login_entrance_list));
        View back = screen.findViewById(R.id.netease_mpay__go_back);
        assertEquals(View.VISIBLE, back.getVisibility());

        // the one-pass SDK's number comes in while the second group shows: that page stays, and back still leaves it
        loginLayout(screen).onOneKeyLoginResult("138****0001", "cm-token", "tel-token");
        // The number was handed to the layout while the second group was showing; back must still
        // return to the first page.
        tap(back);
        Game.settle(2);
        // The back button is hidden again once the first page shows.
        assertEquals(View.GONE, back.getVisibility());
        assertTrue("first page not shown again", screen.findViewById(R.id.netease_mpay__mobile_input).isShown());
    }

    /** A device in China (the service's Chinese ways), a game that gives its QQ app id. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void aThirdPartyWayTheGameGivesAnIdForShowsUnderMoreAndReturnsToTheScreen() throws Exception {
        // The QQ id must be set before the screen opens, because the ways are chosen when the
        // screen is built.
        com.netease.ntunisdk.base.SdkMgr.getInst().setPropStr(com.netease.ntunisdk.netease.NeteaseConsts.QQ_APP_ID, "qq-app-1");
        Activity screen = openLoginScreen();
        tap(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        View more = screen.findViewById(R.id.netease_mpay__login_other_channel_third); // after mobile2 and e-mail
        assertEquals(screen.getString(R.string.netease_mpay__login_channel_more),
                ((TextView) more.findViewById(R.id.netease_mpay__login_type_name)).getText().toString());
        tap(more.findViewById(R.id.netease_mpay__login_type_icon));
        RecyclerView ways = screen.findViewById(R.id.netease_mpay__login_entrance_list);
        assertEquals(2, ways.getAdapter().getItemCount()); // the guest and QQ; the others have no id
        // A holder of view type 0 is bound to position 1, the QQ row after the guest.
        RecyclerView.ViewHolder qq = ways.getAdapter().createViewHolder(ways, 0);
        ways.getAdapter().bindViewHolder(qq, 1);
        assertEquals(screen.getString(R.string.netease_mpay__login_channel_qq),
                ((TextView) qq.itemView.findViewById(R.id.netease_mpay__login_channel_title)).getText().toString());
        tap(qq.itemView.findViewById(R.id.netease_mpay__login_channel_icon));
        // peek leaves the intent in place, so getNextStartedActivity on the next line still
        // returns it.
        Game.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityLauncher.ActivityName.QQLoginActivity, IntentData.getActivityClass(started));

        // the QQ SDK without its app: the user leaves, the way closes and the screen shows again
        Activity way = Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
        // Giving the way window focus drives it on. With no QQ app it finishes with result code
        // 1007, which the next lines hand back to the screen.
        way.onWindowFocusChanged(true);
        Game.waitFor(way::isFinishing);
        assertEquals(1007, shadowOf(way).getResultCode());
        // Robolectric does not route results on its own; receiveResult calls the screen's
        // onActivityResult with the way's code and intent.
        shadowOf(screen).receiveResult(started, shadowOf(way).getResultCode(), shadowOf(way).getResultIntent());
        Game.settle(5);
        assertFalse(screen.isFinishing());
        // A way that closes this way sends no loginResult, and the screen stays open for another
        // try.
        assertNull(game.event("loginResult"));
    }

    @Test
    public void closingTheScreenWithNoUserTellsTheGameTheLoginWasCancelled() throws Exception {
        Activity screen = openLoginScreen();
        // Closing with no user logged in ends the screen and reports a cancel to the game instead
        // of a login.
        tap(screen.findViewById(R.id.netease_mpay__close_window));
        Game.settle(5);
        assertTrue(screen.isFinishing());
        JSONObject login = game.event("loginResult");
        assertNotNull("no login result in JS", login);
        assertEquals(com.netease.ntunisdk.SdkNetease.LOGIN_CANCELLED, login.getInt("code"));
    }

    @Test
    public void aNumberWithThePrivacyBoxUntickedAsksToAgreeFirst() throws Exception {
        Activity screen = openLoginScreen();
        ((EditText) screen.findViewById(R.id.netease_mpay__mobile_input)).setText("13800000001");
        // Resetting first means the toast read below can only come from the login tap.
        ShadowToast.reset();
        tap(screen.findViewById(R.id.netease_mpay__login_login));
        assertEquals(screen.getString(R.string.netease_mpay__agree_rule_to_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyLinkOpensItsPageBeforeAnyLogin() throws Exception {
        // The account routes must be on the stub server before the screen opens, so the rule
        // page's URL points at it.
        MpayAccountRoutes.install(server);
        Activity screen = openLoginScreen();
        TextView rule = screen.findViewById(R.id.netease_mpay__privacy_rule);
        Spanned text = (Spanned) rule.getText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the SDK's click throttle
        // The first clickable span of the rule text is the privacy link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(rule);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityLauncher.ActivityName.WebLinksActivity, IntentData.getActivityClass(link));
        // The activity class is read from the intent's component, because the web page is not
        // built as MpayLoginActivity.
        Activity page = Robolectric.buildActivity(Class.forName(link.getComponent().getClassName()).asSubclass(Activity.class), link).setup().get();
        WebView web = Game.find(page.getWindow().getDecorView());
        Game.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The expected URL is the stub server's rule path with the fixture's game id g123.
        assertEquals(server.url() + "/mpay/web/rule/global_privacy_rule?game_id=g123", shadowOf(web).getLastLoadedUrl());
    }

    /** A game that gives its WeChat app id: the WeChat QR way signs its request with the service's sign info, then asks WeChat (not reachable here). */
    @Test
    public void weChatQrWayGetsItsSignInfoAndAsksWeChat() throws Exception {
        // The WeChat key is set before the screen opens, so the QR way has an app id to sign with.
        com.netease.ntunisdk.base.SdkMgr.getInst().setPropStr(com.netease.ntunisdk.netease.NeteaseConsts.WECHAT_APP_KEY, "wx-app-1");
        Activity screen = openLoginScreen();
        // The QR way is launched directly with the screen's common data and request code 6, not by
        // tapping a row.
        ActivityLauncher.launch(screen, ActivityLauncher.ActivityName.WxQrCodeLoginActivity, new OnePassActionData(screen.getIntent()).buildCommonData(), null, 6);
        Activity way = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // WeChat cannot be reached here, so the way ends by showing its failure dialog, which
        // carries the QR failed tips.
        Game.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_message);
        assertEquals(way.getString(R.string.netease_mpay__login_qrcode_failed_tips), message.getText().toString());
    }

    /** The role-bind login page (ActivityName.RoleBindLoginActivity) startRoleBindLogin opens for the game's login. */
    @Test
    public void roleBindLoginPageShowsTheGamesWays() throws Exception {
        // The role-bind login reuses the screen's intent data for its common data and its
        // callback.
        OnePassActionData login = new OnePassActionData(openLoginScreen().getIntent());
        MpayManager.getInstance().startRoleBindLogin(game.client, login.getCommonData(), OnePassActionData.ActionType2.DEFAULT,
                null, null, login.callback, 0);
        // Polls the game client up to 60 rounds for the page startRoleBindLogin starts.
        Intent bind = null;
        for (int i = 0; i < 60 && bind == null; i++) {
            Game.settle(1);
            bind = shadowOf(game.client).getNextStartedActivity();
        }
        assertNotNull("role-bind login page not opened", bind);
        assertEquals(ActivityLauncher.ActivityName.RoleBindLoginActivity, IntentData.getActivityClass(bind));
        Activity page = Robolectric.buildActivity(MpayLoginActivity.class, bind).setup().get();
        Game.settle(10);
        assertFalse("role-bind login page closed", page.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.netease_mpay__mobile_input).getVisibility());
        View email = page.findViewById(R.id.netease_mpay__login_other_channel_first);
        assertEquals(page.getString(R.string.netease_mpay__login_channel_urs),
                ((TextView) email.findViewById(R.id.netease_mpay__login_type_name)).getText().toString());
    }

    /** What the guest way runs (LoginFlow, no page); its account stays saved on the device. */
    private String guestLogin(Activity screen) throws Exception {
        // Runs the guest login directly through MpayManager with the screen's data and request
        // code 6, then settles 40 rounds for it to finish.
        MpayManager.getInstance().loginWithOptions(game.client, new OnePassActionData(screen.getIntent()),
                new MpayManager.LoginOptions(2, true, false), 6, null);
        Game.settle(40);
        // If no loginResult arrived, game.event gives null and this line throws.
        String uid = game.event("loginResult").getString("uid");
        Game.forgetSdkState();
        return uid;
    }

    /** Waits for a dialog and gives its positive button. */
    private static View positiveOfNextDialog() throws InterruptedException {
        View agree = null;
        // Polls up to 60 rounds. A latest dialog that is no longer showing yields null, so the
        // loop keeps waiting rather than returning a dismissed dialog's button.
        for (int i = 0; i < 60 && agree == null; i++) {
            Game.settle(1);
            Dialog latest = ShadowDialog.getLatestDialog();
            agree = latest != null && latest.isShowing() ? latest.findViewById(R.id.netease_mpay__alert_positive) : null;
        }
        assertNotNull("no dialog asked", agree);
        return agree;
    }

    /** Logs a guest in from the login screen and out again, so the next screen lists the guest; returns its uid. */
    private String guestLoggedInAndOut() throws Exception {
        String guest = guestLogin(openLoginScreen());
        // Logging out and forgetting the SDK state leaves only the saved account, so the next
        // screen opens on the saved-account page instead of logging in.
        game.js("tryLogout", "[]");
        Game.settle(10);
        Game.forgetSdkState();
        return guest;
    }

    @Test
    public void savedAccountLogsInAgainFromTheScreen() throws Exception {
        String guest = guestLoggedInAndOut();

        Activity screen = openLoginScreen();
        // The saved-account page is shown, and the null check below proves that opening it did not
        // log the account in by itself.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.netease_mpay__login_with_user_content).getVisibility());
        assertNull(game.event("loginResult"));
        // One tap logs the saved guest in again; the uid must match the one the guest login
        // produced.
        tap(screen.findViewById(R.id.netease_mpay__login));
        Game.settle(40);
        JSONObject login = game.event("loginResult");
        assertNotNull("no login result in JS", login);
        assertEquals(0, login.getInt("code"));
        assertEquals(guest, login.getString("uid"));
    }

    @Test
    public void savedAccountListAddsAnotherAccount() throws Exception {
        guestLoggedInAndOut();

        Activity screen = openLoginScreen();
        // Tapping the user item opens the saved-account list as a popup window, read from the
        // application's latest popup.
        tap(screen.findViewById(R.id.netease_mpay__login_user_item));
        Game.settle(2);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("saved-account list not shown", popup != null && popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.netease_mpay__user_list);
        assertEquals(2, list.getAdapter().getCount()); // the guest, then the add / remove row
        // Row 1 is the add / remove row; getView builds it so its add button can be tapped.
        View actions = list.getAdapter().getView(1, null, list);
        tap(actions.findViewById(R.id.netease_mpay__add_user));
        Game.settle(5);

        // Adding another account closes the popup and switches the screen to its page for a new
        // account.
        assertFalse(popup.isShowing());
        assertAccountPageLeft(screen);
    }

    @Test
    public void savedAccountListClosedAndOpenedAgainKeepsOneActionRow() throws Exception {
        guestLoggedInAndOut();

        Activity screen = openLoginScreen();
        // Three taps open, close and reopen the list; the count check below catches an action row
        // added again on each opening.
        tap(screen.findViewById(R.id.netease_mpay__login_user_item));
        Game.settle(2);
        tap(screen.findViewById(R.id.netease_mpay__login_user_item));
        Game.settle(2);
        tap(screen.findViewById(R.id.netease_mpay__login_user_item));
        Game.settle(2);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("saved-account list not shown", popup != null && popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.netease_mpay__user_list);
        assertEquals(2, list.getAdapter().getCount()); // the guest, then the add / remove row
    }

    @Test
    public void removingTheLastSavedAccountLeavesTheAccountPage() throws Exception {
        guestLoggedInAndOut();

        Activity screen = openLoginScreen();
        tap(screen.findViewById(R.id.netease_mpay__login_user_item));
        Game.settle(2);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.netease_mpay__user_list);
        // The delete action puts the list into removing mode.
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.netease_mpay__delete_user));
        // while removing, the list holds the accounts only, each with its delete button
        assertEquals(1, list.getAdapter().getCount());
        View guest = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.netease_mpay__icon_delete_user).getVisibility());
        // Tapping the delete icon asks for confirmation; the positive button removes the only
        // account.
        tap(guest.findViewById(R.id.netease_mpay__icon_delete_user));
        tap(positiveOfNextDialog());
        Game.settle(10);

        assertFalse(popup.isShowing());
        assertAccountPageLeft(screen);
    }

    private static void assertAccountPageLeft(Activity screen) {
        // The none-user layout shows and the with-user layout is gone once the screen has left the
        // saved-account page.
        View none = screen.findViewById(R.id.netease_mpay__login_with_none_user);
        assertNotNull("no page for another account", none);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay__login_with_user).getVisibility());
    }

    @Test
    public void guestBindPageChecksTheNumberAndOpensTheMobilePage() throws Exception {
        // The bind flow needs a logged-in guest, so the guest login runs first.
        guestLogin(openLoginScreen());
        game.js("tryGuestBind", "[]");
        // The bind page intent is read at once, with no polling.
        Intent bind = shadowOf(game.client).getNextStartedActivity();
        assertEquals(ActivityLauncher.ActivityName.BindActivity, IntentData.getActivityClass(bind));
        Activity page = Robolectric.buildActivity(MpayLoginActivity.class, bind).setup().get();
        Game.settle(10);
        assertFalse("bind page closed", page.isFinishing());

        // With the number field empty, the tap only shows the enter-a-number toast.
        tap(page.findViewById(R.id.netease_mpay__login_login));
        assertEquals(page.getString(R.string.netease_mpay__login_input_mobile), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.netease_mpay__mobile_input)).setText("13800000002");
        // A filled number shows the rules dialog; agreeing opens the mobile page, as on the login
        // screen.
        tap(page.findViewById(R.id.netease_mpay__login_login));
        tap(positiveOfNextDialog());
        assertEquals(ActivityLauncher.ActivityName.MobileLoginActivity, nextPage(page));
    }
}
