/*
 * Lets the user pick one sign method from the list that arrived in the intent and hands it back to
 * the page that opened it. The picker reuses SignChannelPage with an empty signed-channel list, so
 * only the methods are shown. Choosing an available method finishes with a SignMethodResult, back
 * finishes with EmptyResult and close with LoginCancelResult. SignPayDispatchActivity, which opens
 * this page with request code 3, shows the chosen method, stays open on EmptyResult and cancels
 * the payment on LoginCancelResult.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PackageUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.SignMethodResult;
import com.netease.mpay.intent.SignMethodsData;
import com.netease.mpay.order.SignMethodsTask;
import com.netease.mpay.server.response.ItemListResp;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.view.sign.SignChannelPage;
import com.netease.mpay.widget.image.ImageLoader;

public class SignPayChannelActivity extends SignPayBaseActivity {

    private SignChannelPage signDialog;

    public SignPayChannelActivity(FragmentActivity activity) {
        super(activity);
    }

    private class ChannelSignMethodListener implements SignChannelPage.SignChannelCallback {

        @Override
        public void showMessage(String msg) {
            SignPayChannelActivity.this.toast(msg);
        }

        @Override
        public boolean hasSignedChannel() {
            return true;
        }

        @Override
        public void onUnsign(int channelId) {

        }

        @Override
        public void loadChannelIcon(ImageView imageView, String url, int idResPlaceHolder, int mSizeInWidth) {
            new ImageLoader(url, mSizeInWidth, mSizeInWidth).placeholder(idResPlaceHolder).load(activity, ((SignMethodsData) data).getGameId(), imageView);
        }

        @Override
        public void onSetPriority(int channelId) {

        }

        @Override
        public void onSelectChannel(final int channelId) {

            SignMethodsResp.SignMethod target = null;

            // A null response means no method can match, which falls into the server error toast
            // below.
            if (((SignMethodsData) data).signMethodsResp != null) {
                target = ((SignMethodsData) data).signMethodsResp.getMethodByCode(channelId);
            }

            if (target == null) {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__network_err_server));
            } else if (!TextUtils.isEmpty(target.packageName) && !PackageUtils.isPackageInstalled(activity, target.packageName)) {
                toast(PluginHelper.getFormattedText(activity, R.string.netease_mpay__need_install_app, target.title));
            } else {
                new SignMethodResult(target).finishActivity(activity);
            }
        }

        @Override
        public void onBack() {
            new EmptyResult().finishActivity(activity);
        }

        @Override
        public void onClose() {
            new LoginCancelResult().finishActivity(activity);
        }
    }

    @Override
    protected SignMethodsData parseIntent(Intent intent) {
        return createChannelIntentData(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (signDialog == null) {
            signDialog = new SignChannelPage(activity, new ChannelSignMethodListener());
            signDialog.show();
        }

        SignMethodsTask.SignData signData = new SignMethodsTask.SignData();
        // The channel list is set to an empty ItemListResp so the page has no signed channels to
        // list, only the methods from the intent.
        signData.channelList = new ItemListResp();
        signData.signMethods = ((SignMethodsData) data).signMethodsResp;
        signDialog.showSignInfo(signData);
    }

    /**
     * Kept as a separate protected method so a subclass can build its own SignMethodsData from the
     * intent.
     */
    protected SignMethodsData createChannelIntentData(Intent intent) {
        return new SignMethodsData(intent);
    }
}
