/*
 * Carries the data the login screen needs. Entrance configuration, channel lists, rule text and
 * SDK id are fixed at construction; saved account data, one-pass tokens and the mock flag are set
 * afterwards through chained setters that return this. Its query methods inspect the saved
 * accounts and entrance groups to decide which start page applies.
 */
package com.netease.mpay.view.login2;

import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.ZoneInfo;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.view.login3.OnePassLoginView;

import java.util.ArrayList;

public class LoginParams {
    /**
     * verifyParams starts null. showlevel and uicuststyle are stored as loginType and
     * loginSubType.
     */
    public LoginParams(EntranceConfig.EntranceBuilder accountInfo, ArrayList<ZoneInfo> channelTypes, ArrayList<ZoneInfo> channelTypesAll, ArrayList<EntranceConfig> channelList,String token, boolean hasPassword,String privacyRuleText, int sdkId, int showlevel, int uicuststyle) {
        this.accountInfo = accountInfo;
        this.channelTypes = channelTypes;
        this.channelTypesAll = channelTypesAll;
        this.token = token;
        this.hasPassword = hasPassword;
        this.privacyRuleText = privacyRuleText;
        this.sdkId = sdkId;
        this.verifyParams = null;
        this.channelList = channelList;
        this.loginType = showlevel;
        this.loginSubType = uicuststyle;
    }

    /**
     * A linear scan that returns the first entry of that type, or null when none match.
     * channelList must not be null.
     */
    public EntranceConfig findChannel( int applicationType ){
        for( EntranceConfig item : channelList ){
            if( item.type == applicationType){
                return item;
            }
        }
        return null;
    }

    public LoginParams setLoginInfo(LoginAccount authInfo, AccountList2 channelInfo){
        this.authInfo = authInfo;
        this.channelInfo = channelInfo;
        return this;
    }

    /**
     * Replaces any earlier tokens. A non-null verifyParams steers page selection toward the
     * one-pass pages.
     */
    public LoginParams setSdkParams(String message, String cmToken, String telToken) {
        verifyParams = new OnePassLoginView.AccountInfo2(message, cmToken, telToken, sdkId);
        return this;
    }

    public LoginParams setMocked(boolean mocked) {
        this.mocked = mocked;
        return this;
    }

    /**
     * True when there are no saved accounts, or exactly one saved type-30 account while the first
     * entrance group holds exactly one type-30 entry. For example, one type-30 account with two
     * entries in the first group falls through and returns false.
     */
    public boolean isOnlyOneUserLogin() {
        if (channelInfo != null && channelInfo.accounts != null && channelInfo.accounts.size() == 1) {
            if (authInfo != null && authInfo.loginType == 30) {
                ArrayList<EntranceConfig> configs = accountInfo == null ? null : accountInfo.getFirstGroup();
                if (configs != null && configs.size() == 1) {
                    return configs.get(0).type == 30;
                }
            }
        }
        return channelInfo == null || channelInfo.accounts == null || channelInfo.accounts.size() < 1;
    }

    public boolean isSingleWebChannel() {
        // True only for exactly one non-null saved account with login type 17.
        return channelInfo != null && channelInfo.accounts != null && channelInfo.accounts.size() == 1 && channelInfo.accounts.get(0) != null && channelInfo.accounts.get(0).loginType == 17;
    }

    public boolean hasNoChannelsForLogin() {
        // Cloud mode counts as having channels even when there are no entrance groups.
        if (LoginContext.getInstance().isDouYinCloud()) {
            return false;
        }
        return hasNoChannels();
    }

    public boolean hasNoChannels() {
        return accountInfo == null || accountInfo.groups == null || accountInfo.groups.size() == 0;
    }

    boolean mocked = false;
    final EntranceConfig.EntranceBuilder accountInfo;
    final ArrayList<ZoneInfo> channelTypes;
    final ArrayList<ZoneInfo> channelTypesAll;
    final ArrayList<EntranceConfig> channelList;
    final String token;
    final boolean hasPassword;
    final String privacyRuleText;
    final int sdkId;
    AccountList2 channelInfo;
    LoginAccount authInfo;
    final int loginType;
    final int loginSubType;
    OnePassLoginView.AccountInfo2 verifyParams;
}
