package com.netease.epay.sdk.pay.biz;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * Asks whether the payer may switch pay account; the answer is kept in PayData. A refused query
 * answers null (no switch).
 */
public abstract class QuerySwitchAccountPermit {

    protected abstract void result(SwitchAccountPermit switchAccountPermit);

    public void query(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            result(null);
            return;
        }
        HttpClient.startRequest("query_switch_account_permit.htm", new JsonBuilder().build(), false,
                (FragmentActivity) activity, new NetCallback<SwitchAccountPermit>() {
                    @Override
                    public void success(FragmentActivity act, SwitchAccountPermit permit) {
                        PayData.switchAccountPermit = permit;
                        result(permit);
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        result(null);
                        return true;
                    }
                });
    }
}
