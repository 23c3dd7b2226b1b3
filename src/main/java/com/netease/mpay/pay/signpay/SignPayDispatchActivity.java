/*
 * Drives payment of an existing order with a signed or not yet signed channel. SignPayTask,
 * started from onCreate, reports either an unsigned state with available sign methods, a signed
 * channel to pay with, or a failure; the first two open a single SignPayPage whose QrSignListener
 * holds the methods and the order init. From there the user can sign a method by URL or QR code,
 * switch method through the channel selection page, or confirm a signed channel, which binds the
 * order or sends it to the order's first pay channel. Results of the pages it opens arrive in
 * onActivityResult, and every exit goes through finishWithPaymentResult, which sets the activity
 * result and calls the optional paymentCallback.
 */
package com.netease.mpay.pay.signpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PackageUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PaymentCallbackData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.SignMethodResult;
import com.netease.mpay.login2.QrCodeLoadTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.BindTask;
import com.netease.mpay.order.SignPayTask;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.AccountCredential;
import com.netease.mpay.server.response.ItemListResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.view.sign.SignPayPage;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.image.ImageLoader;

public class SignPayDispatchActivity extends SignPayBaseActivity {

    private SignPayPage payDialog;
    /**
     * Set after a sign URL opens and launched once from onResume, carrying the order id as session
     * id.
     */
    private SignPayLauncher payLauncher;

    public SignPayDispatchActivity(FragmentActivity activity) {
        super(activity);
    }

    private class QrSignListener implements SignPayPage.SignPayCallback {

        /**
         * Null when the page was opened for a signed channel, in which case no method list is
         * passed in.
         */
        private SignMethodsResp signMethods;
        private OrderInit order;

        QrSignListener(SignMethodsResp signMethods, OrderInit order) {
            this.signMethods = signMethods;
            this.order = order;
        }

        @Override
        public void showMessage(String msg) {
            SignPayDispatchActivity.this.toast(msg);
        }

        /**
         * Binds the signed channel to the order; whether this succeeds or the user cancels the
         * retry dialog, the result page is opened with the order id as session id and no sign
         * method.
         */
        private void retrySubmit() {
            new BindTask(activity, ((PaymentCallbackData) data).getGameId(), ((PaymentCallbackData) data).getUserType(), ((PaymentCallbackData) data).orderId, new ResultCallback2<Void>() {
                @Override
                public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                    getDialog().showAlertDialog(message, PluginHelper.getText(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reruns the same bind call, showing a new dialog on each
                            // failure until it succeeds or is cancelled.
                            retrySubmit();
                        }
                    }, PluginHelper.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new SignPayLauncher().withSessionId(((PaymentCallbackData) data).orderId).launch();
                        }
                    }, false);
                }

                @Override
                public void onSuccess(Void result) {
                    new SignPayLauncher().withSessionId(((PaymentCallbackData) data).orderId).launch();
                }
            }).execute();
        }

        @Override
        public void onClose() {
            onBack();
        }

        @Override
        public void onBack() {
            finishWithPaymentResult(4, PaymentResult.USER_CANCEL);
        }

        @Override
        public void onSwitchMethod() {
            // Opens the selection page with request code 3; a chosen method comes back through
            // onActivityResult and replaces the one shown.
            launchChannelSelect(signMethods);
        }

        @Override
        public void loadMethodIcon(ImageView imageView, String url, int idResPlaceHolder, int mSizeInWidth) {
            new ImageLoader(url, mSizeInWidth, mSizeInWidth).placeholder(idResPlaceHolder).load(activity, ((PaymentCallbackData) data).getGameId(), imageView);
        }

        @Override
        public void onConfirmMethod(SignMethodsResp.SignMethod target) {
            if (target == null) {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__network_err_server));
            } else if (!TextUtils.isEmpty(target.packageName) && !PackageUtils.isPackageInstalled(activity, target.packageName)) {
                toast(PluginHelper.getFormattedText(activity, R.string.netease_mpay__need_install_app, target.title));
            } else if (LoginTypeHelper.ResponseType.URL == target.responseType) {
                final SignMethodsResp.SignMethod finalTarget = target;
                // The order id is attached to the sign request through setExtra, and on success it
                // is stored with the method in payLauncher.
                new QrCodeLoadTask(activity, ((PaymentCallbackData) data).getGameId(), ((PaymentCallbackData) data).getUserType(), target.code, new ResultCallback2<AccountCredential>() {
                    @Override
                    public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                        toast(message);
                    }

                    @Override
                    public void onSuccess(AccountCredential result) {
                        // The credential id is the address to open; the result page is queued only
                        // if it is non-empty and opening succeeded.
                        if (!TextUtils.isEmpty(result.getId()) && ViewUtils.openViewUrl(activity, result.getId())) {
                            payLauncher = new SignPayLauncher().withSession(((PaymentCallbackData) data).orderId, finalTarget);
                        } else {
                            toast(PluginHelper.getText(activity, R.string.netease_mpay__sign_service_error));
                        }
                    }
                }).setExtra(((PaymentCallbackData) data).orderId).execute();
            } else if (LoginTypeHelper.ResponseType.QR_CODE == target.responseType) {
                // QR methods open the QR page at once, with the order id as session id.
                launchQrCode(target, ((PaymentCallbackData) data).orderId);
            } else {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__network_err_server));
            }
        }

        @Override
        public void onConfirmSigned(ItemListResp.Item channel) {

            // An enabled channel binds the order directly; a disabled one goes to the order's
            // first pay channel, and an order without pay channels only shows the server error
            // toast.
            if (channel.enabled) {
                retrySubmit();
            } else if (order == null || order.payChannels == null || order.payChannels.size() < 1) {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__network_err_server));
            } else {
                launchPayChannel(order.payChannels.get(0), ((PaymentCallbackData) data).orderId, order.productDesc, order.amount);
            }
        }
    }

    protected PaymentCallbackData createDispatchIntentData(Intent intent) {
        return new PaymentCallbackData(intent);
    }

    @Override
    public boolean isBackEnabled() {
        // Back cancels the payment with code 4 and USER_CANCEL, the same pair used by the page's
        // back and close buttons.
        finishWithPaymentResult(4, PaymentResult.USER_CANCEL);
        return true;
    }

    @Override
    protected PaymentCallbackData parseIntent(Intent intent) {
        return createDispatchIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, ActivityResult result) {

        int code;
        PaymentResult paymentResult;

        // Request code 3 comes from the channel selection page; every other code comes from the
        // result, QR code or pay channel pages started with code 2.
        switch (requestCode) {
            case 3:
                // A chosen method updates the page and keeps it open; EmptyResult and any other
                // unmatched result also keep it open; only LoginCancelResult ends the payment as
                // cancelled.
                if (result instanceof SignMethodResult) {
                    if (payDialog != null && result != null && result instanceof SignMethodResult) {
                        payDialog.showSelectedMethod(((SignMethodResult) result).signMethod);
                    }
                    return;
                } else if (result instanceof LoginCancelResult) {
                    code = 4;
                    paymentResult = PaymentResult.USER_CANCEL;
                } else {
                    return;
                }
                break;
            default:
                // PayResult supplies both the status code and the PaymentResult; any other result,
                // including null, ends with code 2 and PAY_CHANNEL_UNKNOWN.
                if (result instanceof PayResult) {
                    code = ((PayResult) result).payStatus;
                    paymentResult = ((PayResult) result).paymentResult;
                } else {
                    code = 2;
                    paymentResult = PaymentResult.PAY_CHANNEL_UNKNOWN;
                }
                break;
        }

        finishWithPaymentResult(code, paymentResult);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The first attempt passes no earlier data; retries after a failure pass back the channels
        // and methods that the failure reported.
        startSignPay(null, null);
    }

    private void startSignPay(final ItemListResp signedChannels, final SignMethodsResp signMethods) {

        new SignPayTask(activity, ((PaymentCallbackData) data).getGameId(), ((PaymentCallbackData) data).getUserType(), ((PaymentCallbackData) data).orderId, signedChannels, signMethods) {
            @Override
            public void onSignMethodSelected(final SignMethodsResp methods, final OrderInit order) {
                // The page is built once; a later call, such as after a retry, only updates its
                // state.
                if (payDialog == null) {
                    payDialog = new SignPayPage(activity, order, new QrSignListener(methods, order));
                    payDialog.show();
                }

                // The flag is true only when more than one sign method exists; e.g. two methods
                // give true, while one, none or a null list give false.
                payDialog.showUnsignedState(methods != null && methods.signMethods != null && methods.signMethods.size() > 1);

                SignMethodsResp.SignMethod target = null;

                if (methods != null) {
                    // The preselected method is the one getInstalledMethod returns; if there is
                    // none, the user can only acknowledge the error and the payment is cancelled.
                    target = methods.getInstalledMethod(activity);
                }

                if (target == null) {
                    getDialog().showMessageDialogWithListener(PluginHelper.getText(activity, R.string.netease_mpay__network_err_server),
                            PluginHelper.getText(activity, R.string.netease_mpay__ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //CLose
                                    finishWithPaymentResult(4, PaymentResult.USER_CANCEL);
                                }
                            });
                } else {
                    payDialog.showSelectedMethod(target);
                }

            }

            @Override
            public void onChannelSelected(final ItemListResp.Item channel, final OrderInit order) {

                if (payDialog == null) {
                    // On the signed path the listener gets no method list, only the order.
                    payDialog = new SignPayPage(activity, order, new QrSignListener(null, order));
                    payDialog.show();
                }

                payDialog.showSignedState(channel);
            }

            @Override
            public void onSignFailed(final ItemListResp channels, final SignMethodsResp methods, ResultCallback2.ErrorCode errorCode, String message) {
                // A logout error ends the payment with code 3 and USER_LOGOUT once acknowledged;
                // any other error offers a retry with the same data or a cancel.
                if (ResultCallback2.ErrorCode.ERR_LOGOUT == errorCode) {
                    getDialog().showMessageDialogWithListener(message,
                            PluginHelper.getText(activity, R.string.netease_mpay__ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Agree Session Expired Err Message and Close Page
                                    finishWithPaymentResult(3, PaymentResult.USER_LOGOUT);
                                }
                            });
                } else {
                    getDialog().showAlertDialog(message,
                            PluginHelper.getText(activity, R.string.netease_mpay__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startSignPay(channels, methods);
                                }
                            },
                            PluginHelper.getText(activity, R.string.netease_mpay__cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //CLose
                                    finishWithPaymentResult(4, PaymentResult.USER_CANCEL);
                                }
                            }, false);
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the result page queued by a URL sign once the activity resumes; clearing the field
        // keeps a later resume from launching it twice.
        if (payLauncher != null) {
            payLauncher.launch();
            payLauncher = null;
        }
    }

    private void finishWithPaymentResult(final int code, final PaymentResult paymentResult) {
        // Once the activity is destroyed nothing is set, finished or reported, so late dialog or
        // task callbacks have no effect.
        if (ViewUtils.isActivityDestroyed(activity)) {
            return;
        }
        activity.setResult(code);
        activity.finish();
        // The callback receives the same code as the activity result plus the PaymentResult, and
        // runs after finish.
        if (data != null && ((PaymentCallbackData) data).paymentCallback != null) {
            ((PaymentCallbackData) data).paymentCallback.onFinish(code, paymentResult, null);
        }
    }
}
