/*
 * Routes every SDK page through a few host activities. launch builds an explicit intent to the
 * constant's host, tags it with the constant and starts it. The host then calls createPage, which
 * builds the matching IntentPage by reflection from that tag. onPageCreated names the page after
 * the constant, and onPageResumed only logs. The Page enum and both start overloads feed the same
 * launch path, so a page opened either way carries the same intent shape.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.widget.ViewUtils;

import java.lang.reflect.Constructor;

/**
 * Opens SDK pages. Each ActivityName names a host activity and the IntentPage class it shows;
 * the pairing follows the intent data each page parses, not the constant's name (e.g.
 * MobileLoginActivity shows MobileAccountLoginActivity). The constant's ordinal travels in the
 * intent, and its name is the intent's action. Constants of pages the SDK does not hold show no
 * page: the host closes at once.
 */
public class ActivityLauncher {
    /**
     * Hosts are given as class-name strings passed to setClassName, so a wrong name shows up only
     * when the activity is started.
     */
    private static final String LOGIN = "com.netease.mpay.login.activity.MpayLoginActivity";
    private static final String LOGIN_BAR = "com.netease.mpay.login.activity.MpayLoginActionBarActivity";
    private static final String PAY = "com.netease.mpay.pay.activity.MpayPayActivity";
    private static final String BAR = "com.netease.mpay.MpayActivity";
    /**
     * Joined to every page class in the constructor, so the constants give names relative to this
     * package.
     */
    private static final String P = "com.netease.mpay.";

    public enum ActivityName {
        // login
        LoginActivity(LOGIN, "login.activity.LoginActivityDelegate"),
        RoleBindLoginActivity(LOGIN, "login.activity.AccountLoginActivity"),
        BindActivity(LOGIN, "login.activity.AccountLoginActivity2"),
        /**
         * EnterMobileActivity is the constant that shows the page class named MobileLoginActivity,
         * so a search by constant name finds the wrong page.
         */
        EnterMobileActivity(LOGIN, "login.activity.MobileLoginActivity"),
        EnterMobile2Activity(LOGIN, "login.activity.Mobile2LoginActivity"),
        MobileLoginActivity(LOGIN, "login.activity.MobileAccountLoginActivity"),
        Mobile2LoginActivity(LOGIN, "login.activity.SmsCaptchaLoginActivity"),
        MobileRelatedLoginActivity(LOGIN, "login.activity.RelatedVerifyLoginActivity"),
        MobileSetPassActivity(LOGIN, "login.activity.LoginActivityHelper"),
        MobileVerifyActivity(LOGIN, "login.activity.SmsCaptchaActivityHelper"),
        WxQrCodeLoginActivity(LOGIN, "login.activity.WeixinQrCodeLoginActivity"),
        WeixinLoginActivity(LOGIN, "login.activity.WeixinCodeLoginActivity"),
        WeixinGetCredentialsActivity(LOGIN, "login.activity.WeixinAppLoginActivity"),
        QQLoginActivity(LOGIN, "login.activity.QQLoginActivity"),
        WeiboSSOLoginActivity(LOGIN, "login.activity.WeiboAuthActivity"),
        /**
         * The few constants hosted in LOGIN_BAR start in that other login host; the rest of the
         * login group starts in LOGIN.
         */
        WeiboLoginActivity(LOGIN_BAR, "login.activity.WeiboLoginActivity"),
        GoogleLoginActivity(LOGIN, "signin.GoogleLoginActivity"),
        FacebookLoginActivity(LOGIN, "signin.FacebookLoginActivity"),
        YiXinLoginActivity(LOGIN, "login.activity.YixinLoginActivity"),
        MoWangLoginActivity(LOGIN, "login.activity.MAuthLoginActivity"),
        UrsOAuthLoginActivity(LOGIN_BAR, "login.activity.NeteaseOauthLoginActivity"),
        AppleLoginActivity(LOGIN_BAR, "login.activity.AppleLoginActivity"),
        KKLoginActivity(LOGIN_BAR, "login.activity.KkLoginActivity"),
        DaShenLoginActivity(LOGIN, "login.activity.DaShenAuthActivity"),
        BattleNetLoginActivity(LOGIN, "login.activity.BattleNetInitActivity"),
        BattleNetGetCredentialsActivity(LOGIN, "login.activity.BattleNetAuthActivity"),
        DouYinLoginActivity(LOGIN, "login.activity.DouYinLogin2Activity"),
        DouYinGetCredentialsActivity(LOGIN, "login.activity.DouYinGetCredentials2Activity"),
        CBGLoginActivity(LOGIN, "partnerlogin.CbgLoginActivity"),
        DoulinkAuthActivity(LOGIN, "partnerlogin.DouyinLoginActivity"),
        DefaultLoginActivity(LOGIN, "login.activity.DefaultLoginActivity"),
        MobileDisabledActivity(LOGIN_BAR, "login.activity.MobileDisabledWebActivity"),
        SetRealnameActivity(LOGIN_BAR, "realname.activity.RealnameWebActivity"),
        AlipayVerifyActivity(LOGIN, "realname.activity.AlipayVerifyActivity"),
        QrCodeScannerActivity(LOGIN, "codescanner.ScanCodePayPresenter"),
        ScanCodeLoginActivity(LOGIN, "codescanner.ScanCodeLoginPresenter"),
        ScanCodePayActivity(LOGIN, "codescanner.ScanCodePayActivity"),
        // login pages the SDK does not hold
        UrsLoginActivity(LOGIN, "login.activity.UrsLoginActivity"),
        QrCodeLoginActivity(LOGIN, "login.activity.QrCodeLoginActivity"),
        /**
         * A null page class stays null in the constructor, and createPage returns null for it
         * before any reflection.
         */
        RegistrationActivity(LOGIN, null),
        AppealActivity(LOGIN, null),
        SelectPlatformActivity(LOGIN, null),
        SetRealnameNativeActivity(LOGIN, null),
        // user center
        UserCenterActivity(BAR, "usercenter.activity.UserCenterPresenter"),
        UserCenterRouteActivity(BAR, "usercenter.activity.UserCenterRouteActivity"),
        UserInfoActivity(BAR, "usercenter.activity.UserInfoActivity"),
        UserMessageCenter2Activity(BAR, "usercenter.activity.MessageListActivity"),
        UserMessageDetailActivity(BAR, "usercenter.activity.MessageDetailActivity"),
        PaymentManageActivity(BAR, "pay.activity.PaymentManageActivity"),
        /**
         * This page class sits directly under P, as do the common pages below.
         */
        WebLinksActivity(BAR, "OneStepPayHandler"),
        // common
        NetTestActivity(LOGIN, "NetTestPage"),
        ExitDialogActivity(LOGIN, null),
        PermissionActivity(LOGIN, "PermissionActivity"),
        ContentPermissionActivity(LOGIN, "GuestRecoverActivity"),
        // pay
        SelectPayChannelActivity(PAY, "pay.activity.CheckStandPresenter"),
        SelectPayChannel2Activity(PAY, "pay.activity.ChannelSelector2CheckstandPage"),
        SelectPayChannel3Activity(PAY, "pay.activity.ChannelSelector3CheckstandPage"),
        PayResultActivity(PAY, "pay.activity.PayResultActivity"),
        PayResult2Activity(PAY, "pay.activity.PayResultPresenter"),
        AlipayActivity(PAY, "pay.activity.AlipayActivity"),
        CloudPayActivity(PAY, "pay.activity.CloudPayActivity"),
        WechatPayActivity(PAY, "pay.activity.WechatPayActivity"),
        DouyinPayActivity(PAY, "pay.activity.DouyinPayActivity"),
        YunShanFuPayActivity(PAY, "pay.activity.YunShanFuPayActivity"),
        SimplePayActivity(PAY, "pay.activity.SimplePayActivity"),
        McardPayActivity(PAY, "pay.activity.McardPayActivity"),
        McardDepositActivity(PAY, "pay.activity.McardDepositActivity"),
        QrCodePayActivity(PAY, "pay.activity.QrCodePayActivity"),
        OrderPayActivity(PAY, "pay.activity.OrderPayActivity"),
        /**
         * EpayActivity and SimplePayActivity share one page class; they still differ in action and
         * tag, so onPageCreated names the page after whichever constant opened it.
         */
        EpayActivity(PAY, "pay.activity.SimplePayActivity"),
        EcardActivity(PAY, "pay.activity.EcardPayWebActivity"),
        SelectDepositAmountActivity(PAY, "pay.activity.DepositAmountDelegate"),
        SelectDepositChannelActivity(PAY, "pay.activity.DepositCheckstandPage"),
        EcardDepositActivity(PAY, "pay.activity.EcardDepositActivity"),
        PlatformPayActivity(PAY, "pay.activity.QrCodePayDelegate"),
        SignPayDispatchActivity(PAY, "pay.signpay.SignPayDispatchActivity"),
        SignPayDialogActivity(PAY, "pay.signpay.SignPayDialogActivity"),
        SignPayQrCodeActivity(PAY, "pay.signpay.SignPayActivity"),
        SignPayLoadResultActivity(PAY, "pay.signpay.SignOnlyFlow"),
        SignChannelSelectActivity(PAY, "pay.signpay.SignPayChannelActivity"),
        SignPayDispatchPayChannelActivity(PAY, "pay.signpay.SignPayFlow"),
        SignPayDispatchQrCodeActivity(PAY, "pay.signpay.SignQrCodeFlow");

        /**
         * hostClass is a full class name; pageClass is the full name with P already joined, or
         * null.
         */
        public final String hostClass;
        public final String pageClass;

        ActivityName(String hostClass, String pageClass) {
            this.hostClass = hostClass;
            this.pageClass = pageClass != null ? P + pageClass : null;
        }

        /** The page the host's intent names, or null when it names none the SDK holds. */
        public static IntentPage createPage(FragmentActivity activity) {
            // The constant is read back from the host's own intent, where launch stored it with
            // putActivityClass.
            ActivityName name = IntentData.getActivityClass(activity.getIntent());
            if (name == null || name.pageClass == null) {
                Logger2.log("createPage: no page for " + name);
                return null;
            }
            try {
                // The page class needs a public constructor that takes one FragmentActivity; a
                // missing class or constructor, a constructor that throws, or a class that is not
                // an IntentPage all end in the catch.
                Class<?> clazz = Class.forName(name.pageClass);
                Constructor<?> constructor = clazz.getConstructor(FragmentActivity.class);
                return (IntentPage) constructor.newInstance(activity);
            } catch (Exception e) {
                Logger2.logException(e);
                // The error is logged, and the caller gets null, just as it does for a constant
                // without a page.
                return null;
            }
        }

        public static void onPageCreated(IntentPage page) {
            ActivityName name = IntentData.getActivityClass(page.activity.getIntent());
            if (name != null) {
                // The name is the constant's own name, for example "SignPayQrCodeActivity" for the
                // page class SignPayActivity; an intent without the tag leaves the name unset.
                page.setPageName(name.name());
            }
        }

        public static void onPageResumed(IntentPage page, boolean needRefresh) {
            // Only logs; the refresh flag has no other effect here.
            Logger2.log("onPageResumed: " + page.getClass().getSimpleName() + " refresh " + needRefresh);
        }
    }

    /** Sign-and-pay steps, opened through start(). */
    public enum Page {
        /**
         * Each step wraps the ActivityName of the same name, so starting a Page opens exactly what
         * that constant would open.
         */
        SignPayLoadResultActivity(ActivityName.SignPayLoadResultActivity),
        SignChannelSelectActivity(ActivityName.SignChannelSelectActivity),
        SignPayDispatchPayChannelActivity(ActivityName.SignPayDispatchPayChannelActivity),
        SignPayDispatchQrCodeActivity(ActivityName.SignPayDispatchQrCodeActivity);

        public final ActivityName activityName;

        Page(ActivityName activityName) {
            this.activityName = activityName;
        }
    }

    /** How a page is opened: withAnimation fades the new page in. */
    public static class RouteCallback {
        /**
         * Read only by launch after the start call; a null callback means no fade.
         */
        public final boolean withAnimation;

        public RouteCallback(boolean withAnimation) {
            this.withAnimation = withAnimation;
        }
    }

    /**
     * Opens the page in its host activity; with a request code the caller gets the page's result
     * in onActivityResult.
     */
    public static void launch(Activity activity, ActivityName name, IntentData data, RouteCallback callback, Integer requestCode) {
        Intent intent = new Intent();
        // The intent is explicit: setClassName, with the activity as its context, targets the host
        // inside this app's own package.
        intent.setClassName(activity, name.hostClass);
        // The action makes intents for different pages of one host differ under
        // Intent.filterEquals, which ignores extras.
        intent.setAction(name.name());
        if (data != null) {
            intent.putExtras(data.toBundle());
        }
        // The tag is added after the data's extras; createPage and onPageCreated read it back on
        // the host side.
        IntentData.putActivityClass(intent, name);
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        if (callback != null && callback.withAnimation) {
            // The transition is set right after the start call because Android applies an
            // overridden pending transition to the start it follows.
            ViewUtils.overridePendingFadeTransition(activity);
        }
    }

    public static void start(Activity activity, ActivityName name, IntentData data, RouteCallback callback, Integer requestCode) {
        launch(activity, name, data, callback, requestCode);
    }

    /**
     * A Page opens through its wrapped ActivityName, so its host, action and tag are those of that
     * constant.
     */
    public static void start(Activity activity, Page page, IntentData data, RouteCallback callback, Integer requestCode) {
        launch(activity, page.activityName, data, callback, requestCode);
    }
}
