/*
 * Transparent activity that runs SDK startup and device registration. It settles screen
 * orientation before super.onCreate, then onCreateSdkActivity sets a layout and starts a series of
 * asynchronous jobs: the demotion-config fetch, device-id replacement, config pre-init and sync,
 * speed and memory setup, the registration request, and data-collection init. Registration results
 * return through requestCallback, which looks up the "register" controller in ControllerRouter and
 * passes it a BaseEvent. On success that controller finishes this activity. Back press sends that
 * controller a user-abort event instead of closing the activity.
 */
package com.netease.epay.sdk.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.dfs.DFSRom;
import com.netease.epay.brick.dfs.DeviceIdResult;
import com.netease.epay.brick.guard.LogUtil;
import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.memory.MemoryMonitor;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.ISyncCallBack;
import com.netease.epay.sdk.base.qconfig.SdkDmConfigs;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.InitDelayedTaskQueue;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.DataCollectInit;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.datac.config.DataCollectConfig;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.host.HostChecker;
import com.netease.epay.sdk.messenger.R;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.stable.StableManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register activity (is transparent)
 */
public class RegisterActivity extends SdkActivity {
    private static final Object lock = new Object();

    /**
     * The batch size defaults to 6 and batch posting to off; both are replaced by the queried
     * config when it is non-null. When SDK logging is enabled, collector debugging and guard
     * logging are turned on too.
     */
    private DataCollectInit createDataCollectInit() {
        DataCollectConfig dataCollectConfig = ConfigQuery.getInstance().queryCfg("NEP_Batch_Hubble_Config", new DataCollectConfig());
        int length = 6;
        boolean enablePost = false;
        if (dataCollectConfig != null) {
            length = dataCollectConfig.size;
            enablePost = dataCollectConfig.enableBatchHubblePost;
        }

        // The key is picked by environment: one value for the test URL setting, the other for
        // production.
        String appKey = SdkConfig.isTestUrl() ?
                "MA-835C-96208B85636A"
                :
                "MA-8F5F-7CBF75078DF6";

        DataCollectInit dataCollectInit = new DataCollectInit(appKey, enablePost, length, SdkDataPointWrapper.class);
        if (SdkConfig.isLogEnable) {
            dataCollectInit.debug(true);
            LogUtil.DEBUG_LOG();
            LogUtil.openLog();
        }

        return dataCollectInit;
    }

    /**
     * Initializes DFSRom, in debug mode under the test URL setting and in lite mode for lite host
     * apps, then posts replace_device_id.htm. Failures are ignored. On success, if the server's
     * matchDevId is non-empty and differs from the local devId, the stored UUID is replaced with
     * matchDevId and a level-1 event carrying both ids is logged.
     */
    private void replaceDeviceId() {
        final boolean isDebug = SdkConfig.isTestUrl();
        DFSRom.init(
                new DFSRom.Config()
                        .setSdkVersion("android7.12.11")
                        .setDebug(isDebug)
                        .useLite(AppUtils.isLiteTargetApp(getApplicationContext())));

        com.netease.epay.sdk.base.util.LogUtil.i("Replace DeviceId start");

        HttpClient.startRequest("replace_device_id.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                com.netease.epay.sdk.base.util.LogUtil.i("Replace DeviceId request build params start");
                JSONObject jo = new JsonBuilder().build();
                // do not upload device info data
                jo.remove("useLiteParam");
                jo.remove("sessionId");
                jo.remove("deviceInfo");

                com.netease.epay.sdk.base.util.LogUtil.i("Replace DeviceId request add param deviceFingerprint");
                try {
                    jo.put("deviceFingerprint", BaseData.getNewFp(RegisterActivity.this, true));
                } catch (JSONException e1) {
                    // If adding the fingerprint fails, the exception is reported and the request
                    // is still sent without it.
                    ExceptionUtil.handleException(e1, "EP1827");
                }
                com.netease.epay.sdk.base.util.LogUtil.i("Replace DeviceId request build params end");
                return jo;
            }
        }, false, this, new NetCallback<DeviceIdResult>() {
            @Override
            public void onUnhandledFail(final FragmentActivity activity, final NewBaseResponse response) {
                // ignore
            }

            @Override
            public void success(FragmentActivity activity, DeviceIdResult result) {
                if (result != null
                        && !TextUtils.isEmpty(result.matchDevId)
                        && !result.matchDevId.equals(result.devId)) {
                    // 平台响应的 matchDevId 如果不是空并且不等于用户自己的 devId 就记录日志
                    DevIdWrap.refreshUUID(activity, result.matchDevId);

                    SWBuilder swBuilder = new SWBuilder();
                    swBuilder.action("NEPDeviceFingerprint");

                    swBuilder.extra("devId", result.devId);
                    swBuilder.extra("matchDevId", result.matchDevId);

                    swBuilder.errorCode("FC0017");
                    swBuilder.setLevel(1);

                    PacManHelper.eat(swBuilder.build());
                }
            }
        }, 0);
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the host application, so the host check below runs only in
     * debuggable builds.
     */
    private boolean isDebuggable() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        return applicationInfo != null &&
                (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void initServices() {

        boolean mustCookie = false;
        boolean needLoading = true;

        if (getIntent() != null ) {
            // The extra defaults match the controller's own defaults, so an intent without extras
            // behaves like default parameters.
            mustCookie = getIntent().getBooleanExtra("isMustCookie", false);
            needLoading = getIntent().getBooleanExtra("isNeedLoading", true);
        }
        new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData demoteCfgData) {
                // These steps run only when the demotion config arrives. onFail is empty, so on
                // failure neither the stable manager nor the delayed task batch is run here.
                StableManager.getInstance().enter(RegisterActivity.this);
                InitDelayedTaskQueue.get().executeBatch();
                // When the rule processor returns true, the method returns early and skips the
                // host check.
                if(DemoteCfgData.processRuleResult(RegisterActivity.this, demoteCfgData.hostChecker)) {
                    return;
                }

                if (isDebuggable()) {
                    HostChecker.init(getApplicationContext());
                    String result = HostChecker.checkHost();
                    if (!TextUtils.isEmpty(result)) {
                        // 上传sentry
                        ExceptionUtil.uploadSentry("EP1819", result);

                        com.netease.epay.sdk.base.util.LogUtil.i("HostCheckerSummary");

                        // The dialog is posted 1.5 seconds later rather than shown at once; the
                        // upload and log happen immediately.
                        new Handler().postDelayed(() -> {
                            showWarningDialog(result);
                        }, 1500);
                    }
                }
            }

            @Override
            public void onFail() {
            }
        });


        // Everything below starts right after the config request is issued, without waiting for
        // its callback.
        replaceDeviceId();

        ConfigQuery.getInstance().preInit();

        SpeedManager.getInstance().initSpeedManagerConfig(getPackageName());

        MemoryMonitor.getInstance().getMemoryInfo(this);

        // This request uses the bus registered under "register", so its outcome flows through
        // requestCallback back to DeviceRegisterController.deal.
        new RegisterDeviceRequest(this, ControllerRouter.getBusByCtrlKey("register"),
                requestCallback, mustCookie).setNeedLoading(needLoading).execute();

        // The sync uses no-session parameters. Only on its success is the memory info gathered
        // above sent on.
        ConfigQuery.getInstance().sync(
                this,
                new JsonBuilder().addNoSession().build(),
                new ISyncCallBack() {
                    @Override
                    public void success(SdkDmConfigs cfgs) {
                        MemoryMonitor.getInstance().sentToSentry();
                    }
                });

        // The collector is initialized before disk-cached data points are uploaded, so those
        // points go through the configured collector.
        DATrackUtil.init(this, createDataCollectInit());
        DataCollect.uploadDiskDps();
    }

    @Override
    public void finish() {
        // The exit animation is cleared as well, so the transparent activity closes without a
        // visible transition.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        DeviceRegisterController controller = (DeviceRegisterController) ControllerRouter.getController("register");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, RegisterActivity.this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在super.onCreate之前确定屏幕方向
        adjustScreenOrientation();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateSdkActivity(final Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        initServices();
    }

    /**
     * Changes only landscape setups. API 26 always sets the value to 1. Biz types 802, 1 and 963
     * set it only when the display is smaller than 450×310 dp. Example: at density 3 those limits
     * are 1350×930 px, so a 2340×1080 screen keeps its value. Every other biz type sets it to 1.
     */
    private void adjustScreenOrientation() {

        if (!isLandScape()) {
            return;
        }

        if (Build.VERSION.SDK_INT == 26) {
            BaseData.screenOrientation = 1;
        } else if (CoreData.biz.type() == 802
                || CoreData.biz.type() == 1
                || CoreData.biz.type() == 963) {

            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            int fixWidthPx = UiUtil.dp2px(this, 450);
            int fixHeightPx = UiUtil.dp2px(this, 310);
            if (displayMetrics.widthPixels < fixWidthPx
                    || displayMetrics.heightPixels < fixHeightPx) {
                BaseData.screenOrientation = 1;
            }
        } else {
            BaseData.screenOrientation = 1;
        }
    }

    private void showWarningDialog(String result) {
        // The dialog goes on whichever activity is current when the delayed post fires, and is
        // skipped if there is none or it is finishing or destroyed. It cannot be cancelled; only
        // its single button dismisses it.
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        if (activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("警告")
                    .setMessage(result)
                    .setPositiveButton("知道了", (dialog, which) -> dialog.dismiss())
                    .setCancelable(false).create().show();
        }
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    /**
     * Both callbacks pass a BaseEvent to the "register" controller with this activity attached;
     * success uses code "000000". If no controller is registered, nothing happens and this
     * activity stays open.
     */
    private RegisterDeviceRequest.RegisterCallback requestCallback = new RegisterDeviceRequest.RegisterCallback() {
        @Override
        public void onRegisterSuccess() {
            DeviceRegisterController controller = (DeviceRegisterController) ControllerRouter.getController("register");
            if (controller != null) {
                controller.deal(new BaseEvent("000000", null, RegisterActivity.this));
            }
        }

        @Override
        public void onRegisterFail(NewBaseResponse newBaseResponse) {
            DeviceRegisterController controller = (DeviceRegisterController) ControllerRouter.getController("register");
            if (controller != null) {
                controller.deal(new BaseEvent(newBaseResponse, RegisterActivity.this));
            }
        }
    };


}
