/*
 * Uploads a game role's info for a user and reports the outcome, plus a user-facing message, to a
 * RoleUploadListener. uploadRole validates the map, reports the role to RoleTracker, then either
 * skips, reuses an earlier upload or calls the server, setting the message field on the way;
 * deliverResult later hands that message to the listener with the result or error. The task shows
 * loading and is retryable.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.RoleTracker;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.UploadRoleInfoRequest;
import com.netease.mpay.server.response.MapResp;

import java.util.HashMap;
import java.util.Map;

public class RoleInfoUploadTask extends AsyncTask2<MapResp> {
    private HashMap<String, String> roleInfo;
    private LoginAccount user;
    /**
     * Starts as the warning text and is replaced only on the two success paths that reach the role
     * store, so errors and the disabled case report the warning.
     */
    private String message;
    private RoleUploadListener listener;

    public interface RoleUploadListener {
        void onError(ResultCallback2.ErrorCode errorCode, String errorMessage, String message);
        void onSuccess(MapResp result, String message);
    }

    public RoleInfoUploadTask(Activity activity, String gameId, String appKey, LoginAccount user, Map<String, String> roleInfo, RoleUploadListener listener) {
        super(activity, gameId, appKey, null);
        // The map is copied into a new HashMap, so later changes by the caller don't alter what is
        // uploaded; a null map stays null and is rejected in uploadRole.
        this.roleInfo = roleInfo == null ? null : new HashMap<String, String>(roleInfo);
        this.listener = listener;
        this.user = user;
        this.message = PluginHelper.getText(activity, R.string.netease_mpay__warnning);
        super.setupLoading();
        super.setRetryable();
    }

    protected MapResp uploadRole(TaskContext state) throws ServerException {
        if (roleInfo == null) {
            throw new ServerException.ParamError().withMessage(PluginHelper.getText(activity, R.string.netease_mpay__role_info_empty));
        }

        if (TextUtils.isEmpty(roleInfo.get("role_id"))) {
            throw new ServerException.ParamError().withMessage(PluginHelper.getText(activity, R.string.netease_mpay__role_id_empty));
        }

        // The role is reported to RoleTracker before the enabled check, so this happens even when
        // upload is off.
        RoleTracker.report(roleInfo.get("role_id"), roleInfo.get("host_id"));

        if (!state.owner.getConfigStore().getConfig().roleUploadEnabled) {
            return null;
        }

        // If the role store already has this exact role info for the user, the map itself is
        // returned as the result with no server call.
        if (state.owner.getRoleStore().isRoleUploaded(user.userId, roleInfo)) {
            message = PluginHelper.getText(activity, R.string.netease_mpay__role_upload) + user.mobile;
            return new MapResp(roleInfo);
        }

        try {
            ApiClient<MapResp> client = new ApiClient<MapResp>(activity, gameId, appKey);
            UploadRoleInfoRequest request = new UploadRoleInfoRequest(user.userId, state.getDeviceInfo().deviceId, state.getDeviceInfo().key, user.account, roleInfo);
            MapResp result = client.call(request);
            state.owner.getRoleStore().markRoleUploaded(user.userId, roleInfo);
            message = PluginHelper.getText(activity, R.string.netease_mpay__role_uploaded) +  user.mobile;
            return result;
        } catch (ServerException e) {
            // Server errors are rethrown with code -1, keeping only the error message.
            throw new ServerException(-1, e.getErrorMessage());
        }
    }

    @Override
    protected void deliverResult(TaskResult result, ResultCallback2 callback) {
        // The callback passed in is ignored; results go to the listener along with the current
        // message.
        super.deliverResult(result, new ResultCallback2<MapResp>() {

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
                if(listener != null){
                    listener.onError(errorCode, errorMessage, message);
                }
            }

            @Override
            public void onSuccess(MapResp result) {
                if(listener != null){
                    listener.onSuccess(result, message);
                }
            }
        });
    }

    @Override
    protected MapResp doInBackground(TaskContext state) throws ServerException {
        return uploadRole(state);
    }
}
