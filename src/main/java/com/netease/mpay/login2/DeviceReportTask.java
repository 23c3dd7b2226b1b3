/*
 * Sends a device report to the server in the background and returns the token response it gets.
 * doInBackground delegates to reportDevice, which gathers device facts and the guest's ids from
 * the task context and makes one blocking API call; any ServerException passes straight up to the
 * base task.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.UrsPreauthTokenRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.Base64Util;

public class DeviceReportTask extends AsyncTask2<TokenResp> {


    public DeviceReportTask(Activity activity, String gameId,  ResultCallback2<TokenResp> callback) {
        super(activity,gameId, null, callback);
    }

    protected TokenResp reportDevice(TaskContext state) throws ServerException {
        ApiClient<TokenResp> client = new ApiClient<TokenResp>(activity, gameId, appKey);
        String packageName = activity.getPackageName();
        String brand = Base64Util.getDeviceName((Context) activity);
        String sdk = String.valueOf(Build.VERSION.SDK_INT);
        String resolution = Base64Util.getResolution(activity);
        String deviceModel = Build.MODEL;
        // The request combines the guest deviceId and uniqueId, the stored udid, and the package
        // name, device name, SDK level, screen resolution and model read above.
        UrsPreauthTokenRequest request = new UrsPreauthTokenRequest(gameId, state.getGuestInfo().deviceId, state.owner.getConfigStore().getUdid(activity),packageName, brand, sdk, resolution, deviceModel, state.getGuestInfo().uniqueId);

        return client.call(request);
    }

    @Override
    protected TokenResp doInBackground(TaskContext state) throws ServerException {
        return reportDevice(state);
    }
}
