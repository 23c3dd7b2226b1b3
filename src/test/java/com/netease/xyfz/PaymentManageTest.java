/*
 * Checks the user center's payment management entry. An e-mail account is written straight into
 * the SDK's stores, JS's userCenterRequest opens the center, and its entry opens the web page. The
 * page's script is played by calling the WebChromeClient's onJsPrompt with an mpay-js: message.
 * What follows is read from every window on screen, or from epay's activity started from the
 * application.
 */
package com.netease.xyfz;

import static com.netease.xyfz.PaymentTest.next;
import static com.netease.xyfz.PaymentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.WindowManagerGlobal;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.server.response.LoginResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.MpayRoutes;

/**
 * The user center's payment management entry opens the service's payment management page;
 * the page's one-step (password-free) pay signing with Alipay, absent here, says so; with the wallet, it opens
 * the wallet's password-free pay page.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentManageTest extends MpayPayFixture {

    /** An e-mail account logged in on this device, as a finished login leaves the SDK's stores. */
    private static void loggedIn(Game game, String name) throws Exception {
        // The device and account are created on the routes first. Their ids and key are then saved
        // in the device store, and the token issued for that device goes with the saved account,
        // so the SDK's requests match what the routes know.
        MpayRoutes.Device device = MpayRoutes.registerDevice("g123", "udid-" + name);
        MpayRoutes.Account user = MpayRoutes.account("g123", 1, name);
        PayConfigLoader loader = new PayConfigLoader(game.client, "g123");
        DeviceInfo info = new DeviceInfo();
        info.deviceId = device.id;
        info.deviceKey = device.key;
        info.udid = device.udid;
        loader.getDeviceStore().save(info);
        LoginResp resp = new LoginResp();
        resp.userId = user.userId;
        resp.account = name;
        resp.accountId = name;
        resp.loginType = 1;
        resp.token = MpayRoutes.issueToken(user.userId, device.id);
        loader.getAccountStore().saveAccount(new LoginAccount(resp, true, true), "game", true);
    }

    /** The texts of every window on screen (the SDK's message windows are popups of their own). */
    private static List<String> shownWindowTexts() {
        List<String> out = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Walks every root view the window manager holds, which includes popups and dialogs
        // besides the activity's own window.
        for (String name : windows.getViewRootNames()) {
            out.addAll(MpayAccountTest.texts(windows.getRootView(name)));
        }
        return out;
    }

    /** What the page's script calls through the SDK's JS bridge. */
    private static void pageCalls(WebView web, String method, String arg) throws Exception {
        // The call is a JSON object with the method name and a one-item args array, sent as the
        // prompt message with the mpay-js: prefix.
        String call = new org.json.JSONObject().put("method", method).put("args", new org.json.JSONArray().put(arg)).toString();
        // The JsPromptResult's confirm does nothing, so any answer the bridge gives is dropped.
        // settle then lets the call's work finish.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), "mpay-js:" + call, "", new JsPromptResult(null) {
            @Override
            public void confirm(String value) {
            }
        });
        settle();
    }

    @Test
    public void paymentManagementPageSignsOneStepPayWithAlipayOrTheWallet() throws Exception {
        Game game = Game.start();
        loggedIn(game, "player@example.com");
        game.js("userCenterRequest", "[]");
        settle();
        Activity center = next(game.client);
        MpayAccountTest.click(center, "Payment management");
        Activity page = next(center);
        assertEquals("PaymentManageActivity", page.getIntent().getAction());
        WebView web = page.findViewById(R.id.netease_mpay__web_page_webview);
        // The page URL carries a sig parameter; only the part before its value is checked.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/mpay/pages/payment_manage?sig="));

        pageCalls(web, "onSignOneStepPay", "{\"pay_method\":\"alipay\",\"sign_params\":\"agreement=1\"}");
        // Without Alipay on the device, the one-step signing ends in a message window, read
        // through shownWindowTexts.
        assertTrue(shownWindowTexts().toString(), shownWindowTexts().contains("未安装支付宝"));

        // the wallet's password-free pay: the page hands the service's wallet login (its names) to epay, which opens its page
        stubserver.EpayRoutes.setPayPassword("wallet-player", "135790"); // a wallet with a pay password opens it at once
        // For epay, the sign params are the wallet login as a JSON string, nested as a string
        // inside the call's own argument.
        String login = new org.json.JSONObject().put("accountType", "mpay").put("accountId", "wallet-player").put("appPlatformId", "g123")
                .put("platformSign", "sig-g123").put("clientTimeStamp", System.currentTimeMillis()).toString();
        pageCalls(web, "onSignOneStepPay", new org.json.JSONObject().put("pay_method", "epay").put("sign_params", login).toString());
        // epay's page is found with startedUntil. A null result fails the assertion below.
        Activity open = PayChannelPagesTest.startedUntil("com.netease.epay.sdk.passwdfreepay.ui.OpenPasswdFreePayActivity");
        assertTrue(String.valueOf(open), open != null && PaymentTest.texts(open).contains("单笔200元以内免密"));
    }
}
