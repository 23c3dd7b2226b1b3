/*
 * Loads the data for a signing screen: the device's available sign methods and the user's contract
 * channel list. querySignMethods fetches both, one after the other, and returns them together in a
 * SignData. The caller can then edit the channel list in place, either removing one channel or
 * leaving just one visible. Both requests use the device id from the task context and the session
 * token, and the second also sends the user id.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.AuthenticatedTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.contract.ContractInfo;
import com.netease.mpay.server.contract.QuerySignMethods;
import com.netease.mpay.server.response.ItemListResp;
import com.netease.mpay.server.response.SignMethodsResp;

import java.util.Iterator;

public class SignMethodsTask extends AuthenticatedTask<SignMethodsTask.SignData> {

    public SignMethodsTask(Activity activity, String host, String deviceId, ResultCallback2 callback) {
        super(activity, host, deviceId, callback);
        super.lowerPriority();
    }

    protected SignData querySignMethods(final TaskContext taskContext) throws ServerException {

        // If the first request throws, the second is never made; a null result from either is
        // stored as it is.
        final SignData data = new SignData();
        data.signMethods = new ServerCall<SignMethodsResp>(activity, context, taskName).execute(new QuerySignMethods(taskContext.getDevice().deviceId, session.token));

        data.channelList = new ServerCall<ItemListResp>(activity, context, taskName).execute(new ContractInfo(taskContext.getDevice().deviceId, session.userId, session.token));

        return data;
    }

    @Override
    protected SignData fetchData(TaskContext taskContext) throws ServerException {
        return querySignMethods(taskContext);
    }

    /**
     * Holder passed to the callback; its public fields may be null when a request returned
     * nothing.
     */
    public static class SignData {

        public SignMethodsResp signMethods;

        public ItemListResp channelList;

        /**
         * Removes at most the first item with the given id and skips null entries; it does nothing
         * when the list or its items are null.
         */
        public void removeChannelById(int itemId) {
            if (channelList != null && channelList.items != null) {
                Iterator<ItemListResp.Item> it = channelList.items.iterator();
                while (it.hasNext()) {
                    ItemListResp.Item item = it.next();
                    if (item == null) {
                        continue;
                    }

                    if (item.itemId == itemId) {
                        // Returning right after the removal means a later item with the same id
                        // stays in the list.
                        it.remove();
                        return;
                    }
                }
            }
        }

        public void selectChannelById(int itemId) {

            if (channelList != null && channelList.items != null) {
                for (ItemListResp.Item item : channelList.items) {
                    if (item == null) {
                        continue;
                    }
                    // Each non-null item is visible only if its id matches. With ids 3, 5 and 7
                    // and itemId 5, only the middle item stays visible, and an id that is not
                    // present hides them all.
                    item.visible = itemId == item.itemId;
                }
            }

        }
    }

}
