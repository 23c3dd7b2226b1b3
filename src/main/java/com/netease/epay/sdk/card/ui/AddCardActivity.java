/*
 * Runs an add-card flow as a fragment-container activity and picks its first page from an
 * AddCardConfig that is built lazily from the intent's "type" extra. On creation it registers a
 * local broadcast receiver and starts background requests for retention info and identity info. It
 * also requests account info when no short password is known yet, and demote configuration when
 * the card controller's type is 3 or 4. When a one-key add-card finish broadcast arrives,
 * setShortPwd announces success, may set a short password through the "setPwd" route or a direct
 * request, and then addCardNextStep hands a CardActivityEvent to the "card" controller and
 * finishes. Back and exit presses are intercepted to show a retention dialog or an exit-confirm
 * dialog, depending on the current fragment.
 */
package com.netease.epay.sdk.card.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardRetainDialogFragment;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.hybrid.OneKeyAddCardHandler;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONObject;

public class AddCardActivity extends FragmentLayoutActivity implements ICardConfigMade, RedirectHandler, IShortPwdConfig, IAddCardPage {

    /**
     * Filled by getConfig on its first call and reused after that; it is null until then.
     */
    AddCardConfig config;
    protected final static String INTENT_IS_FIND_PWD = "intent_AddCard_isforgetPwd";
    /**
     * getRedirectPageByCode maps the four listed result codes to OnlyAddCardFragment and returns
     * null for every other code.
     */
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {
        @Override
        protected Class<?> getRedirectPageByCode(String resultCode) {
            switch (resultCode) {
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return OnlyAddCardFragment.class;
                default:
                    return null;
            }
        }
    };

    /**
     * Listens for the "action_one_key_add_card_finish" broadcast registered in
     * onCreateSdkActivity. A missing intent or missing extras gives a null quickPayId, and
     * setShortPwd then only clears dialog activities and goes no further.
     */
    private BroadcastReceiver oneKeyAddCardFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String quickPayId = null;
            if (intent != null && intent.getExtras() != null) {
                quickPayId = intent.getExtras().getString("quickPayId");
            }
            setShortPwd(quickPayId);
        }
    };

    /**
     * Builds a "000000" event marked as a one-key add-card, carrying the quick-pay id and whether
     * the password step succeeded, and passes it to the "card" controller if one is registered.
     * The activity finishes even when no controller is found.
     */
    private void addCardNextStep(boolean isSetPsw, String quickPayId) {
        CardActivityEvent event = new CardActivityEvent();
        event.quickPayId = quickPayId;
        event.isSetPsw = isSetPsw;
        event.isOneKeyAddCard = true;
        BaseEvent e = new BaseEvent("000000", "", this);
        e.obj = event;
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            controller.deal(e);
        }
        finish();
    }

    /**
     * Set asynchronously by queryRetentionInfo. It stays null until the request returns, or if it
     * fails, and while it is null interceptExit falls back to the default exit.
     */
    private QueryRetentionInfos retentionInfos = null;
    private void queryRetentionInfo(){
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();
        // payType is added only for "preAuth"; other pay types send the base card json unchanged.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(json, "payType", BaseData.payType);
        }
        HttpClient.startRequest("query_retention_info.htm", json, false, this, new NetCallback<QueryRetentionInfos>() {
            @Override
            public void success(FragmentActivity activity, QueryRetentionInfos infos) {
                retentionInfos = infos;
            }

            // An unhandled failure leaves retentionInfos null, so exit keeps its default behavior.
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {

            }
        }, false);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);

        // Registered through the application context here and unregistered through this activity
        // in onDestroy. LocalBroadcastManager.getInstance keys on the application context, so both
        // calls reach the same manager.
        IntentFilter filter = new IntentFilter("action_one_key_add_card_finish");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(oneKeyAddCardFinishReceiver, filter);

        // Both requests run alongside page setup. The retention result is read only later, on
        // exit, and the identity result is stored in BaseData.
        queryRetentionInfo();
        queryIdentityInfo();

        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            // Types 3 and 4 differ only in which demote rule is applied: addCardDegrade or
            // addCardUpgradeDegrade. Any other type, or a missing controller, skips the request,
            // and a failed request does nothing.
            if (controller.type == 3) {
                GetDemoteCfgBiz biz = new GetDemoteCfgBiz();
                biz.execute(this, new GetDemoteCfgBiz.Callback() {
                    @Override
                    public void onSuccess(DemoteCfgData demoteCfgData) {
                        DemoteCfgData.processRuleResult(AddCardActivity.this, demoteCfgData.addCardDegrade);
                    }

                    @Override
                    public void onFail() {}
                });
            } else if (controller.type == 4) {
                GetDemoteCfgBiz biz = new GetDemoteCfgBiz();
                biz.execute(this, new GetDemoteCfgBiz.Callback() {
                    @Override
                    public void onSuccess(DemoteCfgData demoteCfgData) {
                        DemoteCfgData.processRuleResult(AddCardActivity.this, demoteCfgData.addCardUpgradeDegrade);
                    }

                    @Override
                    public void onFail() {}
                });
            }
        }

        // Queries only while the cached flag is false. The response can set BaseData.hasShortPwd
        // to true but never sets it back to false.
        if (!BaseData.hasShortPwd) {
            // 进入时查询是否设置了短密
            HttpClient.startRequest("get_account_info.htm", AddOrVerifyCardController.getJsonForCard().build(), false, this, new NetCallback<AccountInfoDto>() {
                @Override
                public void success(FragmentActivity activity, AccountInfoDto accountInfoDto) {
                    if (accountInfoDto.accountInfo != null) {
                        if (accountInfoDto.accountInfo.hasShortPwd) {
                            BaseData.hasShortPwd = true;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops finish broadcasts from reaching setShortPwd once this activity is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(oneKeyAddCardFinishReceiver);
    }

    /*
     * 收集用户身份信息
     */
    public void queryIdentityInfo(){
        // The result goes into the shared BaseData.queryIdentityInfo; a failed request leaves the
        // earlier value in place.
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();
        HttpClient.startRequest("query_identity_info.htm", json, false, this, new NetCallback<QueryIdentityInfo>() {
            @Override
            public void success(FragmentActivity activity, QueryIdentityInfo queryIdentityInfo) {
                BaseData.queryIdentityInfo = queryIdentityInfo;
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {

            }
        });
    }

    @Override
    public void interceptExit() {
        // With retention data loaded, an AddCardFragment page opens the retention dialog instead
        // of exiting, and an AddCard1Fragment page exits at once. Any other fragment gets neither
        // an exit nor a dialog. Without retention data, the base class handles the exit.
        if (retentionInfos != null && retentionInfos.retentionInfos != null) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof AddCardFragment) {
                // The dialog gets the retention data as its toString text. Its callbacks exit,
                // open the card-query guide page when a URL is set, or jump to the one-key bank
                // list on the same fragment; onAddCard takes no action.
                AddCardDialogActivity.startActivity(this, CardRetainDialogFragment.newInstance(new CardRetainDialogFragment.Callback() {
                    @Override
                    public void onExit() {
                        realExit();
                    }

                    @Override
                    public void onQueryCard() {
                        if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                            WebViewDialogActivity.startActivity(AddCardActivity.this, BaseData.queryCardGuideUrl);
                        }
                    }

                    @Override
                    public void onOneKeyBind() {
                        ((AddCardFragment)fragment).jumpToOneKeyAddCardBankList();
                    }

                    @Override
                    public void onAddCard() {

                    }
                }, retentionInfos.toString()));
            }
            if (fragment instanceof AddCard1Fragment) {
                realExit();
            }
        } else {
            super.interceptExit();
        }
    }

    @Override
    public void back(View v) {
        // Only the OnlyAddCard3Fragment step asks for confirmation before going back; every other
        // page goes straight to the default back handling.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof OnlyAddCard3Fragment) {
            //仅添加银行卡step3页面，点击返回需弹窗询问
            showAuthCodeExitDialog(v);
        } else {
            super.back(v);
        }
    }

    /**
     * Forwards the exit result code to the "card" controller; nothing is reported if no controller
     * is registered.
     */
    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE resultCode) {
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            controller.deal(new BaseEvent(resultCode, this));
        }
    }

    private void showAuthCodeExitDialog(View v) {
        TwoBtnFragCallback callback = new TwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return getString(R.string.epaysdk_auth_code_exit_warming);
            }

            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_exit);
            }

            @Override
            public void leftClick() {
                // Calls the superclass back directly, skipping this class's override so the
                // confirm dialog does not open again.
                AddCardActivity.super.back(v);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_auth_code_continue_text);
            }

            // Choosing continue does nothing here, so no back navigation happens.
            @Override
            public void rightClick() {

            }
        };
        getExitTwiceConfirmDialog(callback).show(getSupportFragmentManager(), "exitConfirm");
    }


    @Override
    public void handleRedirect(String resultCode, String msg) {
        // Every redirect code is tracked before delegating, including codes the handler maps to no
        // page.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", resultCode, msg);
        redirectHandler.handleRedirect(resultCode, msg);
    }

    @Override
    public boolean isRedirectOccur(String resultCode) {
        return redirectHandler.isRedirectOccur(resultCode);
    }

    @Override
    public Fragment getFirstFragment() {
        // Type 8 starts at OnlyAddCard1Fragment; every other type starts at OnlyAddCardFragment.
        AddCardConfig config = getConfig();
        return config.type == 8 ? new OnlyAddCard1Fragment() : new OnlyAddCardFragment();
    }

    @Override
    public AddCardConfig getConfig() {
        if (config == null) {
            Intent intent = getIntent();
            // A missing intent or missing "type" extra falls back to type 3. The config is built
            // once, so later changes to the intent are not seen.
            int type = intent == null ? 3 : intent.getIntExtra("type", 3);
            config = AddCardConfig.getAddCardConfigByType(type);
        }
        return config;
    }

    @Override
    public void setShortPwd(String quickPayId) {
        // If an AddCardDialogActivity is on the framework stack, the activities above it are
        // popped and finished before anything else.
        if (FrameworkActivityManager.getInstance().isExistTargetClass(AddCardDialogActivity.class)) {
            FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(AddCardDialogActivity.class);
        }
        // A null or empty quickPayId stops here: no success broadcast is sent, no next step runs,
        // and this activity stays open.
        if (!TextUtils.isEmpty(quickPayId)) {
            Intent finishIntent = new Intent("com.netease.epay.sdk.add.card.suc");
            finishIntent.putExtra("quickPayId", quickPayId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);

            //设置短密码
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            // There are three paths. With no controller, or no short password needed, the next
            // step runs with isSetPsw true. If a password is needed and getA returns nothing, the
            // "setPwd" route is opened and its success flag is passed on. If getA returns a value,
            // that value is sent to set_short_pay_pwd.htm and the callback's flag is passed on.
            if (controller != null && controller.isNeedSetShortPwd()) {
                String psd = controller.getA();
                if (TextUtils.isEmpty(psd)) {
                    // The route is posted 200 ms later on a Handler tied to the calling thread's
                    // looper, and its result feeds addCardNextStep.
                    new Handler().postDelayed(() -> ControllerRouter.route("setPwd", this, ControllerJsonBuilder.getSetPwdJson(false, false, null,
                            1), new ControllerCallback(){
                        @Override
                        public void dealResult(ControllerResult result) {
                            addCardNextStep(result.isSuccess, quickPayId);
                        }
                    }), 200);
                } else {
                    JSONObject json = new JsonBuilder().build();
                    LogicUtil.jsonPut(json, "shortPayPwd", psd);
                    LogicUtil.jsonPut(json, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
                    // SetPwdNetCallBack decides the flag given to goNextStep, which then finishes
                    // the flow through addCardNextStep.
                    HttpClient.startRequest("set_short_pay_pwd.htm", json, false, this, new SetPwdNetCallBack(AddCardActivity.this) {
                        @Override
                        protected void goNextStep(boolean isSetPwJump) {
                            addCardNextStep(isSetPwJump, quickPayId);
                        }
                    });
                }
            } else {
                addCardNextStep(true, quickPayId);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Registers OneKeyAddCardHandler for the "oneKeyAddCardResult" hybrid type before each
        // activity started from here, so a page launched from this activity can handle that type.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardHandler.class);
        super.startActivity(intent);
    }
}
