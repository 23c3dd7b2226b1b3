/*
 * Sends a real-name update request for the given name, ID number, phone, bizId and extra. It
 * attaches a verify ticket from setToken and a face token from setCode; both setters have to run
 * before the task starts, or the request carries null. When the result code is 1430 and the
 * callback is an IntListCallback, handleResult delivers the data array as a list of integers. All
 * other results go through the base handling.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.realname.RealnameUpdateRequest;
import com.netease.mpay.server.response.RealnameResponse;

public class QueryCodesTask extends AsyncTask2<RealnameResponse> {
    private String token;
    private String code;

    private String name;
    private String idNumber;
    private String phone;
    private String bizId;
    private String extra;

    /**
     * Lets a caller receive the code list from result 1430 in addition to the normal success and
     * error calls.
     */
    public interface IntListCallback extends ResultCallback2<RealnameResponse> {
        void onIntList(String message, List<Integer> list);
    }

    public QueryCodesTask(Activity activity, String appId, String appKey, String name, String idNumber, String phone, String bizId, String extra, IntListCallback callback) {
        super(activity, appId, appKey, callback);
        this.name = name;
        this.idNumber = idNumber;
        this.phone = phone;
        this.bizId = bizId;
        this.extra = extra;
        super.setup();
    }

    public QueryCodesTask setToken(String token) {
        this.token = token;
        return this;
    }

    protected RealnameResponse doRequest(TaskContext context) throws ServerException {
        // The three trailing constructor arguments are passed as null; only the ticket and the
        // face token are set, through the chained setters.
        return new ApiClient<RealnameResponse>(activity, appId, appKey)
                .send(new RealnameUpdateRequest(context.getSession().token, name, idNumber, phone, bizId, extra, null, null, null)
                        .setVerifyTicket(token)
                        .setFaceToken(code));
    }

    @Override
    protected void handleResult(TaskResult netResult, ResultCallback2 callback) {
        // error 1430 carries a list of codes in its data
        if (callback instanceof IntListCallback && netResult.code == 1430) {
            // A callback that is not an IntListCallback gets code 1430 through the base handling
            // like any other result. A null data value yields an empty list.
            ArrayList<Integer> codes = parseIntList((JSONArray) netResult.data);
            ((IntListCallback) callback).onIntList(netResult.message, codes);
        } else {
            super.handleResult(netResult, callback);
        }
    }

    private static ArrayList<Integer> parseIntList(JSONArray jsonArray) {
        ArrayList<Integer> ints = new ArrayList<Integer>();
        if (jsonArray == null) {
            return ints;
        }
        // Each element is read as a string and parsed, so ["12","x","7"] yields [12, 7]; entries
        // that fail to parse are dropped without an error.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String code = jsonArray.getString(i);
                ints.add(Integer.valueOf(code));
            } catch (Exception e) {
                // ignored
            }
        }
        return ints;
    }

    public QueryCodesTask setCode(String code) {
        this.code = code;
        return this;
    }

    @Override
    protected RealnameResponse doInBackground(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
