/*
 * Routes a user-center entry, identified by a key, to a web page and reports each outcome through
 * the caller's ucCallback. onCreate rejects a missing game id, an empty key, a missing callback or
 * an unsupported key (code 5), then requires a stored account with both flags set (code 2). With
 * noCheckServerList it opens the page directly. Otherwise it fetches user info, and onSuccess
 * opens the page only if the key is among the returned options (code 3, or code 1 if the fetch
 * fails). When the web page returns, the key "urs_realname" leads to a real-name status report,
 * and any other key closes the route with onClose.
 */
package com.netease.mpay.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.IntentPage;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.OptionsData;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.UcEntryData;
import com.netease.mpay.intent.WebLinkData;
import com.netease.mpay.login2.BalanceQueryTask;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.UserInfoTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.ConfigResp;
import com.netease.mpay.server.response.UserInfoResp;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the callback for the UserInfoTask started in onCreate, so onSuccess and
 * onFailure below receive that task's result.
 */
public class UserCenterRouteActivity extends IntentPage<UcEntryData> implements ResultCallback2<ConfigResp> {

    // entries that are rejected by this route
    private static final List<String> UNSUPPORTED_PAGES = new ArrayList<String>() {
        {
            // Matched with List.contains, so only an exact, case-sensitive key is rejected.
            add("deposit");
            add("guest_bind");
            add("mail");
            add("feedback");
            add("logout");
        }
    };

    public UserCenterRouteActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Both are set in onCreate before any page opens; openLink reads appConfig.forumUrl, and
     * checkRealnameStatus reads userInfo.
     */
    private LoginAccount userInfo;
    private AccountConfig appConfig;

    // finish and report the error code to the caller's callback
    private void finishWithError(int errCode) {
        // The activity is finished before the callback runs; a null ucCallback just skips the
        // report.
        activity.finish();
        if (data.ucCallback != null) {
            data.ucCallback.onFailure(errCode);
        }
    }

    private void openLink(String linkKey) {
        // "forum" opens the configured forum URL with request code 10; any other key is passed on
        // as an outgoing key with request code 7.
        if ("forum".equals(linkKey)) {
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity,
                    new WebLinkData(data.getCommonData(), EcardPayRequest.EcardPayType.LINK_URL).setUrl(appConfig.forumUrl), null, 10);
        } else {
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity,
                    new WebLinkData(data.getCommonData(), EcardPayRequest.EcardPayType.OUTGOING).setOutgoing(linkKey), null, 7);
        }
    }

    private void handleResult() {
        // TextUtils.equals is null-safe, so a null key falls into the close branch.
        if (TextUtils.equals(data.key, "urs_realname")) {
            checkRealnameStatus();
        } else {
            activity.finish();
            if (data.ucCallback != null) {
                data.ucCallback.onClose();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);

        // 7 and 10 are the request codes used by openLink
        if (requestCode == 7 || requestCode == 10) {
            handleResult();
        } else {
            // A result for any request code other than 7 or 10 is reported as error 1000.
            finishWithError(1000);
        }
    }

    private void checkRealnameStatus() {
        // Without a stored account there is no status to report, so error 1000 is returned.
        if (userInfo == null) {
            finishWithError(1000);
            return;
        }

        if (!userInfo.isRealnameVerified()) {
            // If isChecking is set, null status is reported at once and the check is handed to
            // AASProxy; otherwise a background balance query fetches the status and reports nulls
            // on failure.
            if (data.isChecking) {
                activity.finish();
                data.ucCallback.onRealnameStatus(null, null);
                AASProxy.getInstance().checkRealnameStatus(userInfo.userId, LoginTypeHelper.toLoginType(userInfo.platform), null);
            } else {
                //realname status isn't checked, do forcedly
                new BalanceQueryTask(activity, data.getGameId(), data.getUserType(), BalanceQueryTask.BalanceMode.REALNAME_STATUS_IN_BACKGROUND, new BalanceQueryTask.BalanceCallback() {
                    @Override
                    public void onFailure(ResultCallback2.ErrorCode errCode, String errMsg) {
                        activity.finish();
                        data.ucCallback.onRealnameStatus(null, null);
                    }

                    @Override
                    public void onSuccess(UserInfoResp userInfoResp) {
                        activity.finish();

                        data.ucCallback.onRealnameStatus(userInfoResp.realnameSet, userInfoResp.realnameVerifyStatus);
                        // Null fields fall back as follows: adult to false, realnameSet to true,
                        // verify status to 0; the empty string, the two false flags and -1 are
                        // passed as they are.
                        AASProxy.getInstance()
                                .updateRealnameStatus(userInfo.userId, LoginTypeHelper.toLoginType(userInfo.platform),
                                        "", false, false,
                                        userInfoResp.adult == null ? false : userInfoResp.adult,
                                        userInfoResp.realnameSet == null ? true : userInfoResp.realnameSet,
                                        -1,
                                        userInfoResp.realnameVerifyStatus == null ? 0 : userInfoResp.realnameVerifyStatus);
                    }
                }).inBackground().execute();
            }
        } else {
            // Already verified accounts report their stored values without any network request.
            activity.finish();
            data.ucCallback.onRealnameStatus(userInfo.realnameSet, userInfo.realnameVerifyStatus);
        }
    }

    @Override
    public void onFailure(ErrorCode errCode, String errMsg) {
        // Any user-info fetch failure is reported as code 1, whatever its error code.
        finishWithError(1);
    }

    @Override
    public void onSuccess(ConfigResp configResp) {
        OptionsData.OptionItem foundItem = null;
        // Linear search for the first option whose key equals the requested key; only options the
        // server returned are allowed.
        for (OptionsData.OptionItem item : configResp.options.items) {
            if (TextUtils.equals(data.key, item.key)) {
                foundItem = item;
                break;
            }
        }

        if (foundItem == null) {
            finishWithError(3);
            return;
        }

        // foundItem.key equals data.key here, so this opens the same page as the noCheckServerList
        // path.
        openLink(foundItem.key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any account lookup, so a bad request never touches stored data.
        if (data.getGameId() == null || TextUtils.isEmpty(data.key)
                || data.ucCallback == null || UNSUPPORTED_PAGES.contains(data.key)) {
            finishWithError(5);
            return;
        }

        PayConfigLoader loader = new PayConfigLoader(activity, data.getGameId());
        userInfo = loader.getAccountStore().getAccount(data.getUserType());
        // Both account flags must be true; an account missing either one is treated like no
        // account at all (code 2).
        if (userInfo == null || !userInfo.extFlagOne || !userInfo.extFlagTwo) {
            finishWithError(2);
            return;
        }
        appConfig = loader.getConfigStore().getConfig();
        if (data.noCheckServerList) {
            openLink(data.key);
        } else {
            // The progress indicator covers the fetch, and the result arrives on this object's
            // onSuccess or onFailure.
            new UserInfoTask(activity, data.getGameId(), data.getUserType(), this).withProgress().execute();
        }
    }

    protected UcEntryData createIntentData(Intent intent) {
        return new UcEntryData(intent);
    }

    @Override
    protected UcEntryData parseIntent(Intent intent) {
        return createIntentData(intent);
    }
}
