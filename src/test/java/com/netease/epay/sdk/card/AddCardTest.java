/*
 * Tests the add-card flow under Robolectric against stub routes for the wallet and for cards.
 * EpayHelper.addCard opens AddCardActivity. The first page takes the card number and phone, a
 * second step takes name and ID for a wallet with no identity, and a third page takes the signing
 * code. For an account with no password, a set-password page follows. events collects the flow's
 * final EpayEvent. top tracks the last activity built, and page finds a fragment in it. setUp
 * gives acct_card a pay password and an identity. Other accounts set up their own state before
 * calling typeCardNumber.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.ui.view.BankCardChooseLayout;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCardFragment;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.psw.setpwd.SetPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.EpayCardRoutes;
import stubserver.EpayRoutes;
import stubserver.StubServer;

/**
 * Adding a bank card as mpay's EpayPayHandler.startAddCard calls it (EpayHelper.addCard):
 * the card number (an unknown one leaves the card type empty and the page says so), the phone,
 * the signing code (a refused one shows the server's message), then the card bound and handed
 * back with its quickPayId.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {
    private StubServer server;
    /**
     * drive stops the moment this list gets its first event, since the flow reports once, at its
     * end.
     */
    private final List<EpayEvent> events = new ArrayList<>();
    /**
     * Replaced each time drive builds a started activity. page reads its fragments from here.
     */
    private Activity top;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        EpayCardRoutes.install(server);
        // The identity answer takes a moment, as over a network: the page reads it only once it is
        // on screen.
        server.route(EpayRoutes.BASE + "get_identity_info.htm", request -> {
            // The sleep runs on the stub server's thread. The main looper keeps idling during it,
            // so the page appears before the identity answer arrives.
            Thread.sleep(300);
            return EpayCardRoutes.identity(request);
        });
        // The stub now treats acct_card as having a pay password. acct_nopwd gets none, so that
        // test reaches the set-password page.
        EpayRoutes.setPayPassword("acct_card", "135790");
        EpayCardRoutes.setIdentity("acct_card", "张三");
        CoreData.lastActionTime = 0;
        EpayHelper.initUser(UserCredentials.initWithAccountId("acct_card"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
        EpayCardRoutes.resetCards();
    }

    /**
     * Stops in one of three ways: an event arrives; an activity of type until is started, in which
     * case it idles 600 ms more and returns; or 300 rounds pass. A null until means it waits only
     * for the event or the timeout.
     */
    private void drive(Class<?> until) throws Exception {
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                if (until != null && until.isInstance(top)) {
                    // The 600 ms also covers the 300 ms identity answer, so the first page has its
                    // data when drive returns.
                    idleFor(600);
                    return;
                }
                continue;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(int millis) throws Exception {
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the first fragment of the given type in top, or null if there is none. It casts top,
     * so top must be a FragmentActivity.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void cardNumberThenCodeBindsTheCard() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A new EpayHelper carries the event callback for this flow.
        new EpayHelper(events::add).addCard(host, true, null);
        drive(AddCardActivity.class);
        assertTrue("add-card page shown", top instanceof AddCardActivity);
        OnlyAddCardFragment first = page(OnlyAddCardFragment.class);
        assertNotNull(first);
        View root = first.getView();
        EditText cardNo = root.findViewById(R.id.input_card);

        // This number is unknown to the stub. After the idle, pressing next gives the card-type
        // toast instead of moving on.
        cardNo.setText("9999000011112222");
        idleFor(600);
        root.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择银行卡类型", ShadowToast.getTextOfLatestToast());

        cardNo.setText("");
        // A known debit number. After 800 ms of idling the phone row has appeared.
        cardNo.setText("6222021234567890");
        idleFor(800);
        InputItemLayout phone = root.findViewById(R.id.input_phone);
        assertEquals(View.VISIBLE, phone.getVisibility());
        phone.getEditText().setText("13800001111");
        root.findViewById(R.id.btn_next).performClick();
        // The next press sends the signing code and moves to the code page.
        idleFor(800);

        OnlyAddCard3Fragment code = page(OnlyAddCard3Fragment.class);
        assertNotNull("code page shown", code);
        String sent = EpayCardRoutes.lastSignCode("acct_card");
        assertNotNull("code sent", sent);
        EditText input = code.getView().findViewById(R.id.et_input_sms);
        // Picks a code that is sure to be wrong: "111111" if the stub sent "000000", otherwise
        // "000000".
        input.setText("000000".equals(sent) ? "111111" : "000000");
        // No button press is made; six digits are enough for the page to submit the code.
        idleFor(600);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("input cleared", "", input.getText().toString());
        // No event is sent on a refused code, so the flow is still open.
        assertTrue(events.isEmpty());

        input.setText(sent);
        // A null until makes drive wait only for the flow's final event.
        drive(null);
        assertEquals(1, events.size());
        EpayEvent done = events.get(0);
        assertTrue(done.desp, done.isSucc);
        assertEquals(803, done.biztype);
        // The handed-back quickPayId must equal the first card the stub bound for the account.
        assertEquals(EpayCardRoutes.boundCards("acct_card").get(0), done.quickPayId);
    }

    /** The first page with the card number typed, once it has told the card's bank. */
    private View typeCardNumber(String accountId, String number) throws Exception {
        EpayHelper.initUser(UserCredentials.initWithAccountId(accountId));
        new EpayHelper(events::add).addCard(Robolectric.buildActivity(FragmentActivity.class).setup().get(), true, null);
        drive(AddCardActivity.class);
        View root = page(OnlyAddCardFragment.class).getView();
        ((EditText) root.findViewById(R.id.input_card)).setText(number);
        idleFor(800);
        return root;
    }

    @Test
    public void aCreditCardAsksItsSecurityCodeAndExpiry() throws Exception {
        View root = typeCardNumber("acct_card", "6258071234567890");
        InputLayout rows = root.findViewById(R.id.inputLayout);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // A credit number brings up exactly two rows, and items 5 and 6 of the layout are both
        // shown.
        assertEquals(2, rows.getChildCount());
        assertTrue(rows.getItem(5).isShown());
        assertTrue(rows.getItem(6).isShown());
    }

    @Test
    public void aNewWalletGivesItsNameAndIdOnTheSecondStep() throws Exception {
        // acct_new has a password but no identity in the stub, so the flow needs a second step.
        EpayRoutes.setPayPassword("acct_new", "135790"); // no identity yet; its password is set
        View root = typeCardNumber("acct_new", "6222021234567890");
        root.findViewById(R.id.btn_next).performClick();
        idleFor(800);
        OnlyAddCard2Fragment second = page(OnlyAddCard2Fragment.class);
        assertNotNull("second step shown", second);
        View form = second.getView();
        assertEquals("验证银行卡信息", ((TextView) form.findViewById(R.id.tv_addcard_top_guide)).getText().toString());
        InputLayout rows = form.findViewById(R.id.inputLayout);
        // Item 4 takes the name and item 2 the ID number, going by the values this test types.
        rows.getItem(4).getEditText().setText("李四");
        rows.getItem(2).getEditText().setText("110101199001011234");
        ((InputItemLayout) form.findViewById(R.id.input_phone)).getEditText().setText("13800002222");
        form.findViewById(R.id.btn_next).performClick();
        idleFor(800);
        OnlyAddCard3Fragment code = page(OnlyAddCard3Fragment.class);
        assertNotNull("code page shown", code);
        ((EditText) code.getView().findViewById(R.id.et_input_sms)).setText(EpayCardRoutes.lastSignCode("acct_new"));
        drive(null);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
        assertEquals(EpayCardRoutes.boundCards("acct_new").get(0), events.get(0).quickPayId);
    }

    @Test
    public void aWalletWithoutAPasswordSetsOneAfterBinding() throws Exception {
        // An identity is set but no pay password, so the flow moves on to the set-password page
        // after binding.
        EpayCardRoutes.setIdentity("acct_nopwd", "王五");
        com.netease.epay.sdk.base.core.BaseData.hasShortPwd = false; // learnt in the process by an earlier test's account
        View root = typeCardNumber("acct_nopwd", "6222021234567890");
        ((InputItemLayout) root.findViewById(R.id.input_phone)).getEditText().setText("13800003333");
        root.findViewById(R.id.btn_next).performClick();
        idleFor(800);
        ((EditText) page(OnlyAddCard3Fragment.class).getView().findViewById(R.id.et_input_sms))
                .setText(EpayCardRoutes.lastSignCode("acct_nopwd"));
        // The real sleeps here do not move Robolectric's paused main-looper clock. The 200 ms
        // delayed post needs the explicit clock advance below.
        idleFor(600);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // the card page routes on after 200 ms
        drive(SetPwdActivity.class);
        assertTrue("set password page shown", top instanceof SetPwdActivity);
        EditText pwd = top.findViewById(R.id.et_payshorty_pwd);
        // The same field is typed into twice, and the flow ends with this password stored. So the
        // first entry and its confirmation both come from this one field.
        pwd.setText("246810");
        pwd.setText("246810");
        drive(null);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
        assertTrue(EpayRoutes.hasPayPassword("acct_nopwd", "246810"));
    }

    @Test
    public void aSecondBankHasItsDefaultCardTypeChosen() {
        // Runs with no server: the layout is built and updated directly.
        BankCardChooseLayout choose = new BankCardChooseLayout(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        choose.update(bankWithDefaultDebit("工商银行"));
        SupportAddBank second = bankWithDefaultDebit("建设银行");
        choose.update(second);
        // After the second update, the selection is the second bank's own default (debit, index
        // 0), not a card kept from the first bank.
        assertSame(second.bankCardList.get(0), choose.getSelectedCard());
    }

    /**
     * Builds a bank with a debit card and then a credit card, in that order. Only debit is flagged
     * as the default, so it sits at index 0.
     */
    private static SupportAddBank bankWithDefaultDebit(String name) {
        SupportAddBank bank = new SupportAddBank();
        bank.bankName = name;
        bank.bankCardList = new ArrayList<>();
        for (String type : new String[]{"debit", "credit"}) {
            SupportBankCard card = new SupportBankCard();
            card.bankName = name;
            card.cardType = type;
            card.defaultSelect = "debit".equals(type);
            bank.bankCardList.add(card);
        }
        return bank;
    }
}
