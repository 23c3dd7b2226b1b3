/*
 * Handles accounts of login type 6. mapOptions writes the external uid, platform id and display
 * name from ExternalAccountParams into extras, beside the login_by_sms flag from the base class,
 * and the static getters read them back. Each getter gives null unless the account is type 6 with
 * non-null extras.
 */
package com.netease.mpay.account.model;

import com.netease.mpay.server.response.LoginResp;

import java.util.HashMap;

public class ExternalAccountInfo extends AccountInfoMapper {

    public static String getExternalUid(LoginAccount account){
        if(matchesLoginType(account,6)){
            return account.extras.get("external_uid");
        }
        return null;
    }

    public static String getPlatformId(LoginAccount account){
        if(matchesLoginType(account,6)){
            return account.extras.get("platform_id");
        }
        return null;
    }

    public static String getDisplayName(LoginAccount account){
        if(matchesLoginType(account,6)){
            return account.extras.get("display_name");
        }
        return null;
    }

    /**
     * Carries the three external values from the caller to mapOptions; loginType and the SMS flag
     * come from LoginOptions.
     */
    public static class ExternalAccountParams extends LoginOptions {

        private String externalUid;

        private String platformId;

        private String displayName;

        public ExternalAccountParams(LoginResp loginResp,String externalUid,String platformId,String displayName){
            super(loginResp);
            this.externalUid = externalUid;
            this.platformId = platformId;
            this.displayName = displayName;
        }
    }

    @Override
    protected HashMap<String, String> mapOptions(LoginOptions options){
        HashMap<String,String> result = super.mapOptions(options);
        // Plain LoginOptions get only the base keys. Null values are stored as null entries, since
        // HashMap accepts them.
        if(options instanceof ExternalAccountParams){
            ExternalAccountParams parms = (ExternalAccountParams) options;
            result.put("external_uid",parms.externalUid);
            result.put("platform_id",parms.platformId);
            result.put("display_name",parms.displayName);
        }
        return result;

    }
}
