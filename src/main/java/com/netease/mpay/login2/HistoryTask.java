/*
 * Handles the message list of the logged-in account, kept under its user id in the daily reward
 * store. The local type only reads the stored list. Every other type calls MessageListRequest and
 * then replaces the stored list with the response. UPLOAD_STATE also sends the ids of the items
 * marked read.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.account.model.DailyItem;
import com.netease.mpay.account.model.DailyRewardRecord;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.MessageListRequest;

import java.util.ArrayList;

/**
 * The logged-in account's mailbox: read from the local copy, fetched from the service (and kept),
 * fetched ahead for the user center, or the read marks sent back to the service.
 */
public class HistoryTask extends AuthenticatedTask<ArrayList<DailyItem>> {

    public enum HistoryTaskType {
        FETCH_HISTORY_LOCAL,
        FETCH_HISTORY_REMOTE,
        PREFETCH_HISTORY,
        UPLOAD_STATE
    }

    private final HistoryTaskType type;

    public HistoryTask(Activity activity, String gameId, String gameKey, HistoryTaskType type, ResultCallback2<ArrayList<DailyItem>> callback) {
        super(activity, gameId, gameKey, callback);
        this.type = type;
        useSilentMode();
    }

    @Override
    protected ArrayList<DailyItem> fetchData(TaskContext ctx) throws ServerException {
        // The stored record is read first for every type. The local type returns from it, and the
        // other types update it in place.
        DailyRewardRecord record = ctx.store.getDailyRewardStore().getRecord(session.userId);
        if (type == HistoryTaskType.FETCH_HISTORY_LOCAL) {
            // No local copy: the caller asks the service instead.
            if (record == null || record.items == null || record.items.isEmpty()) {
                throw new ServerException.MessageException(null);
            }
            return record.items;
        }
        // This stays null unless the type is UPLOAD_STATE. FETCH_HISTORY_REMOTE and
        // PREFETCH_HISTORY therefore send the same request.
        String readIds = null;
        if (type == HistoryTaskType.UPLOAD_STATE) {
            ArrayList<String> ids = new ArrayList<String>();
            if (record != null && record.items != null) {
                for (DailyItem item : record.items) {
                    // A readState of 1 is what counts as read here. For example, items a, b and c
                    // with only a and c read give the ids "a,c".
                    if (item.readState == 1) {
                        ids.add(item.id);
                    }
                }
            }
            // When there is no record, or no read item, the id list is empty.
            readIds = TextUtils.join(",", ids);
        }
        DeviceInfo device = ctx.getDevice();
        // A failed call throws before anything below runs, so the stored list stays as it was.
        ArrayList<DailyItem> items = new ServerCall<ArrayList<DailyItem>>(activity, context, taskName).execute(
                new MessageListRequest(session.token, session.userId, device != null ? device.deviceId : null, readIds));
        // The first fetch for a user has no record yet, so a new one is made to hold the response.
        if (record == null) {
            record = new DailyRewardRecord();
        }
        // The response replaces the whole stored list, including any local read marks.
        record.setItems(items);
        ctx.store.getDailyRewardStore().saveRecord(session.userId, record);
        return items;
    }
}
