/*
 * Runs mpay's pay-channel signing against the stub pay routes, using PaymentTest's page helpers
 * (next, tap, texts, back, settle) and SignPayTest.until to wait on asynchronous lists. Each test
 * logs in with its own account, so contracts stored on the stub server by another test never show
 * up. signContract seeds a contract for a uid, and markSigned completes a pending one as the user
 * would in the pay app. The 3000dp-tall screen lets each list lay out all its rows, which texts
 * and ListView.getChildAt read.
 */
package com.netease.xyfz;

import static com.netease.xyfz.PaymentTest.back;
import static com.netease.xyfz.PaymentTest.login;
import static com.netease.xyfz.PaymentTest.next;
import static com.netease.xyfz.PaymentTest.tap;
import static com.netease.xyfz.PaymentTest.texts;
import static com.netease.xyfz.SignPayTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import stubserver.MpayPayRoutes;

/**
 * Channel signing: the game's extend function CHANNEL_SIGN_PAY opens mpay's pay-channel
 * signing, which lists the user's signed channels and the sign methods left, and answers the game
 * whether a contract stands when it ends; the sign-and-pay page picks its sign method from the
 * same list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class ChannelSignTest extends MpayPayFixture {

    /** The signing page, once its lists came. */
    private static Activity signPage(Game game) throws Exception {
        // The argument is a JSON array holding one string, and that string is itself the JSON
        // object naming the method; hence the double escaping.
        game.js("unisdkExtendFun", "[\"{\\\"methodId\\\":\\\"CHANNEL_SIGN_PAY\\\"}\"]");
        // Lets the SDK's worker requests finish and post their results before the next page is
        // taken.
        PaymentTest.settle();
        Activity page = next(game.client);
        // The new page is recognised by its Intent action.
        assertEquals("SignPayDialogActivity", page.getIntent().getAction());
        // The lists load asynchronously; the scan-method label appears only once they have
        // arrived.
        until(() -> texts(page).contains("扫码签约"));
        return page;
    }

    /**
     * WeChat signed before shows as signed, Alipay by its two methods; Alipay's scan method (not
     * its app's, which is absent) shows its code; once the user signed in Alipay the page ends and
     * the game hears 0: signed.
     */
    @Test
    public void signingAChannelByCodeAnswersTheGame() throws Exception {
        Game game = Game.start();
        login(game, 1, "channel-signer@example.com"); // its own account: no contract of the other tests
        // Seeds on the stub server the contract that the page then lists as signed; the uid is
        // read from the SDK after login.
        MpayPayRoutes.signContract(SdkMgr.getInst().getPropStr(ConstProp.UID), 2, true);
        Activity page = signPage(game);
        assertTrue(texts(page).toString(), texts(page).containsAll(java.util.Arrays.asList("微信", "已签约", "支付宝", "App签约", "扫码签约")));
        // Tapping the scan method opens a dispatch page, which in turn opens the page showing the
        // code.
        tap(page, "扫码签约");
        Activity flow = next(page);
        assertEquals("SignPayDispatchQrCodeActivity", flow.getIntent().getAction());
        Activity code = next(flow);
        assertTrue(texts(code).toString(), texts(code).contains("刷新二维码"));
        PaymentTest.settle();
        // After a settle the code page is still open, because the server still reports the
        // contract unsigned.
        assertFalse(code.isFinishing()); // unsigned until the user signs in the pay app
        MpayPayRoutes.markSigned(SdkMgr.getInst().getPropStr(ConstProp.UID));
        // Once the server reports the contract signed, the code page finishes by itself; until
        // waits for that.
        until(code::isFinishing);
        back(code, flow);
        assertTrue(texts(flow).toString(), texts(flow).contains("签约成功"));
        tap(flow, "返回游戏");
        back(flow, page);
        assertTrue(page.isFinishing());
        // Result code 0 tells the game that a contract stands.
        assertEquals(0, game.event("extendFuncResult").getJSONObject("result").getInt("code"));
    }

    /**
     * The only contract ended from its row's options (the service's contract too): the page lists
     * its methods again, and closing it tells the game that no contract stands (1).
     */
    @Test
    public void endingTheLastContractAnswersNotSigned() throws Exception {
        Game game = Game.start();
        login(game, 1, "channel-quitter@example.com");
        String uid = SdkMgr.getInst().getPropStr(ConstProp.UID);
        MpayPayRoutes.signContract(uid, 2, true);
        Activity page = signPage(game);
        // Tapping the signed row opens a popup of options rather than a page, so the latest popup
        // window is read.
        tap(page, "微信");
        android.view.View options = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Game.tap(options.findViewById(com.netease.mpay.R.id.netease_mpay__channel_un_sign));
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定解除微信签约吗？", ((android.widget.TextView) confirm.findViewById(com.netease.mpay.R.id.netease_mpay__alert_message)).getText().toString());
        Game.tap(confirm.findViewById(com.netease.mpay.R.id.netease_mpay__alert_positive));
        // The list reloads after the contract ends; the signed mark vanishing shows that the
        // reload arrived.
        until(() -> !texts(page).contains("已签约"));
        assertTrue(texts(page).toString(), texts(page).containsAll(java.util.Arrays.asList("微信", "App签约", "扫码签约")));
        // Pending requests are let land before the close button is tapped.
        PaymentTest.settle();
        Game.tap(page.findViewById(com.netease.mpay.R.id.netease_mpay__close_window));
        assertTrue(page.isFinishing());
        // Result code 1 tells the game that no contract is left.
        assertEquals(1, game.event("extendFuncResult").getJSONObject("result").getInt("code"));
    }

    /**
     * The sign-and-pay page's other sign method comes from the same list: WeChat's scan method
     * chosen there is the one the page shows and whose code it then fetches.
     */
    @Test
    public void signAndPayTakesTheMethodChosenFromTheList() throws Exception {
        Game game = Game.start();
        login(game, 1, "switcher@example.com");
        // Integer prop (type 1) SIGN_PAY set to 1 makes the following pay open the sign-and-pay
        // page.
        game.js("unisdkSetProp", "[1,\"SIGN_PAY\",1]");
        MpayPayRoutes.createOrder("g123", "ord-sw", "6.00", "60 gems");
        Activity page = PaymentTest.pay(game, "ord-sw");
        assertTrue(texts(page).toString(), texts(page).contains("支付宝"));
        Game.tap(page.findViewById(com.netease.mpay.R.id.netease_mpay__sign_switch_method_frame));
        Activity select = next(page);
        // From the fourth text on come the method list's rows in order, each row a channel and a
        // method label, with the first row also marked as recommended.
        assertEquals(java.util.Arrays.asList("支付宝", "App签约", "推荐", "支付宝", "扫码签约", "微信", "App签约", "微信", "扫码签约"),
                texts(select).subList(3, 12));
        // Rows count from 0 as Alipay App, Alipay scan, WeChat App, WeChat scan, so child 3 is
        // WeChat's scan method.
        Game.tap(((android.widget.ListView) select.findViewById(com.netease.mpay.R.id.netease_mpay__sign_pay_list)).getChildAt(3));
        back(select, page);
        assertTrue(texts(page).toString(), texts(page).contains("微信"));
        tap(page, "确认支付");
        // The first next is the dispatch page and the second is the code page, as in the signing
        // flow.
        Activity code = next(next(page));
        assertTrue(texts(code).toString(), texts(code).contains("微信"));
    }
}
