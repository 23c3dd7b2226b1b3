package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.AuthManager;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.login2.GameInitTask;
import com.netease.mpay.pay.adapter.PayChannelController;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.server.login.BindUserRequest;
import com.netease.mpay.server.response.OrderInit;
import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.MpayPayRoutes;
import stubserver.MpayRoutes;

/**
 * The game's paymentRequest opens the checkstand of its order; a channel is paid,
 * the result page polls the order, and the result reaches JS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class PaymentTest extends MpayPayFixture {

    @Before
    public void useCheckstand() {
        MpayPayRoutes.useCheckstand("g123", 1);
    }

    /**
     * A login: the SDK's init for the game (AuthManager.login, which the login command runs first:
     * device and common config from the service), then what a finished login leaves: the account
     * saved as logged in and the channel's uid set.
     */
    static void login(Game game) throws Exception {
        login(game, 7, "13700000009");
    }

    static void login(Game game, int loginType, String name) throws Exception {
        AuthManager.getInstance(game.client).reset(); // a new process: no init cached from an earlier game run
        final boolean[] init = {false};
        AuthManager.getInstance(game.client).login(game.client, "g123", false, new AuthManager.ResultListener() {
            @Override
            public void onSuccess(AccountConfig config, AccountTypeChecker checker) {
                init[0] = true;
            }

            @Override
            public void onFailure(GameInitTask.ErrorType error, String reason) {
                throw new AssertionError("init failed: " + error + " " + reason);
            }
        });
        for (int i = 0; i < 5 && !init[0]; i++) {
            settle();
        }
        assertTrue(init[0]);
        MpayRoutes.Device device = MpayRoutes.registerDevice("g123", "udid-pay");
        MpayRoutes.Account account = MpayRoutes.account("g123", loginType, name);
        String token = MpayRoutes.issueToken(account.userId, device.id);
        LoginAccount saved = new LoginAccount(BindUserRequest.parseError(MpayRoutes.userJson(account, token).toString()), true, true);
        new PayConfigLoader(game.client, "g123").getAccountStore().saveAccount(saved, "game", true);
        ((SdkBase) SdkMgr.getInst()).setPropStr(ConstProp.UID, account.userId);
    }

    /** Lets the SDK's background requests answer and their results land on the main thread. */
    static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The activity `from` started last, created and shown; null when it started none. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null) return null;
        Activity a = (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return a;
    }

    /** Hands a finished page's result back to the page that started it. */
    static void back(Activity child, Activity parent) throws Exception {
        Intent started = shadowOf(parent).getNextStartedActivity();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static void collectAll(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), out);
    }

    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the text's view, or the nearest clickable view holding it. */
    static void tap(Activity activity, String text) throws Exception {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not on " + texts(activity), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** The result page, showing that text: its "返回游戏" back through the checkstand to the game; the game's payResult. */
    static JSONObject returnToGame(Game game, Activity result, Activity checkstand, String shown) throws Exception {
        assertTrue(texts(result).toString(), texts(result).contains(shown));
        tap(result, "返回游戏");
        back(result, checkstand);
        back(checkstand, game.client);
        return game.event("payResult");
    }

    /** The game's paymentRequest for a new order of the stand-in game server; the checkstand it opens. */
    static Activity pay(Game game, String orderId) throws Exception {
        game.js("paymentRequest", "[{\"productId\":\"gem60\",\"productName\":\"60 gems\",\"price\":6,\"count\":1,\"orderId\":\"" + orderId + "\"}]");
        settle();
        return next(game.client);
    }

    /** Pays a new order with a 10 yuan mobile card of that number and password: its checkstand, result page and card page. */
    private static Activity[] payByMobileCard(Game game, String orderId, String number, String password) throws Exception {
        MpayPayRoutes.createOrder("g123", orderId, "6.00", "60 gems");
        Activity checkstand = pay(game, orderId);
        assertTrue(texts(checkstand).contains("60 gems"));

        checkstand.findViewById(R.id.netease_mpay__show_more_channel).performClick();
        settle();
        tap(checkstand, "充值卡");
        tap(checkstand, "确认支付");
        Activity result = next(checkstand);
        Activity card = next(result);
        tap(card, "10元");
        card.findViewById(R.id.netease_mpay__pay).performClick();
        settle();
        assertEquals("请输入充值卡卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.netease_mpay__mcard_card_num1)).setText(number);
        ((EditText) card.findViewById(R.id.netease_mpay__mcard_card_num2)).setText(password);
        card.findViewById(R.id.netease_mpay__pay).performClick();
        settle();
        back(card, result);
        return new Activity[]{checkstand, result, card};
    }

    @Test
    public void mobileCardPaymentIsPolledUntilPaidAndReachesJs() throws Exception {
        Game game = Game.start();
        login(game);
        MpayPayRoutes.issueMobileCard("1234567890", "9876");
        Activity[] pages = payByMobileCard(game, "ord-1", "1234567890", "9876");
        Activity result = pages[1];

        // the result page polls the order: unpaid, it waits; once the billing side marks it paid, it shows the order
        settle();
        assertTrue(texts(result).toString(), texts(result).contains("充值卡支付处理中，请稍候"));
        MpayPayRoutes.markPaid("ord-1");
        settle();
        settle();
        JSONObject paid = returnToGame(game, result, pages[0], "￥6.00");
        assertEquals(2, paid.getInt("code"));
        assertEquals("ord-1", paid.getString("orderId"));
    }

    /** A mobile card the service did not issue is refused: the card page ends on the result page with the service's message. */
    @Test
    public void unissuedMobileCardIsRefusedWithTheServiceMessage() throws Exception {
        Game game = Game.start();
        login(game);
        Activity[] pages = payByMobileCard(game, "ord-1b", "1234567899", "9876");
        assertTrue(pages[2].isFinishing());
        assertEquals(3, returnToGame(game, pages[1], pages[0], "充值卡卡号或密码错误").getInt("code"));
    }

    @Test
    public void refusedOrderShowsTheServiceReason() throws Exception {
        Game game = Game.start();
        login(game);
        Activity checkstand = pay(game, "no-such-order");
        Activity result = next(checkstand);
        assertTrue(texts(result).toString(), texts(result).contains("订单不存在"));
    }

    /** The game's settings name the checkstand: multi-channel (v2) and plus style (v3) open their own pages. */
    @Test
    public void settingsChooseTheMultiChannelCheckstand() throws Exception {
        MpayPayRoutes.useCheckstand("g123", 2);
        Game game = Game.start();
        login(game);
        MpayPayRoutes.createOrder("g123", "ord-2", "6.00", "60 gems");
        Activity checkstand = pay(game, "ord-2");
        assertEquals("SelectPayChannel2Activity", checkstand.getIntent().getAction());
        assertTrue(texts(checkstand).toString(), texts(checkstand).containsAll(Arrays.asList("60 gems", "￥6.00", "支付宝", "云闪付")));
    }

    @Test
    public void settingsChooseThePlusCheckstand() throws Exception {
        MpayPayRoutes.useCheckstand("g123", 3);
        Game game = Game.start();
        login(game);
        MpayPayRoutes.createOrder("g123", "ord-3", "6.00", "60 gems");
        Activity checkstand = pay(game, "ord-3");
        assertEquals("SelectPayChannel3Activity", checkstand.getIntent().getAction());
        assertTrue(texts(checkstand).toString(), texts(checkstand).containsAll(Arrays.asList("60 gems", "￥6.00", "支付宝", "云闪付")));
    }

    /**
     * A plus-style order of three channels (its default among the list's last three, which the list scrolls to)
     * opens in portrait and in landscape, each with its own list; the checkstand shows the account's name.
     */
    @Test
    public void plusCheckstandOfThreeChannelsOpensInPortraitAndLandscape() throws Exception {
        MpayPayRoutes.useCheckstand("g123", 3);
        Game game = Game.start();
        login(game);
        for (String orientation : new String[]{"port", "land"}) {
            RuntimeEnvironment.setQualifiers("+" + orientation);
            MpayPayRoutes.createOrder("g123", "ord-3" + orientation, "6.00", "60 gems").channels = new String[]{"alipay", "yunshanfu", "bankcard"};
            Activity checkstand = pay(game, "ord-3" + orientation);
            assertEquals("SelectPayChannel3Activity", checkstand.getIntent().getAction());
            assertNotNull(checkstand.findViewById("port".equals(orientation) ? R.id.netease_mpay__pay_rv_port_list : R.id.netease_mpay__pay_rv_land_list));
            assertTrue(texts(checkstand).toString(), texts(checkstand).containsAll(Arrays.asList("13700000009", "支付宝", "云闪付", "银行卡")));
        }
    }

    /** On a short screen the full channel list's smooth scroll to a channel below it ends with that channel at the list's top. */
    @Test
    public void channelScrolledToFromBelowTheListEndsAtItsTop() throws Exception {
        Game game = Game.start();
        login(game);
        RuntimeEnvironment.setQualifiers("h600dp");
        MpayPayRoutes.createOrder("g123", "ord-8", "6.00", "60 gems");
        Activity checkstand = pay(game, "ord-8");
        checkstand.findViewById(R.id.netease_mpay__show_more_channel).performClick();
        settle();
        RecyclerView list = checkstand.findViewById(R.id.netease_mpay__all_channel_list);
        assertTrue(list.getLayoutManager().findViewByPosition(7) == null);
        PayChannelController.smoothScrollToItem(list, 7);
        settle();
        assertEquals(0, list.getLayoutManager().findViewByPosition(7).getTop());
    }

    /**
     * An account with a signed Alipay contract is offered password-free pay: the checkstand opens on its guide;
     * declining it, the selector's Alipay pays password-free ("免密支付"), which the service takes as the order's
     * one-step payment; the result page then waits for the order.
     */
    @Test
    public void signedAlipayContractOffersPasswordFreePayAtTheCheckstand() throws Exception {
        Game game = Game.start();
        login(game, 1, "onestep-player@example.com"); // its own account: the contract below stays on it in the stand-in
        MpayPayRoutes.signContract(SdkMgr.getInst().getPropStr(ConstProp.UID), 1, true);
        MpayPayRoutes.createOrder("g123", "ord-6", "6.00", "60 gems");
        Activity checkstand = pay(game, "ord-6");
        View guide = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> offered = new ArrayList<>();
        collectAll(guide, offered);
        assertTrue(offered.toString(), offered.containsAll(Arrays.asList("支付宝", "60 gems", "免密支付")));
        find(guide, "使用其他支付方式").performClick();
        settle();
        tap(checkstand, "免密支付");
        assertEquals("alipay", MpayPayRoutes.order("ord-6").payMethod);
        assertEquals(1, MpayPayRoutes.order("ord-6").payRequests);
        Activity result = next(checkstand);
        assertTrue(texts(result).toString(), texts(result).contains("支付处理中，请稍候"));
    }

    /** Alipay's SDK answers as when the user leaves its payment: the result page shows the failure, the game hears it. */
    @Test
    public void alipayLeftByTheUserReachesJsAsFailed() throws Exception {
        Game game = Game.start();
        login(game);
        MpayPayRoutes.createOrder("g123", "ord-4", "6.00", "60 gems");
        Activity checkstand = pay(game, "ord-4");
        tap(checkstand, "确认支付");
        Activity result = next(checkstand);
        Activity alipay = next(result);
        assertEquals("AlipayActivity", alipay.getIntent().getAction());
        back(alipay, result);
        assertEquals(3, returnToGame(game, result, checkstand, "支付失败").getInt("code"));
    }

    /**
     * An e-card balance short of the order sends the player to top up what the order still needs; the
     * top-up screen offers the service's amounts and e-cards: an empty or unknown card is refused with its message,
     * an issued one tops the balance up, and going on to pay returns to the checkstand with the new balance.
     * With the balance now enough, e-card pay reaches the result page, which polls the order until paid.
     */
    @Test
    public void lowEcardBalanceIsToppedUpWithAnEcard() throws Exception {
        Game game = Game.start();
        login(game, 1, "ecard-player@example.com"); // its own account: the top-up below stays on it in the stand-in
        MpayPayRoutes.createOrder("g123", "ord-5", "6.00", "60 gems");
        Activity checkstand = pay(game, "ord-5");
        checkstand.findViewById(R.id.netease_mpay__show_more_channel).performClick();
        settle();
        tap(checkstand, "点卡余额");
        tap(checkstand, "去充值");
        Activity amount = next(checkstand);
        assertEquals("SelectDepositAmountActivity", amount.getIntent().getAction());
        assertTrue(texts(amount).toString(), texts(amount).containsAll(Arrays.asList("还需充值 6.00 元", "0点", "60点", "30.00元")));

        tap(amount, "点卡支付");
        Activity ecard = next(amount);
        assertEquals("EcardDepositActivity", ecard.getIntent().getAction());
        tap(ecard, "确认充值");
        assertEquals("请输入点卡卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) ecard.findViewById(R.id.netease_mpay__ecard_card_num1)).setText("E100");
        ((EditText) ecard.findViewById(R.id.netease_mpay__ecard_card_num2)).setText("pw100");
        tap(ecard, "确认充值");
        assertEquals("点卡卡号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ecard.isFinishing());

        MpayPayRoutes.issueEcard("E100", "pw100", 100);
        tap(ecard, "确认充值");
        Activity result = next(ecard);
        assertTrue(texts(result).toString(), texts(result).containsAll(Arrays.asList("充值结果", "100点", "继续支付")));
        tap(result, "继续支付");
        back(result, ecard);
        back(ecard, amount);
        back(amount, checkstand);
        assertTrue(amount.isFinishing());
        assertFalse(texts(checkstand).toString(), texts(checkstand).contains("去充值"));

        // The balance now covers the order: e-card pay asks the service, which leaves the order unpaid until marked
        while (shadowOf(checkstand).getNextStartedActivity() != null) ;
        tap(checkstand, "确认支付");
        Activity paid = next(checkstand);
        assertEquals("ecard", MpayPayRoutes.order("ord-5").payMethod);
        assertEquals("one tap pays once", 1, MpayPayRoutes.order("ord-5").payRequests);
        assertTrue(texts(paid).toString(), texts(paid).contains("支付处理中，请稍候"));
        MpayPayRoutes.markPaid("ord-5");
        settle();
        settle();
        assertTrue(texts(paid).toString(), texts(paid).contains("￥6.00"));
        tap(paid, "返回游戏");
        shadowOf(checkstand).receiveResult(paid.getIntent(), shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        settle();
        shadowOf(game.client).receiveResult(checkstand.getIntent(), shadowOf(checkstand).getResultCode(), shadowOf(checkstand).getResultIntent());
        settle();
        assertEquals(2, game.event("payResult").getInt("code"));
    }

    /**
     * A mobile account without a password that goes to top up its e-card balance is sent to set one first: the
     * set-password page names the number, its button has a word, and a too short password is refused with its message.
     */
    @Test
    public void topUpWithoutAPasswordOpensTheSetPasswordPage() throws Exception {
        Game game = Game.start();
        login(game, 7, "13700000031");
        MpayPayRoutes.createOrder("g123", "ord-7", "6.00", "60 gems").channels = new String[]{"ecard"};
        Activity checkstand = pay(game, "ord-7");
        tap(checkstand, "去充值");
        Activity setPassword = next(checkstand);
        assertTrue(texts(setPassword).toString(), texts(setPassword).containsAll(Arrays.asList("Set a password for 13700000031", "Set password")));
        ((EditText) setPassword.findViewById(R.id.netease_mpay__password_input)).setText("12345");
        tap(setPassword, "Set password");
        assertEquals("The password must be 6 to 16 characters long", ShadowToast.getTextOfLatestToast());
    }

    /**
     * From the user center: a plain top-up fetches the balance, lists the service's amounts and opens the top-up
     * checkstand of the chosen one; paid by a channel (QR pay here), the result page shows the account and its new
     * balance, and so does the next top-up screen.
     */
    @Test
    public void userCenterTopUpOpensTheCheckstandOfTheChosenAmount() throws Exception {
        Game game = Game.start();
        login(game, 1, "topup-player@example.com"); // its own account: the balance below stays on it in the stand-in
        game.js("userCenterRequest", "[]");
        settle();
        Activity center = next(game.client);
        MpayAccountTest.click(center, "Top up");
        Activity amount = next(center);
        assertTrue(texts(amount).toString(), texts(amount).containsAll(Arrays.asList("0点", "60点", "6.00元", "点卡支付")));
        tap(amount, "120点");
        Activity topUp = next(amount);
        assertEquals("SelectDepositChannelActivity", topUp.getIntent().getAction());
        assertTrue(texts(topUp).toString(), texts(topUp).containsAll(Arrays.asList("￥12.00", "支付宝", "确认充值")));

        topUp.findViewById(R.id.netease_mpay__show_more_channel).performClick();
        settle();
        tap(topUp, "支付宝扫码");
        tap(topUp, "确认充值");
        Activity result = next(topUp);
        Activity qr = next(result);
        MpayPayRoutes.markPaid(new PaymentIntentData(result.getIntent()).orderId);
        for (int i = 0; i < 5 && !qr.isFinishing(); i++) settle();
        assertTrue(qr.isFinishing());
        back(qr, result);
        settle();
        assertTrue(texts(result).toString(), texts(result).containsAll(Arrays.asList("topup-player@example.com", "120点")));

        shadowOf(center).getNextStartedActivity(); // the first top-up screen, already shown
        MpayAccountTest.click(center, "Top up");
        assertTrue(texts(next(center)).contains("120点"));
    }

    /**
     * A channel goes to its pay page (QR, card, e-card) parcelled in the intent: rebuilt there, it keeps its price,
     * which the page shows and the e-card balance is checked against.
     */
    @Test
    public void parcelledChannelKeepsItsPrice() {
        OrderInit.PayChannel channel = new OrderInit.PayChannel();
        channel.type = "ecard";
        channel.price = "6.00";
        channel.balance = 100;
        Parcel parcel = Parcel.obtain();
        channel.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        OrderInit.PayChannel rebuilt = OrderInit.PayChannel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("6.00", rebuilt.getPrice());
        assertFalse(rebuilt.isEcardLowBalance());
    }
}
