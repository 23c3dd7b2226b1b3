/*
 * Shows the set-realname web page for the stored account and reports how it ended through the
 * intent's realnameCallback. onCreateContent loads the account for the user type and opens an
 * EcardPayRequest of type SET_REALNAME, or reports 999 and finishes when no usable account is
 * stored. The web callbacks onRealnameVerify and onVerify both go through finishVerify, and
 * closeWindow turns the resulting flags into a code.
 */
package com.netease.mpay.realname.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.SetRealnameData;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.widget.webview.BaseWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameWebActivity extends BaseWebActivity {
    private LoginAccount realnameState;
    private PayConfigLoader realnameHelper;
    private boolean verifyDone;

    public RealnameWebActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Sets verifyDone only on success, but sets realnameSet on any call, saving the account only
     * when that flag was still false.
     */
    private void finishVerify(boolean success) {
        if (success) {
            verifyDone = true;
        }
        if (!realnameState.realnameSet) {
            realnameState.realnameSet = true;
            realnameHelper.getAccountStore().saveAccount(realnameState, ((SetRealnameData) data).getUserType(), realnameState.extFlagTwo);
        }
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);

        super.setTitle(PluginHelper.getText(activity, R.string.netease_mpay__set_realname));
        verifyDone = false;
        realnameHelper = new PayConfigLoader(activity, ((SetRealnameData) data).getGameId());
        realnameState = realnameHelper.getAccountStore().getAccount(((SetRealnameData) data).getUserType());
        if (realnameState == null || TextUtils.isEmpty(realnameState.account)) {
            if (((SetRealnameData) data).realnameCallback != null) {
                ((SetRealnameData) data).realnameCallback.onFinish(999);
            }
            activity.finish();
            return;
        }

        loadRequest(new EcardPayRequest(activity, ((SetRealnameData) data).getGameId(), ((SetRealnameData) data).getUserType(), EcardPayRequest.EcardPayType.SET_REALNAME));
    }

    protected SetRealnameData createIntentData(Intent intent) {
        return new SetRealnameData(intent);
    }

    @Override
    public void closeWindow() {
        super.closeWindow();
        if (((SetRealnameData)data).realnameCallback != null) {
            // Codes in order of priority: 999 with no account, 2 after a successful verify, 1
            // while realnameSet is false, otherwise 0. For example, onRealnameVerify with
            // {"updated":false} sets realnameSet but not verifyDone, so closing reports 0.
            int code;
            if (realnameState == null) {
                code = 999;
            } else if (verifyDone) {
                code = 2;
            } else if (!realnameState.realnameSet) {
                code = 1;
            } else {
                code = 0;
            }
            ((SetRealnameData)data).realnameCallback.onFinish(code);
        }
    }

    @Override
    public void onRealnameVerify(String params) {
        // Unparseable params or a missing updated key leave result false, yet finishVerify still
        // marks the account as realname-set.
        boolean result = false;
        try {
            JSONObject json = new JSONObject(params);
            result = json.optBoolean("updated", false);
        } catch (JSONException e) {
            Logger2.log(e);
        } catch (Exception e) {
            Logger2.log(e);
        }
        finishVerify(result);
    }

    @Override
    public void onVerify(String params) {
        // The verify callback counts as success and closes the window at once, so the callback
        // receives code 2.
        finishVerify(true);
        closeWindow();
    }

    @Override
    protected WebConfig createWebConfig() {
        return new WebConfig(((SetRealnameData) data).getCommonData());
    }
}
