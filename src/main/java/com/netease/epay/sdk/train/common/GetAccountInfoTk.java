/*
 * Task for the account-info call, to be run through Train with an IReceiver of AccountInfoDto.
 */
package com.netease.epay.sdk.train.common;

import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.train.Task;

import org.json.JSONObject;

/**
 * Loads the account's info (its bound mobile) from get_account_info.htm.
 */
public class GetAccountInfoTk extends Task<AccountInfoDto> {

    @Override
    public String url() {
        return "get_account_info.htm";
    }

    @Override
    public JSONObject params() {
        // The body is only what JsonBuilder builds by itself, with no fields added.
        return new JsonBuilder().build();
    }

    @Override
    public Class<AccountInfoDto> responseClass() {
        return AccountInfoDto.class;
    }
}
