/*
 * Base for actions that load an existing password-free setup by passwdFreePayId and pass it to a
 * subclass screen. `execute` posts get_passwd_free_pay.htm. A failure goes through the default
 * handling and is then reported to the controller. Invalid info exits with FC2203, and a missing
 * or empty default pay sequence shows an FC2206 tip. Only otherwise is the current activity
 * finished and `next` called.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.BaseSetPasswordFreePayPropController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;

import java.util.List;

import org.json.JSONObject;

public abstract class PreFetchPasswdFreePayInfoAction extends AbsPreCheckAction {
    /**
     * Cast from the constructor argument; a controller that is not a
     * BaseSetPasswordFreePayPropController fails with ClassCastException on construction.
     */
    final BaseSetPasswordFreePayPropController controller;

    protected PreFetchPasswdFreePayInfoAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        this.controller = (BaseSetPasswordFreePayPropController) controller;
    }

    @Override
    public void execute() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "passwdFreePayId", controller.passwdFreePayId);
        HttpClient.startRequest(
                "get_passwd_free_pay.htm",
                params,
                false,
                act,
                new AbsNetCallback<OpenBaseInfo>() {
                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                        // The base class default handling runs first, then the failure is also
                        // passed to the controller as an event.
                        super.onUnhandledFail(activity, newBaseResponse);
                        controller.deal(new BaseEvent(newBaseResponse.retcode, newBaseResponse.retdesc, act));
                    }

                    @Override
                    public void success(FragmentActivity a, OpenBaseInfo info) {
                        // Invalid data does not reach the controller: EP2101 is uploaded and the
                        // SDK exits through `failCallback`.
                        if (!OpenBaseInfo.validateForOpen(info)) {
                            LogUtil.e("PreFetchPasswdFreePayInfoAction", "success: info is null");
                            ExceptionUtil.uploadSentry("EP2101");
                            ExitUtil.failCallback("FC2203", "服务器返回数据有误");
                            return;
                        }
                        List<DefaultPaySequence> defaultPaySequenceList = info.passwdFreePayInfo.defaultPaySequenceList;
                        // A null list and an empty list both count as having no banks, and both
                        // lead to the tip instead of `next`.
                        if (defaultPaySequenceList == null || defaultPaySequenceList.size() == 0) {
                            showDialogTips("FC2206", a.getString(R.string.epaysdk_passwd_free_pay_no_banks));
                            return;
                        }
                        // The current activity is finished before `next` starts the follow-up
                        // screen with act.
                        a.finish();
                        next(info);
                    }
                }
        );
    }

    /**
     * Called only with info that passed `validateForOpen` and has a non-empty
     * defaultPaySequenceList.
     */
    protected abstract void next(OpenBaseInfo info);

    private void showDialogTips(String code, String message) {
        LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(code, message, (c, m) -> {
            // A null controller cannot take the event, so the SDK exits with FC2201 after
            // uploading EP2102.
            if (this.controller == null) {
                ExceptionUtil.uploadSentry("EP2102");
                ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
                return;
            }
            controller.deal(new BaseEvent(code, message, act));
        }), act);
    }
}
