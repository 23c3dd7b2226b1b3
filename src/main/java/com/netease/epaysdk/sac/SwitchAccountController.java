/*
 * Runs the account-switching flows for a payment SDK, driven by a JSON parameter object and by the
 * shared bus data. The constructor reads the business type, main account id, SMS-login flag and
 * re-register salt, and copies the current account and order ids from the bus. start checks both
 * ids and then dispatches on businessType: 0 returns the paid history accounts for the main
 * account, 1 records a payment in the account map, 3 opens the account manager screen, and 4
 * decrypts a target account's token and re-registers with it. State shared across the SDK lives in
 * the static SacGloabData fields mainAccountId and mainCredential. Outcomes are reported through
 * deal, which closes the account manager screen, returns the event and purges expired map rows.
 */
package com.netease.epaysdk.sac;

import internal.BaseRequest;
import internal.DbHelper;
import internal.TokenCipher;
import internal.ReRegisterRequest;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SwitchAccount;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epaysdk.sac.db.AccountMapInfo;
import com.netease.epaysdk.sac.ui.AccountManagerActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchAccountController extends BaseController {
    /**
     * The whole parameter object is kept so start can read per-case keys later, such as
     * isPaySuccess, targetAccount and historyAccounts.
     */
    private JSONObject params;
    private int businessType;
    /**
     * Set only by openAccountManager, from the historyAccounts entry in params.
     */
    public List<SwitchAccount> historyAccounts;
    public boolean supportSmsLogin;
    public String accountId;
    public String displayAccountId;
    public String orderId;
    public String reRegisterSalt;

    public SwitchAccountController(JSONObject thisjObj, ControllerCallback callback) {
        super(thisjObj, callback);
        params = thisjObj;
        // A missing businessType defaults to 3, so bare parameters open the account manager.
        businessType = thisjObj.optInt("businessType", 3);
        // This is written to a static field, so it outlives this controller until case 1 resets it
        // to null.
        SacGloabData.mainAccountId = thisjObj.optString("mainAccountId");
        supportSmsLogin = thisjObj.optBoolean("isSupportSmsLogin", true);
        reRegisterSalt = thisjObj.optString("reRegisterSalt");
        // The current account and order ids come from the bus data, not from params.
        accountId = getBus().accountId;
        displayAccountId = getBus().displayAccountId;
        orderId = getBus().orderId;
    }

    @Override
    public void start(Context context) {
        super.start(context);
        // Both the main account id and the current account id are required; if either is empty the
        // flow ends with FC1603.
        if (TextUtils.isEmpty(SacGloabData.mainAccountId) || TextUtils.isEmpty(accountId)) {
            dealInvalidParams(context);
            return;
        }
        // When the logged-in account is the main account, its credentials are kept globally as the
        // main credential.
        if (accountId.equals(SacGloabData.mainAccountId)) {
            SacGloabData.mainCredential = getBus().userCredentials;
        }

        switch (businessType) {
            case 0:
                sendAccountMapInfo(context);
                break;
            case 1:
                // The account map is updated only after a successful payment, but the global
                // cleanup below runs in either case.
                if (params.optBoolean("isPaySuccess", false)) {
                    updateAccountMap(context);
                }
                //以下操作为退出前清理工作
                SacGloabData.mainAccountId = null;
                SacGloabData.mainCredential = null;
                break;
            case 3:
                openAccountManager(context);
                break;
            case 4:
                JSONObject targetAccount = params.optJSONObject("targetAccount");
                String loginId = targetAccount.optString("loginId");
                String loginToken = targetAccount.optString("loginToken");
                String loginKey = targetAccount.optString("loginKey");
                String tokenIv = targetAccount.optString("tokenIv");
                String rawToken = null;

                // The token is decrypted only when both the token and its IV are present;
                // otherwise rawToken stays null and is passed on as is.
                if (!TextUtils.isEmpty(loginToken) && !TextUtils.isEmpty(tokenIv)) {
                    rawToken = new TokenCipher(context).decrypt(loginToken, tokenIv);
                }
                UserCredentialsInternal userCredentials;
                // A loginId of "epay_cookie" marks a cookie login, where loginKey becomes the
                // cookie type and the decrypted token becomes the cookie. Any other loginId builds
                // token credentials.
                if (TextUtils.equals(loginId, "epay_cookie")) {
                    userCredentials = new UserCredentialsInternal(UserCredentialsInternal.LoginType.COOKIE);
                    userCredentials.cookieType = loginKey;
                    userCredentials.cookie = rawToken;
                } else {
                    userCredentials = new UserCredentialsInternal(UserCredentialsInternal.LoginType.TOKEN);
                    userCredentials.loginId = loginId;
                    userCredentials.loginToken = rawToken;
                    userCredentials.loginKey = loginKey;
                }
                // No result callback is passed, so a failure here is reported only through deal.
                reRegister(context, userCredentials, null);
                break;
            default:
                break;
        }
    }

    // 使用目标账号凭证重新注册，完成账号切换
    public void reRegister(Context context, UserCredentialsInternal userCredentials, final BaseRequest.ResultCallback resultCallback) {
        // Requires the salt read in the constructor and non-null credentials; otherwise the flow
        // ends with FC1603.
        if (TextUtils.isEmpty(reRegisterSalt) || userCredentials == null) {
            dealInvalidParams(context);
            return;
        }
        // The activity is kept only when the context is a FragmentActivity, so that deal can
        // finish it; otherwise it is null.
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        new ReRegisterRequest(context, userCredentials, reRegisterSalt).send(new BaseRequest.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The success result is cast to String and treated as the new orderId.
                onSwitchResult(activity, (String) result);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                // The caller's callback hears about the failure first, then the controller exits
                // through deal with the same code and message.
                if (resultCallback != null) {
                    resultCallback.onFailure(errCode, errMsg);
                }
                deal(new BaseEvent(errCode, errMsg, activity));
            }
        });
    }

    // 处理切换结果并返回 orderId
    public void onSwitchResult(FragmentActivity activity, String result){
        //orderId为空则说明切换失败
        boolean isSuccess = !TextUtils.isEmpty(result);
        // An empty or null result counts as failure and gives FC16a1; any non-empty string gives
        // 000000.
        String resultCode = isSuccess ? "000000" : "FC16a1";
        String resultMsg = isSuccess ? "切换账号成功" : "切换账号失败";
        // The toast appears only on success, and only when the host screen is the account manager.
        if(isSuccess && (activity instanceof AccountManagerActivity)) {
            ToastUtil.show(activity, resultMsg);
        }
        if (isSuccess) {
            if (BaseData.hostAppCookieMap == null) {
                BaseData.hostAppCookieMap = new HashMap<>();
            }
            //缓存当前登录的cookie
            UserCredentialsInternal userCredentials = BaseData.getBus().userCredentials;
            // With no credentials on the bus, the cookie type defaults to "NTES_SESS". The
            // containsKey check keeps the first value read for each cookie type, so later switches
            // do not overwrite it.
            String cookieType = userCredentials != null ? userCredentials.cookieType : "NTES_SESS";
            if (cookieType != null && !BaseData.hostAppCookieMap.containsKey(cookieType)) {
                String NTESSESS = CookieUtil.readNTESCookie(activity, cookieType);
                BaseData.hostAppCookieMap.put(cookieType, NTESSESS);
            }
        }
        BaseEvent event = new BaseEvent(resultCode, resultMsg, activity);

        // The result string goes under orderId for both success and failure.
        JSONObject resultJobj = new JSONObject();
        LogicUtil.jsonPut(resultJobj, "orderId", result);
        event.obj = resultJobj;
        deal(event);
    }

    // 打开账号管理页
    private void openAccountManager(Context context) {
        DbHelper.init(context);
        // The caller must put a List of SwitchAccount under this key; any other object type fails
        // this cast.
        historyAccounts = (List<SwitchAccount>) params.opt("historyAccounts");
        JumpUtil.go2Activity(context, AccountManagerActivity.class, null);
    }

    // 支付成功后更新账号映射表
    private void updateAccountMap(Context context) {
        // Each database path calls DbHelper.init before touching AccountMapInfo.
        DbHelper.init(context);
        boolean updateSuccess = false;
        // When the paying account is the main account, a map row for it is ensured; otherwise the
        // pay time of the main and sub account pair is updated.
        if (TextUtils.equals(SacGloabData.mainAccountId, accountId)) {
            updateSuccess = AccountMapInfo.ensureAccount(SacGloabData.mainAccountId);
        } else {
            updateSuccess = AccountMapInfo.updatePayTime(SacGloabData.mainAccountId, accountId);
        }
        // A failed update is reported as FC16a0.
        String resultCode = updateSuccess ? "000000" : "FC16a0";
        String resultMsg = updateSuccess ? "更新成功" : "更新失败";
        deal(new BaseEvent(resultCode, resultMsg));
    }

    // 返回主账号下的历史账号列表
    private void sendAccountMapInfo(Context context) {
        DbHelper.init(context);
        List<AccountMapInfo> accountMapInfoList = AccountMapInfo.queryPaidByMainAccountId(SacGloabData.mainAccountId);
        // When the query returns null, no event is sent from this path.
        if (accountMapInfoList != null) {
            BaseEvent result = new BaseEvent("000000", "success");
            JSONArray data = new JSONArray();
            // Each row becomes an object with the same key names (loginId, loginKey, loginToken,
            // tokenIv) that case 4 reads from targetAccount.
            for (AccountMapInfo accountMapInfo : accountMapInfoList) {
                JSONObject accountMapObj = new JSONObject();
                LogicUtil.jsonPut(accountMapObj, "mainAccountId", accountMapInfo.mainAccountId);
                LogicUtil.jsonPut(accountMapObj, "accountId", accountMapInfo.accountId);
                LogicUtil.jsonPut(accountMapObj, "loginId", accountMapInfo.loginId);
                LogicUtil.jsonPut(accountMapObj, "loginKey", accountMapInfo.loginKey);
                LogicUtil.jsonPut(accountMapObj, "loginToken", accountMapInfo.loginToken);
                LogicUtil.jsonPut(accountMapObj, "tokenIv", accountMapInfo.tokenIv);
                LogicUtil.jsonPut(accountMapObj, "loginTime", accountMapInfo.loginTime);
                data.put(accountMapObj);
            }
            result.obj = data;
            deal(result);
        }
    }

    @Override
    public void deal(BaseEvent result) {
        // The account manager screen is closed first if it is the event's activity and is still
        // open.
        if (result.activity instanceof AccountManagerActivity && !result.activity.isFinishing()) {
            result.activity.finish();
        }
        // Without a host callback the SDK exits with the event; otherwise the event is wrapped in
        // a ControllerResult and returned through the callback.
        if (callback == null) {
            exitSDK(result);
        } else {
            ControllerResult cr = new ControllerResult(result);
            exitByCallBack(cr);
        }
        // Expired map rows are purged after every result delivered through this method.
        AccountMapInfo.deleteExpired();
    }

    private void dealInvalidParams(Context context) {
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        deal(new BaseEvent("FC1603", "参数非法", activity));
    }
}
