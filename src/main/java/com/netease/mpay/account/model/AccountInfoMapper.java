/*
 * Turns login inputs into the string map kept as a LoginAccount's extras, and reads login facts
 * back out of that map. MapperFactory picks a mapper by login type (1, 6, 7 or 14, else this base
 * class) and then calls the matching mapOptions, mapRecord or mapResponse on it. Subclasses add
 * their own keys on top of the base ones. The static readers expect extras to have been filled
 * this way, under keys such as login_by_sms and related_display_mobile.
 */
package com.netease.mpay.account.model;

import android.text.TextUtils;

import com.netease.mpay.login.account.ExLoginInfo;
import com.netease.mpay.server.response.LoginResp;

import java.util.HashMap;

public class AccountInfoMapper {

    /**
     * A null account, null extras or a different type all give false, so callers may read extras
     * afterwards without a null check.
     */
    protected static boolean matchesLoginType(LoginAccount account, int type){
        if(account == null || account.extras == null || type != account.loginType)
            return false;

        return true;
    }

    /**
     * Only the exact string "1" counts, and a missing key gives false. The account and its extras
     * must not be null.
     */
    public static boolean isLoginBySms(LoginAccount account){
        return TextUtils.equals(account.extras.get("login_by_sms"), "1");
    }

    /** The account has a bound mobile number (shown masked). */
    public static boolean hasMobile(LoginAccount account) {
        return !TextUtils.isEmpty(account.maskedMobile);
    }

    /**
     * Example: an SMS-flagged account whose extras hold a masked number returns that number; any
     * other account, or an empty value, gives "".
     */
    public static String getRelatedDisplayMobile(LoginAccount account) {
        if (isLoginBySms(account)) {
            String mobile = account.extras.get("related_display_mobile");
            if (!TextUtils.isEmpty(mobile)) {
                return mobile;
            }
        }
        return "";
    }

    protected HashMap<String,String> mapOptions(LoginOptions options){
        HashMap<String,String> result = new HashMap<>();
        if(options != null){
            // Stored as "1" or "0", the form isLoginBySms compares against.
            result.put("login_by_sms",options.loginBySms?"1":"0");
        }
        return result;
    }

    protected HashMap<String,String> mapRecord(ExLoginInfo info){
        HashMap<String,String> result = new HashMap<>();
        result.put("login_by_sms",info.loginBySms?"1":"0");
        return result;
    }

    protected HashMap<String,String> mapResponse(LoginResp rsp){
        HashMap<String,String> result = new HashMap<>();
        // An empty masked number is left out, so getRelatedDisplayMobile then falls back to "".
        if(!TextUtils.isEmpty(rsp.maskRelatedMobile))
            result.put("related_display_mobile",rsp.maskRelatedMobile);

        return result;
    }

    protected static class MapperFactory {

        private AccountInfoMapper createMapper(int loginType){
            // Types 7 and 14 share one mapper; unknown types get the base mapper, which writes
            // only login_by_sms from options.
            switch(loginType){
                case 1:
                    return new PrimaryLoginHelper();
                case 6:
                    return new ExternalAccountInfo();
                case 7:
                case 14:
                    return new MobileRecord();
                default:
                    return new AccountInfoMapper();
            }
        }

        protected HashMap<String,String> mapOptions(LoginOptions options){
            if(options != null){
                return createMapper(options.loginType).mapOptions(options);
            }else{
                return new HashMap<>();
            }
        }

        protected HashMap<String,String> mapRecord(ExLoginInfo info){
            // info must not be null, since its type picks the mapper.
            return createMapper(info.type).mapRecord(info);
        }

        protected HashMap<String,String> mapResponse(LoginResp rsp){
            return createMapper(rsp.loginType).mapResponse(rsp);
        }
    }

    public static  class LoginOptions{
        int loginType;
        boolean loginBySms;

        public LoginOptions(LoginResp loginResp){
            loginType = loginResp.loginType;
            // Starts false; setLoginBySms returns this so the call can be chained onto the
            // constructor.
            loginBySms = false;

        }

        public LoginOptions setLoginBySms(boolean value){
            this.loginBySms = value;
            return this;
        }
    }
}
