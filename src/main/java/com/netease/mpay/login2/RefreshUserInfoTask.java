/*
 * Background task that re-syncs the stored device info with the server when needed and then lets
 * OnePassLoginMgr run handleSnsapiMobile; it returns no value. The constructor turns on the
 * loading display.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.DeviceExtras;
import com.netease.mpay.server.response.TimestampResp;

public class RefreshUserInfoTask extends AsyncTask2<Void> {
    public RefreshUserInfoTask(Activity activity, String gameId,String appKey) {
        super(activity, gameId,appKey, null);
        super.setupLoading();
    }

    protected Void refreshUserInfo(TaskContext state) throws ServerException {
        DeviceInfo device = state.getDeviceInfo();
        // A sync runs when the device info reports expired or when its lastSyncTime is lower than
        // the configured refreshInterval; otherwise no request is made.
        if (device.isExpired() || device.lastSyncTime < state.owner.getConfigStore().getConfig().refreshInterval) {
            ApiClient<TimestampResp> client = new ApiClient<TimestampResp>(activity, gameId, appKey);
            DeviceExtras req = new DeviceExtras(device.deviceId, device, state.owner.getConfigStore().getUdid(activity));
            TimestampResp resp = client.call(req);
            // The server's timestamp becomes lastSyncTime and is saved, so it feeds the check
            // above next time.
            device.lastSyncTime = resp.timestamp;
            state.owner.getDeviceStore().saveDeviceInfo(device);
        }

        OnePassLoginMgr.getInstance().handleSnsapiMobile();
        return null;
    }

    @Override
    protected Void doInBackground(TaskContext state) throws ServerException {
        return refreshUserInfo(state);
    }
}
