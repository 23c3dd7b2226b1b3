package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DailyItem;
import com.netease.mpay.account.model.DailyRewardRecord;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.server.response.LoginResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.MpayAccountRoutes;
import stubserver.MpayLoginRoutes;
import stubserver.MpayRoutes;
import stubserver.StubServer;

/** mpay account features from the game page: user center, QR scanner, deep links, realname. */
@RunWith(RobolectricTestRunner.class)
public class MpayAccountTest {
    private StubServer server;
    private Game game;
    private MpayRoutes.Account user;

    @Before
    public void setUp() throws Exception {
        server = Start.serve();
        game = Game.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Game.forgetSdkState();
    }

    /** JS loginRequest up to the login screen it opens, then the screen's guest entrance. */
    private void guestLoginFromTheLoginScreen() throws Exception {
        game.js("loginRequest", "[]");
        Intent screen = null;
        for (int i = 0; i < 100 && screen == null; i++) {
            Thread.sleep(50);
            Game.idle();
            screen = shadowOf(game.client).getNextStartedActivity();
        }
        assertNotNull("login screen not opened", screen);
        com.netease.mpay.MpayManager.getInstance().loginWithOptions(game.client, new com.netease.mpay.intent.OnePassActionData(screen),
                new com.netease.mpay.MpayManager.LoginOptions(2, true, false), 6, null);
        waitIdle();
    }

    /** Taps the button of the dialog on top showing the text. */
    private static void tap(android.app.Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        // taps closer than half a second are dropped by the SDK's click throttle
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        v.performClick();
        waitIdle();
    }

    /** A mobile user logged in on this device, as a finished login leaves the SDK's stores. */
    private LoginAccount loggedIn(int loginType, String name) throws Exception {
        MpayRoutes.Device device = MpayRoutes.registerDevice("g123", "udid-" + name);
        user = MpayRoutes.account("g123", loginType, name);
        PayConfigLoader loader = new PayConfigLoader(game.client, "g123");
        DeviceInfo info = new DeviceInfo();
        info.deviceId = device.id;
        info.deviceKey = device.key;
        info.udid = device.udid;
        loader.getDeviceStore().save(info);
        LoginResp resp = new LoginResp();
        resp.userId = user.userId;
        resp.account = name;
        resp.mobile = name;
        resp.loginType = loginType;
        resp.token = MpayRoutes.issueToken(user.userId, device.id);
        // the login reply's token is kept as the account's login token (AccountBindings.parseResult)
        resp.accountId = resp.token;
        LoginAccount account = new LoginAccount(resp, true, true);
        loader.getAccountStore().saveAccount(account, "game", true);
        // the game's settings, which a login fetches first (GameInitTask keeps the common config)
        final boolean[] init = {false};
        com.netease.mpay.AuthManager.getInstance(game.client).login(game.client, "g123", false, new com.netease.mpay.AuthManager.ResultListener() {
            @Override
            public void onSuccess(com.netease.mpay.account.model.AccountConfig config, com.netease.mpay.server.response.AccountTypeChecker types) {
                init[0] = true;
            }

            @Override
            public void onFailure(com.netease.mpay.login2.GameInitTask.ErrorType error, String reason) {
                throw new AssertionError(reason);
            }
        });
        Game.waitFor(() -> init[0]);
        return account;
    }

    /** Builds the activity the last startActivity of from asked for, through its create and resume. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            waitIdle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the SDK's background requests answer and their results reach the main thread. */
    static void waitIdle() {
        for (int i = 0; i < 50; i++) {
            Game.idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
        Game.idle();
    }

    /** The view with this id in the latest dialog, once one shows it; null if none does. */
    static <T extends View> T inLatestDialog(int id) {
        T view = null;
        for (int i = 0; i < 40 && view == null; i++) {
            waitIdle();
            android.app.Dialog top = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            view = top == null ? null : top.findViewById(id);
        }
        return view;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the view showing the text (or the cell holding it). */
    static void click(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        // taps closer than half a second are dropped by the SDK's click throttle
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        waitIdle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The page (ActivityName) the activity asked to open last. */
    static String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }

    /** The game's user-center command shows the logged-in account and its entries, which open their pages. */
    @Test
    public void userCenterShowsTheAccountAndOpensItsEntries() throws Exception {
        loggedIn(1, "player@example.com");
        game.js("userCenterRequest", "[]");
        Activity center = next(game.client);
        List<String> shown = texts(center.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("player@example.com", "Bind mobile", "Top up", "Payment management", "Mailbox")));

        click(center, "Payment management");
        assertEquals("PaymentManageActivity", opened(center));
        click(center, "Top up");
        assertEquals("SelectDepositAmountActivity", opened(center));
        click(center, "Switch account");
        assertEquals("LoginActivity", opened(center));
        assertTrue(center.isFinishing());
    }

    /** The DaShen app's deep link back to the game ends the DaShen login waiting in the game's login page. */
    @Test
    public void deepLinkFinishesTheWaitingDaShenLogin() throws Exception {
        final List<Intent> got = new ArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(game.client).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context context, Intent intent) {
                        got.add(intent);
                    }
                }, new android.content.IntentFilter(com.netease.mpay.auth.DashenLoginCallback.ACTION));
        Activity route = Robolectric.buildActivity(com.netease.mpay.MpayRouteActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("neteasempay://mpay/g123/login/dashen?action=finishlogin&code=true"))).setup().get();
        waitIdle();
        assertTrue(route.isFinishing());
        assertEquals(1, got.size());
        assertEquals(0, got.get(0).getIntExtra(com.netease.mpay.auth.WeixinHandlerActivity.EXTRA_ERR_CODE, -1));
        assertEquals("finishlogin", got.get(0).getStringExtra(com.netease.mpay.auth.WeixinHandlerActivity.EXTRA_CODE));
    }

    /** What another device asks the service for: a login QR code (its uuid). */
    private String loginQrCodeShownElsewhere() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/mpay/api/qrcode/create_login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("game_id=g123&device_id=other".getBytes());
        try (java.io.InputStream in = c.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes())).getString("uuid");
        }
    }

    /**
     * The QR scanner: the game's openQRCodeScanner hands the scanned text to the scanner
     * page; a login code is looked up at the service, marked scanned there, and opens the
     * scan-to-login confirmation showing the game asking and the logged-in user; its Log in
     * confirms the login at the service for that user and welcomes them back, and the scan ends
     * with code 1 to the game; a text that is no SDK code ends the scan, and its code 999 comes
     * back to the game.
     */
    @Test
    public void scannedLoginCodeOpensTheScanLoginConfirmation() throws Exception {
        loggedIn(7, "13800002222");
        String uuid = loginQrCodeShownElsewhere();
        game.js("openQRCodeScanner", "[\"" + com.netease.mpay.ServerUrls.getServiceUrl() + "/api/qrcode/scan?uuid=" + uuid + "\"]");
        Activity scanner = next(game.client);
        assertEquals(1, stubserver.MpayAccountRoutes.loginQrCode(uuid).status);
        Intent ask = shadowOf(scanner).peekNextStartedActivityForResult().intent;
        Activity confirm = next(scanner);
        List<String> shown = texts(confirm.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Sign in to g123 (Game client)", "13800002222", "Log in")));

        click(confirm, "Log in");
        Game.waitFor(() -> stubserver.MpayAccountRoutes.loginQrCode(uuid).status == 2);
        assertEquals(user.userId, stubserver.MpayAccountRoutes.loginQrCode(uuid).userId);
        android.app.Dialog done = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("Signed in to Game client. Welcome back, 13800002222."));
        tap(done, confirm.getString(com.netease.mpay.R.string.netease_mpay__ok));
        assertTrue(confirm.isFinishing());
        shadowOf(scanner).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        waitIdle();
        assertTrue(scanner.isFinishing());
        assertEquals(1, game.event("extendFuncResult").getJSONObject("result").getInt("code"));

        game.js("openQRCodeScanner", "[\"not a code\"]");
        Activity other = next(game.client);
        assertTrue(other.isFinishing());
        assertEquals(999, game.event("extendFuncResult").getJSONObject("result").getInt("code"));
    }

    /** The compact view: the game's agreement page (its setCompactUrl) opens over the game; its closing comes back to the game. */
    @Test
    public void compactViewShowsTheGamesAgreementPage() throws Exception {
        game.js("setCompactUrl", "[\"http://127.0.0.1/compact/zh\"]");
        game.js("userCompactRequest", "[]");
        android.app.Dialog page = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals("http://127.0.0.1/compact/zh", shadowOf(find(page.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());

        page.onBackPressed();
        Game.idle();
        assertFalse(page.isShowing());
        assertEquals(0, game.event("extendFuncResult").getJSONObject("result").getInt("code"));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A game whose guest entrance asks for storage shows the permission page before the guest
     * login; its OK asks the system, and the system's answer (here a refusal) lets the guest login
     * go on to the game.
     */
    @Test
    public void guestLoginAsksForStorageOnThePermissionPage() throws Exception {
        MpayLoginRoutes.askStorageAtGuestLogin("g123");
        guestLoginFromTheLoginScreen();
        Activity page = next(game.client);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(page.getString(com.netease.mpay.R.string.netease_mpay__login_guest_login_confirm)));

        tap(ask, page.getString(com.netease.mpay.R.string.netease_mpay__ok));
        String storage = com.netease.mpay.widget.PermissionUtils.StoragePermission.getStoragePermission(page);
        assertEquals(List.of(storage), List.of(shadowOf(page).getLastRequestedPermission().requestedPermissions));
        page.onRequestPermissionsResult(1, new String[]{storage}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(page.isFinishing());
        for (int i = 0; i < 40 && game.event("loginResult") == null; i++) {
            waitIdle();
        }
        assertEquals(0, game.event("loginResult").getInt("code"));
    }

    /** Plays the web page's part: a call of the SDK's JS bridge from the page on top of the web view. */
    private static void pageCalls(android.webkit.WebView web, String method, String... args) {
        org.json.JSONObject call = new org.json.JSONObject();
        try {
            call.put("method", method).put("args", new org.json.JSONArray(List.of(args)));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), "mpay-js:" + call, "",
                new android.webkit.JsPromptResult(result -> { }));
        waitIdle();
    }

    /** What the realname form sends when the player submits it: name and ID number, with the page's user and token. */
    private String submitRealnameForm(String formUrl, String name, String idNumber) throws Exception {
        android.net.Uri page = android.net.Uri.parse(formUrl);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/mpay/api/users/realname/verify").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("user_id=" + page.getQueryParameter("user_id") + "&token=" + page.getQueryParameter("token")
                + "&realname=" + java.net.URLEncoder.encode(name, "UTF-8") + "&id_num=" + idNumber).getBytes());
        assertEquals(200, c.getResponseCode());
        return page.getQueryParameter("user_id");
    }

    /**
     * A login the service asks to set a realname first shows the service's tip; registering
     * opens the realname form at the address the service gives; once the form has set the realname
     * and the page says so and closes, the login goes on to the game.
     */
    @Test
    public void loginAskingForRealnameOpensTheFormAndGoesOnOnceSet() throws Exception {
        MpayAccountRoutes.requireRealname();
        guestLoginFromTheLoginScreen();
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(tip.getWindow().getDecorView()).contains("By regulation, please register your realname before playing."));
        assertNull(game.event("loginResult"));

        tap(tip, game.client.getString(com.netease.mpay.R.string.netease_mpay__register_realname));
        Activity form = next(game.client);
        android.webkit.WebView web = find(form.getWindow().getDecorView(), android.webkit.WebView.class);
        String formUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(formUrl, formUrl.startsWith(server.url() + "/mpay/web/set_realname?"));

        String userId = submitRealnameForm(formUrl, "Zhang San", "11010119900307803X");
        assertEquals("Zhang San", MpayAccountRoutes.realnameOf(userId).name);
        pageCalls(web, "onRealnameVerify", "{\"updated\":true}");
        pageCalls(web, "closeWindow");
        assertTrue(form.isFinishing());
        for (int i = 0; i < 40 && game.event("loginResult") == null; i++) {
            waitIdle();
        }
        assertEquals(0, game.event("loginResult").getInt("code"));
        assertEquals(userId, game.event("loginResult").getString("uid"));
    }

    /**
     * With the game's settings asking for the SDK's application setup, the pay confirmation
     * follows the app: after a login, a payment waiting for that user's confirmation shows when the
     * game comes back to the front, and the player's confirm reaches the service.
     */
    @Test
    public void waitingPaymentOfTheLoggedInUserIsConfirmedInTheGame() throws Exception {
        MpayAccountRoutes.askAppInit("g123");
        guestLoginFromTheLoginScreen();
        for (int i = 0; i < 40 && game.event("loginResult") == null; i++) {
            waitIdle();
        }
        String uid = game.event("loginResult").getString("uid");
        stubserver.SdkLibsRoutes.Event event = stubserver.SdkLibsRoutes.addPendingEvent(uid, "pc-client");

        game.controller.pause().resume();
        android.app.AlertDialog dialog = null;
        for (int i = 0; i < 40 && dialog == null; i++) {
            waitIdle();
            android.app.Dialog top = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            dialog = top instanceof android.app.AlertDialog && top.isShowing() ? (android.app.AlertDialog) top : null;
        }
        assertNotNull("no confirmation shown", dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("pc-client"));
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40 && event.status != stubserver.SdkLibsRoutes.CONFIRMED; i++) {
            waitIdle();
        }
        assertEquals(stubserver.SdkLibsRoutes.CONFIRMED, event.status);
    }

    /**
     * The game's anti-addiction goes through mpay's (the main channel's init set its handler):
     * the rules link of a refused entry opens in mpay's web page at the link's address.
     */
    @Test
    public void antiAddictionRulesLinkOpensInMpaysWebPage() throws Exception {
        String login = android.util.Base64.encodeToString("{\"aid\":\"42\",\"sdkuid\":\"nobody-1\",\"username\":\"nobody-1@example\"}".getBytes(),
                android.util.Base64.NO_WRAP);
        String[][] props = {{"JF_LOG_KEY", "test-log-key"}, {"JF_LOGIN_AAS_VERSION", "v3"}, {"CLIENT_LOGIN_SN", "sn-1"},
                {"USERINFO_UID", "role-1"}, {"UNISDK_LOGIN_JSON", login}};
        for (String[] prop : props) {
            game.js("unisdkSetProp", new org.json.JSONArray().put(0).put(prop[0]).put(prop[1]).toString());
        }
        game.js("unisdkExtendFun", new org.json.JSONArray().put("{\"methodId\":\"checkRealnameWithSn\",\"sdkUid\":\"nobody-1\",\"aid\":42,"
                + "\"clientLoginSn\":\"sn-1\",\"roleId\":\"role-1\",\"hostId\":3}").toString());
        TextView message = inLatestDialog(com.netease.ntunisdk.aas.R.id.noah_game__aas_alert_message);
        assertNotNull("no anti-addiction dialog", message);
        android.text.Spanned text = (android.text.Spanned) message.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(1, links.length);

        links[0].onClick(message);
        Activity page = next(game.client);
        android.webkit.WebView web = find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals(server.url() + "/aas/rules", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * The face path: a realname web page's face check gets a face token for the logged-in user from
     * the service and starts the face SDK, whose answer on this device (no camera) goes back to the
     * page with the token.
     */
    @Test
    public void webPageFaceCheckGetsATokenAndTheFaceSdksAnswer() throws Exception {
        loggedIn(7, "13800003333");
        com.netease.mpay.ActivityLauncher.launch(game.client, com.netease.mpay.ActivityLauncher.ActivityName.WebLinksActivity,
                new com.netease.mpay.intent.WebLinkData(new com.netease.mpay.intent.IntentData.CommonData("g123", "game", new com.netease.mpay.MpayConfig()),
                        com.netease.mpay.login2.EcardPayRequest.EcardPayType.OUT_LINK).setUrl(server.url() + "/mpay/web/set_realname"), null, null);
        Activity page = next(game.client);
        android.webkit.WebView web = find(page.getWindow().getDecorView(), android.webkit.WebView.class);

        pageCalls(web, "onGLFaceDetect", "{\"scene\":\"on_verify\"}");
        String js = shadowOf(web).getLastLoadedUrl();
        for (int i = 0; i < 40 && !js.startsWith("javascript:"); i++) {
            waitIdle();
            js = shadowOf(web).getLastLoadedUrl();
        }
        org.json.JSONObject answer = new org.json.JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals(3, answer.getInt("status"));
        assertEquals(com.netease.glfacedetect.GLFaceDetectSDK.CODE_NO_CAMERA, answer.getInt("face_detect_code"));
        assertEquals(user.userId, MpayAccountRoutes.faceTokenOwner(answer.getString("token")));
    }

    /** The network test page checks DNS and HTTP of the SDK's service (the stand-in) and shows its report. */
    @Test
    public void networkTestPageChecksTheServiceAndReports() throws Exception {
        com.netease.mpay.ActivityLauncher.launch(game.client, com.netease.mpay.ActivityLauncher.ActivityName.NetTestActivity,
                new com.netease.mpay.intent.AuthCallbackData(new com.netease.mpay.intent.IntentData.CommonData("g123", "game", new com.netease.mpay.MpayConfig()), null),
                null, null);
        Activity page = next(game.client);
        for (int i = 0; i < 120 && !texts(page.getWindow().getDecorView()).contains("100%"); i++) {
            // the checks pace their steps with delayed messages
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
        List<String> shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("100%"));
    }

    /** The game's loginResult after the login screen's guest entrance: its uid. */
    private String guestLoggedIn() throws Exception {
        guestLoginFromTheLoginScreen();
        for (int i = 0; i < 40 && game.event("loginResult") == null; i++) {
            waitIdle();
        }
        return game.event("loginResult").getString("uid");
    }

    /** A guest logged in from the login screen is offered binding in the user center, which opens the bind pages. */
    @Test
    public void guestBindsFromTheUserCenter() throws Exception {
        guestLoggedIn();
        game.js("userCenterRequest", "[]");
        Activity center = next(game.client);
        click(center, "Bind account");
        assertEquals("BindActivity", opened(center));
    }

    /**
     * An e-mail account's "Bind mobile" gets a ticket for the logged-in user and opens the
     * mobile-link SDK's page (the SDK's init set it up), whose stand-in ends as closed by the user:
     * the player stays logged in.
     */
    @Test
    public void emailAccountsBindMobileReachesTheMobileLinkSdk() throws Exception {
        loggedIn(1, "binder@example.com");
        game.js("userCenterRequest", "[]");
        Activity center = next(game.client);
        click(center, "Bind mobile");
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> "showMobileLinkInUserCenter 1, 0".equals(l.msg)));
        assertFalse(center.isFinishing());
        assertNotNull(new PayConfigLoader(game.client, "g123").getAccountStore().getCurrentAccount(com.netease.mpay.MpayApi.USER_TYPE));
    }

    /**
     * A scanned pay confirmation code opens the checkstand of its order for the signed-in
     * player and confirms the code at the service; once the order is paid the scanner ends with
     * the scan pay's code 8. A web-pay code of the player is signed in at the service and left to
     * the game's own order fetching (code 2).
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h3000dp") // the checkstand's whole channel list on screen
    public void scannedPayCodeIsPaidByTheSignedInPlayer() throws Exception {
        loggedIn(1, "scanpayer@example.com");
        stubserver.MpayPayRoutes.createOrder("g123", "ord-scan", "6.00", "60 gems");
        stubserver.MpayPayRoutes.creditEcard(user.userId, 100);
        stubserver.SdkLibsRoutes.QrCode code = stubserver.SdkLibsRoutes.addQrCode("ord-scan");
        game.js("openQRCodeScanner", new org.json.JSONArray().put(new org.json.JSONObject().put("key", "mpayqr").put("action", "1").put("id", code.id).toString()).toString());
        Activity scanner = next(game.client);
        Activity payPage = next(scanner);
        payPage.onWindowFocusChanged(true);
        waitIdle();
        assertEquals(stubserver.SdkLibsRoutes.CONFIRMED, code.status);

        Activity checkstand = PaymentTest.next(payPage);
        Game.tap(checkstand.findViewById(com.netease.mpay.R.id.netease_mpay__show_more_channel));
        PaymentTest.settle();
        PaymentTest.tap(checkstand, "点卡余额");
        PaymentTest.tap(checkstand, "确认支付");
        Activity result = PaymentTest.next(checkstand);
        assertEquals("ecard", stubserver.MpayPayRoutes.order("ord-scan").payMethod);
        stubserver.MpayPayRoutes.markPaid("ord-scan");
        PaymentTest.settle();
        PaymentTest.settle();
        PaymentTest.tap(result, "返回游戏");
        PaymentTest.back(result, checkstand);
        PaymentTest.back(checkstand, payPage);
        shadowOf(scanner).receiveResult(payPage.getIntent(), shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        waitIdle();
        assertEquals(8, game.event("extendFuncResult").getJSONObject("result").getInt("code"));

        game.js("openQRCodeScanner", "[\"" + com.netease.mpay.ServerUrls.getServiceUrl() + "/api/qrcode/scan?uid=" + user.userId + "&data_id=d1\"]");
        next(game.client);
        assertEquals(2, game.event("extendFuncResult").getJSONObject("result").getInt("code"));
    }

    /** A player who leaves the checkstand of a scanned pay code without paying has the confirmed code cancelled at the service. */
    @Test
    public void scannedPayCodeLeftUnpaidIsCancelled() throws Exception {
        loggedIn(1, "scanpayer@example.com");
        stubserver.MpayPayRoutes.createOrder("g123", "ord-scan", "6.00", "60 gems");
        stubserver.SdkLibsRoutes.QrCode code = stubserver.SdkLibsRoutes.addQrCode("ord-scan");
        game.js("openQRCodeScanner", new org.json.JSONArray().put(new org.json.JSONObject().put("key", "mpayqr").put("action", "1").put("id", code.id).toString()).toString());
        Activity payPage = next(next(game.client));
        payPage.onWindowFocusChanged(true);
        waitIdle();
        Activity checkstand = PaymentTest.next(payPage);
        checkstand.onBackPressed();
        PaymentTest.back(checkstand, payPage);
        waitIdle();
        assertEquals(stubserver.SdkLibsRoutes.CANCELLED, code.status);
    }

    /** A ticket the service made for the user's login on another device. */
    private String ticketMadeElsewhere(MpayRoutes.Account other) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/mpay/api/users/create_ticket").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("user_id=" + other.userId + "&token=" + MpayRoutes.issueToken(other.userId, "elsewhere")).getBytes());
        try (java.io.InputStream in = c.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes())).getString("ticket");
        }
    }

    /** A ticket deep link logs the ticket's user in (a ticket the service made for another device's login); the game hears loginResult. */
    @Test
    public void ticketDeepLinkLogsItsUserIn() throws Exception {
        MpayRoutes.Account other = MpayRoutes.account("g123", 7, "13800005555");
        String ticket = ticketMadeElsewhere(other);
        Robolectric.buildActivity(com.netease.mpay.MpayRouteActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("neteasempay://mpay/g123/login/mpay_ticket?ticket=" + ticket + "&source=app"))).setup();
        for (int i = 0; i < 40 && game.event("loginResult") == null; i++) {
            waitIdle();
        }
        assertEquals(0, game.event("loginResult").getInt("code"));
        assertEquals(other.userId, game.event("loginResult").getString("uid"));
    }

    /** A ticket deep link followed while the game is not running starts it, and the started game logs the ticket's user in: JS hears loginResult. */
    @Test
    public void ticketDeepLinkBeforeTheGameRunsLogsItsUserInOnceItStarts() throws Exception {
        MpayRoutes.Account other = MpayRoutes.account("g123", 7, "13800005556");
        String ticket = ticketMadeElsewhere(other);
        com.netease.mpay.route.MpayRoute.getInstance().setMpayApi(null); // as the process is before Client starts
        Activity route = Robolectric.buildActivity(com.netease.mpay.MpayRouteActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("neteasempay://mpay/g123/login/mpay_ticket?ticket=" + ticket + "&source=web"))).setup().get();
        assertEquals(Client.class.getName(), shadowOf(route).getNextStartedActivity().getComponent().getClassName());
        game = Game.start();
        for (int i = 0; i < 40 && game.event("loginResult") == null; i++) {
            waitIdle();
        }
        assertEquals(other.userId, game.event("loginResult").getString("uid"));
    }

    /** A web page's login deep link (its data a login code's scan address) is scanned as the QR scanner does: the service hears the code scanned. */
    @Test
    public void h5LoginDeepLinkScansItsLoginCode() throws Exception {
        loggedIn(7, "13800006666");
        String uuid = loginQrCodeShownElsewhere();
        String data = android.util.Base64.encodeToString((com.netease.mpay.ServerUrls.getServiceUrl() + "/api/qrcode/scan?uuid=" + uuid).getBytes(),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        Robolectric.buildActivity(com.netease.mpay.MpayRouteActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("neteasempay://mpay/g123/unisdk/login/game_auth?data=" + data))).setup();
        Activity scanner = next(game.client);
        assertEquals(1, MpayAccountRoutes.loginQrCode(uuid).status);
        assertEquals("ScanCodeLoginActivity", opened(scanner));
    }

    /**
     * On a fresh install with the service unreachable, the third failed loginRequest offers the
     * network test; its page runs the checks and "View report" shows the report.
     */
    @Test
    public void failedLoginsOfferTheNetworkTestAndItsReport() throws Exception {
        java.lang.reflect.Field cached = com.netease.mpay.localstore.CommonConfigStore.class.getDeclaredField("cachedCommonConfig");
        cached.setAccessible(true);
        cached.set(null, null); // nothing kept from an earlier run in this process
        server.stop();
        android.app.Dialog dialog = null;
        for (int i = 0; i < 3; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the login call's throttle
            game.js("loginRequest", "[]");
            waitIdle();
            dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (i < 2) {
                tap(dialog, game.client.getString(com.netease.mpay.R.string.netease_mpay__confirm));
            }
        }
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(game.client.getString(com.netease.mpay.R.string.netease_mpay__network_err_goto_net_test)));
        tap(dialog, game.client.getString(com.netease.mpay.R.string.netease_mpay__net_check_ok));
        Activity page = next(game.client);
        for (int i = 0; i < 120 && !texts(page.getWindow().getDecorView()).contains("100%"); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
        click(page, "View report");
        android.app.Dialog report = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        assertTrue(String.join("\n", texts(report.getWindow().getDecorView())).contains("Service: " + com.netease.mpay.ServerUrls.getServiceUrl()));
    }

    /** Mailbox: a message opens its page, and the service hears it read once the mailbox closes. */
    @Test
    public void openedMessageShowsAndIsMarkedReadAtTheService() throws Exception {
        loggedIn(7, "13800007777");
        game.js("userCenterRequest", "[]");
        Activity center = next(game.client);
        click(center, "Mailbox");
        Intent mailboxIntent = shadowOf(center).peekNextStartedActivity();
        Activity mailbox = next(center);
        android.widget.ListView list = mailbox.findViewById(com.netease.mpay.R.id.netease_mpay__login_game_message_list);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Activity detail = next(mailbox);
        assertFalse(detail.isFinishing());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Welcome"));

        detail.findViewById(com.netease.mpay.R.id.netease_mpay__go_back).performClick();
        mailbox.findViewById(com.netease.mpay.R.id.netease_mpay__go_back).performClick();
        shadowOf(center).receiveResult(mailboxIntent, shadowOf(mailbox).getResultCode(), shadowOf(mailbox).getResultIntent());
        Game.waitFor(() -> MpayAccountRoutes.mailbox(user.userId).get(0).readState == 1);
        assertEquals(1, MpayAccountRoutes.mailbox(user.userId).get(0).readState);
    }

    /** Mailbox: messages the fetch sets on the record are claimable at once, as after a reload. */
    @Test
    public void fetchedUnclaimedMessageIsClaimableToday() {
        DailyItem message = new DailyItem();
        message.id = "m1";
        DailyRewardRecord record = new DailyRewardRecord();
        record.setItems(new ArrayList<>(List.of(message)));
        assertTrue(record.canClaimToday());
    }

    /** The anti-addiction's end of play time logs the game out through the netease channel, which ends mpay's login too. */
    @Test
    public void playTimeUsedUpEndsMpaysLogin() throws Exception {
        String uid = guestLoggedIn();
        String login = android.util.Base64.encodeToString(("{\"aid\":\"42\",\"sdkuid\":\"" + uid + "\",\"username\":\"" + uid + "@example\"}").getBytes(),
                android.util.Base64.NO_WRAP);
        String[][] props = {{"JF_LOG_KEY", "test-log-key"}, {"JF_LOGIN_AAS_VERSION", "v3"}, {"CLIENT_LOGIN_SN", "sn-1"},
                {"USERINFO_UID", "role-1"}, {"UNISDK_LOGIN_JSON", login}};
        for (String[] prop : props) {
            game.js("unisdkSetProp", new org.json.JSONArray().put(0).put(prop[0]).put(prop[1]).toString());
        }
        stubserver.NtunisdkRoutes.setRealname(uid, 15);
        stubserver.NtunisdkRoutes.setPlayed(uid, stubserver.NtunisdkRoutes.MINOR_DAILY_LIMIT);
        game.js("unisdkExtendFun", new org.json.JSONArray().put("{\"methodId\":\"roleEnter\"}").toString());
        View confirm = inLatestDialog(com.netease.ntunisdk.aas.R.id.noah_game__aas_confirm);
        assertNotNull("no end of play time", confirm);
        confirm.performClick();
        waitIdle();
        assertEquals(0, game.event("logoutResult").getInt("code"));
        assertNull(new PayConfigLoader(game.client, "g123").getAccountStore().getCurrentAccount(com.netease.mpay.MpayApi.USER_TYPE));
    }
}
