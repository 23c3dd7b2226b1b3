/*
 * Runs the precheck that starts a protected-phone change. It posts businessType modifyProtectPhone
 * to query_biz_precheck_list.htm and, on success, opens ChangePhoneActivity with the returned
 * check list. Retcode 090070 shows a customer-service dialog on the entrance activity. Other
 * unhandled failures are also passed to the activity's deal when the entrance page is transparent.
 * A missing or invalid precheck result reports FC1904 through deal.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.model.QueryBizPrecheck;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class BindPhonePresenter extends AbsPresenter<ChangePhoneEntranceActivity> {

    public BindPhonePresenter(ChangePhoneEntranceActivity activity) {
        super(activity);
    }

    @Override
    JSONObject extractParam(String... params) {
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "businessType", "modifyProtectPhone");
        return jsonObject;
    }

    @Override
    boolean validateParam(String... params) {
        // No input is read, so any arguments are accepted, including the empty string the entrance
        // activity passes.
        return true;
    }

    @Override
    public void startOperation(String... params) {
        httpRequest("query_biz_precheck_list.htm", extractParam(params), new NetCallback<QueryBizPrecheck>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse rsp) {
                super.onUnhandledFail(activity, rsp);
                // transparentPage is true when the entrance page was opened without cbgCustom and
                // set no layout of its own, so the failure is forwarded to deal; the custom page
                // only gets the default handling.
                if(BindPhonePresenter.this.activity.transparentPage()) {
                    BindPhonePresenter.this.activity.deal(new BaseEvent(rsp.retcode, rsp.retdesc));
                }
            }

            @Override
            @SuppressWarnings("rawtypes")
            public boolean parseFailureBySelf(NewBaseResponse rsp) {
                if (rsp != null && TextUtils.equals("090070", rsp.retcode)) {
                    BindPhonePresenter.this.activity.showCustomerServiceDialog(rsp.retcode, rsp.retdesc);
                    // Returning true marks 090070 as handled, so the default failure handling is
                    // skipped for it.
                    return true;
                }
                return super.parseFailureBySelf(rsp);
            }

            @Override
            public void success(FragmentActivity activity, QueryBizPrecheck queryBizPrecheck) {
                onPreCheckSuccess(queryBizPrecheck);
            }
        });
    }

    private void onPreCheckSuccess(QueryBizPrecheck queryBizPrecheck){
        // A null result or one failing validate() is treated as bad data:
        // ExceptionUtil.uploadSentry is called with EP0029_P and FC1904 ends the flow through
        // deal.
        if (queryBizPrecheck != null && queryBizPrecheck.validate()) {
            ChangePhoneActivity.start(activity, queryBizPrecheck.preCheckList);
        } else {
            ExceptionUtil.uploadSentry("EP0029_P");
            activity.deal(new BaseEvent("FC1904", "参数非法"));
        }
    }
}
