/*
 * Manages the user's signed payment channels: it loads the signed channels and available sign
 * methods through SignMethodsTask, shows them in a SignChannelPage, and lets the user sign a new
 * method, cancel a signed channel or set one as preferred. The loaded SignData in signResult is
 * the shared state: unbind and priority callbacks edit it and redraw the page, and on exit its
 * channel list decides the reported outcome. Signing by URL opens the returned address with
 * ViewUtils.openViewUrl and keeps a SignPayLauncher so the result page opens in onResume; signing
 * by QR code opens the QR page at once. Every exit goes through finishWithState, which sets the
 * activity result, finishes and calls the optional signPayCallback.
 */
package com.netease.mpay.pay.signpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PackageUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.SignPayChannelData;
import com.netease.mpay.intent.SignResult;
import com.netease.mpay.login2.QrCodeLoadTask;
import com.netease.mpay.login2.ReportTask2;
import com.netease.mpay.login2.UnbindTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.order.SignMethodsTask;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.AccountCredential;
import com.netease.mpay.server.response.ItemListResp;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.view.sign.SignChannelPage;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.image.ImageLoader;

public class SignPayDialogActivity extends SignPayBaseActivity {

    private SignChannelPage signDialog;
    /**
     * Null until SignMethodsTask succeeds with a non-null result; finishWithCurrentState reports
     * UNKNOWN while it is null.
     */
    private SignMethodsTask.SignData signResult;
    /**
     * Set after a sign URL opens, then consumed and cleared in onResume.
     */
    private SignPayLauncher payLauncher;

    public SignPayDialogActivity(FragmentActivity activity) {
        super(activity);
    }

    private class SignMethodListener implements SignChannelPage.SignChannelCallback {

        @Override
        public void showMessage(String msg) {
            SignPayDialogActivity.this.toast(msg);
        }

        @Override
        public boolean hasSignedChannel() {
            return false;
        }

        @Override
        public void loadChannelIcon(ImageView imageView, String url, int idResPlaceHolder, int mSizeInWidth) {
            new ImageLoader(url, mSizeInWidth, mSizeInWidth).placeholder(idResPlaceHolder).load(activity, ((SignPayChannelData) data).getGameId(), imageView);
        }

        @Override
        public void onSelectChannel(final int channelId) {

            SignMethodsResp.SignMethod target = null;

            // No lookup is possible before the methods have loaded, so a tap at that point ends in
            // the server error toast.
            if (signResult != null) {
                if (signResult.signMethods != null) {
                    target = signResult.signMethods.getMethodByCode(channelId);
                }
            }

            if (target == null) {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__network_err_server));
            } else if (!TextUtils.isEmpty(target.packageName) && !PackageUtils.isPackageInstalled(activity, target.packageName)) {
                toast(PluginHelper.getFormattedText(activity, R.string.netease_mpay__need_install_app, target.title));
            } else if (LoginTypeHelper.ResponseType.URL == target.responseType) {
                final SignMethodsResp.SignMethod finalTarget = target;
                // For URL methods the server call returns a credential whose id is used as the
                // address to open; the session id stays null because this page has no order.
                new QrCodeLoadTask(activity, ((SignPayChannelData) data).getGameId(), ((SignPayChannelData) data).getUserType(), target.code, new ResultCallback2<AccountCredential>() {
                    @Override
                    public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                        toast(message);
                    }

                    @Override
                    public void onSuccess(AccountCredential result) {
                        // The result page is only queued when the id is non-empty and the URL
                        // actually opened; otherwise the user sees the sign service error and
                        // nothing is queued.
                        if (!TextUtils.isEmpty(result.getId()) && ViewUtils.openViewUrl(activity, result.getId())) {
                            payLauncher = new SignPayLauncher().withMethod(finalTarget);
                        } else {
                            toast(PluginHelper.getText(activity, R.string.netease_mpay__sign_service_error));
                        }
                    }
                }).execute();
            } else if (LoginTypeHelper.ResponseType.QR_CODE == target.responseType) {
                // QR methods go straight to the QR page with no session id; its result comes back
                // through onActivityResult.
                launchQrCode(target, null);
            } else {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__network_err_server));
            }
        }

        @Override
        public void onBack() {
            finishWithCurrentState();
        }

        @Override
        public void onUnsign(final int channelId) {

            ItemListResp.Item item = null;

            if (signResult != null) {
                if (signResult.channelList != null) {
                    item = signResult.channelList.findItem(channelId);
                }
            }

            // Only channels present in the loaded list can be unsigned; an unknown id does
            // nothing.
            if (item != null) {

                getDialog().showAlertDialog(
                        PluginHelper.getFormattedText(activity, R.string.netease_mpay__sign_terminate_confirm, item.name),
                        PluginHelper.getText(activity, R.string.netease_mpay__ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new UnbindTask2(activity, ((SignPayChannelData) data).getGameId(), ((SignPayChannelData) data).getUserType(), channelId, new ResultCallback2<Void>() {
                                    @Override
                                    public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                                        toast(message);
                                    }

                                    @Override
                                    public void onSuccess(Void result) {
                                        // After the server unbinds, the channel is removed from
                                        // the local copy and the page redrawn rather than
                                        // reloaded; this also changes what finishWithCurrentState
                                        // reports, e.g. removing the last channel turns SUCCESS
                                        // into FAILURE.
                                        if (signResult != null) {
                                            signResult.removeChannelById(channelId);
                                            if (signDialog != null) {
                                                signDialog.showSignInfo(signResult);
                                            }
                                        }
                                    }
                                }).execute();
                            }
                        }, PluginHelper.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, true);
            }

        }

        @Override
        public void onSetPriority(final int channelId) {
            new ReportTask2(activity, ((SignPayChannelData) data).getGameId(), ((SignPayChannelData) data).getUserType(), channelId, new ResultCallback2<Void>() {
                @Override
                public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                    toast(message);
                }

                @Override
                public void onSuccess(Void result) {

                    if (signResult != null) {
                        // Priority is changed locally only after the server accepts the report,
                        // then the page is redrawn from signResult.
                        signResult.selectChannelById(channelId);
                        if (signDialog != null) {
                            signDialog.showSignInfo(signResult);
                        }
                    }
                }
            }).execute();
        }

        @Override
        public void onClose() {
            finishWithCurrentState();
        }
    }

    protected SignPayChannelData createSignIntentData(Intent intent) {
        return new SignPayChannelData(intent);
    }

    @Override
    public boolean isBackEnabled() {
        // Back always finishes with the state derived from the loaded channels and returns true.
        finishWithCurrentState();
        return true;
    }

    @Override
    protected SignPayChannelData parseIntent(Intent intent) {
        return createSignIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, ActivityResult result) {

        // An EmptyResult changes nothing and keeps this page open.
        if (result instanceof EmptyResult) {
            return;
        }
        // Only an explicit SUCCESS from the QR or result page is reported as success; any other
        // result falls back to the state of the loaded channels.
        if (result instanceof SignResult && SignResult.SignResultCode.SUCCESS == ((SignResult) result).signResult) {
            finishWithState(SignResult.SignResultCode.SUCCESS);
        } else {
            finishWithCurrentState();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        loadSignInfo();
    }

    private void loadSignInfo() {

        // The null check makes a retry through the failure dialog reuse the page already on screen
        // instead of showing a second one.
        if (signDialog == null) {
            signDialog = new SignChannelPage(activity, new SignMethodListener());
            signDialog.show();
        }

        new SignMethodsTask(activity, ((SignPayChannelData) data).getGameId(), ((SignPayChannelData) data).getUserType(), new ResultCallback2<SignMethodsTask.SignData>() {
            @Override
            public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                // Load failures offer retry, which reruns this method, or cancel, which exits with
                // the current state.
                getDialog().showAlertDialog(message,
                        PluginHelper.getText(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadSignInfo();
                            }
                        },
                        PluginHelper.getText(activity, R.string.netease_mpay__cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithCurrentState();
                            }
                        }, false);
            }

            @Override
            public void onSuccess(SignMethodsTask.SignData result) {

                // A null result is ignored and signResult stays as it was.
                if (signDialog != null && result != null) {
                    signResult = result;
                    signDialog.showSignInfo(result);
                }
            }
        }).execute();
    }

    @Override
    public void onResume() {
        // Resuming after the sign URL opens the result page once; clearing the field stops a later
        // resume from opening it again.
        if (payLauncher != null) {
            payLauncher.launch();
            payLauncher = null;
        }
    }

    private void finishWithState(SignResult.SignResultCode code) {
        if (ViewUtils.isActivityDestroyed(activity)) {
            return;
        }

        // A null code becomes SIGN_UNKNOWN; otherwise the enum's own code is used for both the
        // activity result and the callback.
        int codeValue = code != null ? code.toCode() : SignPayChannelCallback.SIGN_UNKNOWN;

        activity.setResult(codeValue);
        activity.finish();

        // The callback runs after finish, and is skipped entirely when the check above found the
        // activity destroyed.
        if (((SignPayChannelData) data).signPayCallback != null) {
            ((SignPayChannelData) data).signPayCallback.onFinish(codeValue);
        }
    }

    private void finishWithCurrentState() {

        SignResult.SignResultCode code = null;

        if (signResult == null) {
            code = SignResult.SignResultCode.UNKNOWN;
        } else {

            // Outcome rule: no data loaded gives UNKNOWN, at least one signed channel gives
            // SUCCESS, a loaded but empty or missing list gives FAILURE; e.g. two channels left
            // after unsigning one still yields SUCCESS.
            if (signResult.channelList != null && signResult.channelList.items != null && signResult.channelList.items.size() > 0) {
                code = SignResult.SignResultCode.SUCCESS;
            } else {
                code = SignResult.SignResultCode.FAILURE;
            }
        }

        finishWithState(code);
    }
}
