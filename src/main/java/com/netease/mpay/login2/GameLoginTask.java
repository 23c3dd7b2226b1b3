/*
 * Performs the game-side login for a stored account using the code from a QrScannerResponse. In
 * the background it loads the account by id and sends a GameLoginRequest. The request carries the
 * code, the guest and device ids, the extra JSON, the account's access token and an encoded login
 * key; the account is then flagged and saved. The base task is given a null callback, so results
 * reach a LoginCallback through dispatchResult, together with the session token and the account
 * read during the request. withScene and setExtraParams must be called before the task runs,
 * because fetchLogin reads those fields when it builds the request.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.GameLoginRequest;
import com.netease.mpay.server.response.GameLoginResp;
import com.netease.mpay.server.response.QrScannerResponse;
import com.netease.mpay.widget.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GameLoginTask extends AsyncTask2<GameLoginResp> {
    public interface LoginCallback {
        void onSuccess(String tokenId, LoginAccount account, GameLoginResp resp);

        void onError(ResultCallback2.ErrorCode code, String message);
    }

    /**
     * tokenId and accountInfo are filled in by fetchLogin and read later by the success adapter in
     * dispatchResult.
     */
    private String tokenId;
    private String accountId;
    private QrScannerResponse loginInfo;

    private LoginAccount accountInfo;
    // 扩展json
    private String extraJson;
    private LoginCallback listener;

    private String extraParams;

    /**
     * Passed unchanged into the GameLoginRequest.
     */
    private boolean forceLogin;

    private String scene;

    public GameLoginTask(Activity activity, String sessionKey, String gameId, String accountId, QrScannerResponse loginInfo, String extJson, boolean forceLogin, LoginCallback callback) {
        // The base task gets no callback. dispatchResult routes every result to listener instead.
        super(activity, sessionKey, gameId, null);
        this.accountId = accountId;
        this.loginInfo = loginInfo;
        this.listener = callback;
        this.extraJson = extJson;
        this.forceLogin = forceLogin;
        super.useSilentMode();
    }

    /**
     * Builds the login key as the Base64 text of "gameId_channel_deviceId", returned as bytes. The
     * channel defaults to "netease" and changes only when extraJson has a login_channel entry. A
     * missing stored device, or a blank device id, leaves the last part empty. For example, game
     * "g1" with no extra JSON and device "d9" encodes "g1_netease_d9".
     */
    private byte[] encodeLoginKey() {
        String login_channel = "netease";
        if(!TextUtils.isEmpty(extraJson)){
            try {
                JSONObject jsonObject = new JSONObject(extraJson);
                if(jsonObject.has("login_channel")) {
                    login_channel = jsonObject.optString("login_channel", "netease");
                }
            } catch (JSONException e) {
                Logger2.log(e);
            }
        }
        PayConfigLoader loader = new PayConfigLoader(activity, gameId);
        DeviceInfo info = loader.getDeviceStore().getDevice();
        String device_id = "";
        if(null != info && !TextUtils.isEmpty(info.deviceId)){
            device_id = info.deviceId;
        }
        String rawKey = String.format("%s_%s_%s", gameId, login_channel, device_id);
        byte[] keyByte = null;
        try {
            keyByte = Base64Util.encode(rawKey.getBytes()).getBytes();
        } catch (Exception e) {
            Logger2.log(e);
        }
        // If encoding throws, an empty array is returned instead of null, so setLoginKey always
        // receives an array.
        return (null==keyByte)?new byte[0]:keyByte;
    }

    /**
     * Builder-style setter that returns this. It only has an effect if called before the task
     * runs.
     */
    public GameLoginTask withScene(String scene) {
        this.scene = scene;
        return this;
    }

    public GameLoginTask setExtraParams(String extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    protected GameLoginResp fetchLogin(TaskContext taskContext) throws ServerException {
        // The account is read and placed on the task context before validation, so the context
        // holds the lookup result even when it is null and the method throws.
        accountInfo = taskContext.store.getAccountStore().getAccount(accountId);
        tokenId = taskContext.getSession().token;
        taskContext.setAccount(accountInfo);

        // A missing account, or one with an empty account name, aborts with a login-expired
        // message before any request is sent.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.account)) {
            throw new ServerException.Builder().withMessage(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }

        DeviceInfo deviceInfo = taskContext.store.getDeviceStore().getDevice();

        GameLoginResp resp =
            new ServerCall<GameLoginResp>(activity, gameId, loginType).execute(
                new GameLoginRequest(loginInfo.code,
                    taskContext.getGuest().deviceId,
                    accountInfo.account,
                    deviceInfo.udid,
                    extraJson,
                    accountInfo.extAccessToken,
                    forceLogin).setExtraParams(extraParams).setLoginKey(encodeLoginKey()).setScene(scene)
            );

        // Both flags are set and the account is saved only after the server call returns without
        // throwing; a ServerException skips the save.
        accountInfo.extFlagTwo = true;
        accountInfo.extFlagOne = true;

        taskContext.store.getAccountStore().saveAccount(accountInfo, loginType, true);
        return resp;
    }

    @Override
    protected void dispatchResult(TaskResult<GameLoginResp> handler, final ResultCallback2<GameLoginResp> callback) {
        // A RefreshUserInfoTask is started on every dispatch, on success and on error alike,
        // before the result is delivered.
        new RefreshUserInfoTask(activity, gameId, loginType).execute();

        // The callback parameter is not used. It is replaced by an adapter that forwards to
        // listener and, on success, adds the tokenId and accountInfo captured in fetchLogin.
        super.dispatchResult(handler, new ResultCallback2<GameLoginResp>() {
            @Override
            public void onError(ErrorCode errorCode, String errorMessage) {
                if(null != listener){
                    listener.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(GameLoginResp gameLoginResp) {
                if(null != listener){
                    listener.onSuccess(tokenId, accountInfo, gameLoginResp);
                }
            }
        });
    }

    @Override
    protected GameLoginResp runInBackground(TaskContext taskContext) throws ServerException {
        return fetchLogin(taskContext);
    }
}
