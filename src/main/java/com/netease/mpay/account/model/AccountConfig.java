/*
 * A plain holder of the game's settings with public fields, filled partly by updateFrom from the
 * service's answer and read by login, pay and web-view code. The list fields start empty rather
 * than null, so callers can iterate them before any answer arrives. updateFrom copies only a fixed
 * subset, and every other field keeps whatever value it held before. The fields are not
 * synchronized, so whatever writes them and whatever reads them have to agree on ordering
 * themselves.
 */
package com.netease.mpay.account.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's login and pay settings as the service gives them at init (GameInitTask keeps them in
 * the settings store): game name and links, which login ways and pages to show, anti-addiction
 * state, caching and upload intervals, and the pay page style.
 */
public class AccountConfig {
    /** When these settings must be fetched again (ms since epoch). */
    public long expireTime;
    /** The service's update time of these settings; account extras are stamped with it. */
    public long lastUpdate;
    /** Accounts of this game keep extras (AccountExtra) that take the update time. */
    public boolean hasExtra;
    public String configVersion;
    public String sdkId;

    // game
    public String gameName;
    public String forumUrl;
    public String agreementUrl;
    /** Whether the login pages show the age-rating icon. */
    public boolean ageCode;
    /** The age rating whose bundled icon shows while the image loads. */
    public String ageText;
    /** The age-rating image URL. */
    public String extraInfo;

    // login
    public List<Integer> loginTypes = new ArrayList<Integer>();
    public String loginTypeConfig;
    public int loginPageStyle;
    public int loginPageOption;
    public int autoEntranceMode;
    public int checkType;
    public boolean scanCodeMode;
    public List<String> loginRequiredScenes = new ArrayList<String>();
    public boolean customSwitchAccount;
    public boolean autoLogout;
    public boolean logoutByCallback;
    public boolean notifyOnLogout;
    public boolean mobileReloginRequired;
    public boolean restoreEnabled;
    public boolean historyEnabled;
    /** Related (mobile-linked) login and its guide are offered to this game's accounts. */
    public boolean relatedLoginEnabled;
    public boolean relatedLoginGuideEnabled;
    /** The client's quick-login switch; when off, AccountStatusChecker decides. */
    public boolean quickLoginEnabled;
    public boolean exLoginGuestEnabled;
    public boolean exLoginAccountEnabled;
    public int exLoginMaxCount;
    public String accountKey;
    public String accountListKey;
    public String accountScope;
    public int accountListLimit;
    public int snsapiTimeout;
    public long snsapiUploadInterval;
    public int mumuPlatform;
    /**
     * Holds AccountStatusChecker status codes; updateFrom is the only shown code that adds to it.
     */
    public ArrayList<Integer> statusList = new ArrayList<Integer>();

    // tickets and sessions
    public TicketList ticketList;
    public boolean ticketCacheEnabled;
    public int retryCount;
    public long ttlSeconds;
    public long refreshInterval;
    public boolean roleUploadEnabled;
    public ArrayList<String> reportEventsEnabled = new ArrayList<String>();
    public boolean needAppInit;
    public String appInitConfig;

    // anti-addiction
    public boolean aasRollback;
    public int aasStatus;
    public int aasType;
    public boolean aasCode;
    public boolean aasDetail;

    // pay
    public boolean thirdPayEnabled;
    public boolean multiPayChannelEnabled;
    public int payChannelStyle;
    public int confirmPayExitLimit;

    // login
    /** An expired saved login goes back through a full mobile login. */
    public boolean forceMobileLogin;

    /** Takes the settings the service answered. */
    public void updateFrom(com.netease.mpay.server.response.AccountSettingsResp resp) {
        // Each call overwrites these fields outright, so a null string in the answer clears the
        // value held before rather than keeping it.
        expireTime = resp.expireTime;
        lastUpdate = resp.expireTimestamp;
        configVersion = resp.configVersion;
        agreementUrl = resp.agreementUrl;
        retryCount = resp.retryCount;
        // Any non-null extraJson turns this on, whatever its content; a null one turns it off
        // again.
        hasExtra = resp.extraJson != null;
        multiPayChannelEnabled = resp.multiPayChannelEnabled;
        payChannelStyle = resp.payChannelStyle;
        roleUploadEnabled = resp.roleUploadEnabled;
        needAppInit = resp.needAppInit;
        appInitConfig = resp.appInitConfig;
        forceMobileLogin = resp.forceMobileLogin;
        // QR login is only ever added to statusList here; an answer with it off leaves an earlier
        // entry in place.
        if (resp.qrLoginEnabled) {
            statusList.add(com.netease.mpay.widget.AccountStatusChecker.STATUS_QRCODE);
        }
    }

    // web pages
    /** URLs starting with one of these are opened outside the web view. */
    public ArrayList<String> jumpUrlPrefixes = new ArrayList<String>();
    /** Hosts whose pages may call the web view's JS bridge. */
    public ArrayList<String> urlWhiteList = new ArrayList<String>();
}
