/*
 * Reports status changes for mailbox messages. The user, device, token and cursors go as plain
 * parameters. Each MessageOperation is packed as an {id, type} object into a JSON array, sent as
 * one string under operations.
 */
package com.netease.mpay.server.mailbox.request;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.model.MessageOperation;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMessagesStatusRequest extends MailboxRequest {

    String deviceId, userId;
    String token, cursors;
    ArrayList<MessageOperation> operations;

    public UpdateMessagesStatusRequest(String userId, String deviceId, String token, String cursors, ArrayList<MessageOperation> operations) {
        super(1, "/update_messages_status");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.cursors = cursors;
        this.operations = operations;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("cursors", cursors));

        JSONArray opList = new JSONArray();
        // A null or empty list still sends the operations parameter, as "[]".
        if (null != operations && 0 < operations.size()) {
            for (MessageOperation op : operations) {
                JSONObject operation = new JSONObject();
                try {
                    operation.put("id", op.id);
                    operation.put("type", op.type);
                } catch (JSONException exp) {
                    Logger2.printException(exp);
                }
                opList.put(operation);
            }
        }
        // Example: two operations go out as the text [{"id":…,"type":…},{"id":…,"type":…}].
        params.add(new StringParam("operations", opList.toString()));
        return params;
    }
}
