/*
 * Each static method starts one business flow. It passes the context, the caller's EpayCallBack,
 * an argument check, a BizType and a ControllerCallback to Epay.prepareLoading, or to
 * Epay.launchSdk for the two wallet modes that take an extra false flag. When that step reports
 * back, the callback gets a ControllerResult and moves on: it routes to a named controller with
 * JSON from ControllerJsonBuilder, or calls a VerifyLauncher method. Some flows add an inner
 * callback that ends the SDK, either by clearing all state or by mapping the result to ExitUtil
 * success or failure.
 */
package com.netease.epay.sdk.core;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.messenger.R;
import com.netease.epay.sdk.model.BizType;

/**
 * Holds no state of its own; every flow is a static entry point, and the only shared state it
 * writes is CoreData in the wallet exit paths.
 */
public class EpayLauncher {

    /**
     * Forgot-password flow: routes to "resetPwd" with getResetPwdJson(false, 1,
     * "retrievePassword"). startSetPwd reuses the same controller with 2 and no string, so only
     * these JSON arguments tell the two flows apart.
     */
    protected static void startForgetPwd(final Context context, EpayCallBack callBack) {
        // checkInitArgus takes no context, whereas flows such as startWallet and startAddCard
        // check arguments with checkClientArgus(context).
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_FORGET_PWD, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("resetPwd", result.activity, ControllerJsonBuilder.getResetPwdJson(false, 1, "retrievePassword"), null);
            }
        }, true);
    }

    /**
     * Identity flow routes to the "card" controller with mode 5 and no extra data; startAddCard
     * uses the same controller with mode 3.
     */
    public static void startIdentify(final Context context, EpayCallBack callBack) {
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_IDENTIFY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("card", result.activity, ControllerJsonBuilder.getCardJson(false, 5, null), null);
            }
        }, true);
    }

    /**
     * pwdArg and extraArg are final so the anonymous callback can forward them to verifyLongPwd
     * after loading; the trailing null means no completion callback is attached here.
     */
    protected static void startVerifyLongPwd(final Context context, EpayCallBack callBack, final String pwdArg, final String extraArg) {
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_VERIFY_LONG_PWD, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                epay.callback.VerifyLauncher.verifyLongPwd(result.activity, pwdArg, extraArg, null);
            }
        }, true);
    }

    /**
     * Same shape as startVerifyLongPwd, but runs under BIZ_VERIFY_SHORT_PWD and calls
     * verifyShortPwd.
     */
    protected static void startVerifyShortPwd(final Context context, EpayCallBack callBack, final String pwdArg, final String extraArg) {
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_VERIFY_SHORT_PWD, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                epay.callback.VerifyLauncher.verifyShortPwd(result.activity, pwdArg, extraArg, null);
            }
        }, true);
    }

    /**
     * 钱包
     */
    public static void startWallet(final Context context, EpayCallBack callBack) {
        // Wallet mode 1 goes through launchSdk with the client argument check. The wallet
        // controller gets a completion callback that shuts the SDK down when it reports back.
        Epay.launchSdk(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_WALLET, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                ControllerRouter.route("wallet", result.activity, ControllerJsonBuilder.getWalletJson(1), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // 直接退出SDK，清空所有状态
                        EpayBiz biz = CoreData.biz = BizType.BIZ_WALLET;
                        CoreData.isOnWalletMode = false;
                        // The exit event carries the wallet result's success flag and message into
                        // ExitUtil.clearAll.
                        EpayEvent event = new EpayEvent();
                        event.biztype = biz.type();
                        event.isSucc = result.isSuccess;
                        event.desp = result.msg;
                        ExitUtil.clearAll(event);
                    }
                });
            }
        }, true, false);
    }

    /**
     * 修改密码
     */
    public static void startModifyPwd(final Context context, EpayCallBack callBack) {
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_MODIFY_PWD, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // modifyPwd is routed with no JSON and no completion callback.
                ControllerRouter.route("modifyPwd", result.activity, null, null);
            }
        }, true);
    }


    /**
     * 进入close_risk流程
     */
    public static void startCloseRisk(final Context context, EpayCallBack callBack) {
        // Close-risk runs under BIZ_CLOSE_GENERAL and builds its JSON with getCloseRiskJson(2).
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_CLOSE_GENERAL, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("close_risk", result.activity, ControllerJsonBuilder.getCloseRiskJson(2), null);
            }
        }, true);
    }


    /**
     * 设置密码。
     */
    public static void startSetPwd(final Context context, EpayCallBack callBack) {
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_SET_PWD, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("resetPwd", result.activity, ControllerJsonBuilder.getResetPwdJson(false, 2), null);
            }
        }, true);
    }

    /**
     * 单独校验短信 needRiskCheck：是否需要进行风控校验
     */
    protected static void startVerifySms(final Context context, EpayCallBack callBack, final String smsArg, final String extraArg, final boolean needRiskCheck, final String bizArg, final String leadArg, final String tailArg) {
        // Arguments reach verifySms in a different order from this method's parameters: leadArg
        // first, tailArg after bizArg. The launching context is passed rather than
        // result.activity.
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_VERIFY_SMS, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                epay.callback.VerifyLauncher.verifySms(context, leadArg, smsArg, extraArg, needRiskCheck, bizArg, tailArg, null);
            }
        }, true);
    }


    /**
     * 验证身份证后4位
     */
    public static void startVerifyIdLast4(Context context, final EpayCallBack callBack, final String idLast4) {
        // Uses the client argument check, unlike the init-only check in the password and SMS
        // flows.
        Epay.prepareLoading(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_VERIFY_ID_LAST4, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // The inner callback decides how the SDK exits. On failure, code and message go to
                // failCallback. On success, the verification-success toast is shown on
                // result.activity before successCallback.
                epay.callback.VerifyLauncher.verifyIdLast4(context, idLast4, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (!result.isSuccess) {
                            ExitUtil.failCallback(result.code, result.msg);
                        } else {
                            ToastResult.makeToast(result.activity, true, R.string.epaysdk_sdk_ver_suc).show();
                            ExitUtil.successCallback();
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * 钱包Direct模式
     */
    public static void startWalletDirect(final Context context, final EpayCallBack callBack) {
        // Direct mode uses prepareLoading instead of launchSdk and routes to "wallet" with null
        // JSON; its exit callback does the same teardown as startWallet's.
        Epay.prepareLoading(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_WALLET, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("wallet", result.activity, null, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // 直接退出SDK，清空所有状态
                        EpayBiz biz = CoreData.biz = BizType.BIZ_WALLET;
                        CoreData.isOnWalletMode = false;
                        EpayEvent event = new EpayEvent();
                        event.biztype = biz.type();
                        event.isSucc = result.isSuccess;
                        event.desp = result.msg;
                        ExitUtil.clearAll(event);
                    }
                });
            }
        }, true);
    }


    /**
     * 钱包，wallet mode 2
     */
    protected static void startWalletMode2(final Context context, final EpayCallBack callBack) {
        // Mode 2 builds the wallet JSON with 2 and attaches no completion callback, so nothing
        // here clears SDK state when the wallet controller reports.
        Epay.launchSdk(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_WALLET, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                ControllerRouter.route("wallet", result.activity, ControllerJsonBuilder.getWalletJson(2), null);
            }
        }, true, false);
    }

    /**
     * 指纹验证
     */
    protected static void startVerifyFinger(final Context context, EpayCallBack callBack, final String value) {
        Epay.prepareLoading(context, callBack, Epay.checkInitArgus(), BizType.BIZ_VERIFY_FINGER, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // value is forwarded unchanged to verifyFinger, with no completion callback.
                epay.callback.VerifyLauncher.verifyFinger(context, value, null);
            }
        }, true);
    }

    /**
     * 帮其他app校验
     */
    public static void startVerifyForApp(final Context context, EpayCallBack callBack, final String packageName, final String sign) {
        // Verifies on behalf of another app, identified by the given packageName and sign.
        Epay.prepareLoading(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_VERIFY_FOR_APP, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // Unlike the other verification flows, result.obj is forwarded on both failure and
                // success, so the caller gets the verification payload either way.
                epay.callback.VerifyLauncher.verifyForApp(context, packageName, sign, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (!result.isSuccess) {
                            ExitUtil.failCallback(result.code, result.msg, result.obj);
                        } else {
                            ToastResult.makeToast(result.activity, true, R.string.epaysdk_sdk_ver_suc).show();
                            ExitUtil.successCallback(null, result.obj);
                        }
                    }
                });

            }
        }, true);
    }

    /**
     * 增加一张银行卡
     */
    static void startAddCard(final Context context, EpayCallBack callBack, final String realName, final String idNumber, final boolean isRuy) {
        // Routes to "card" with mode 3, passing the caller's realName, idNumber and isRuy flag
        // into the card JSON.
        Epay.prepareLoading(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_ADD_CARD, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                ControllerRouter.route("card", result.activity, ControllerJsonBuilder.getCardJson(false, 3, realName, idNumber, isRuy), null);
            }
        }, true);

    }

    /**
     * 验证人脸
     */
    static void startVerifyFace(final Context context, EpayCallBack callBack, final String realName, final String idNumber) {
        Epay.prepareLoading(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_VERIFY_FACE, new ControllerCallback() {
            @Override
            public void dealResult(final ControllerResult result) {
                // Maps the face-check result the same way startVerifyIdLast4 does: failCallback on
                // failure, toast then successCallback on success.
                epay.callback.VerifyLauncher.verifyFace(context, realName, idNumber, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (!result.isSuccess) {
                            ExitUtil.failCallback(result.code, result.msg);
                        } else {
                            ToastResult.makeToast(result.activity, true, R.string.epaysdk_sdk_ver_suc).show();
                            ExitUtil.successCallback();
                        }
                    }
                });
            }
        }, true);
    }
}
