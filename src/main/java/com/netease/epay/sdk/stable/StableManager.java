/*
 * Gates the runtime crash and block collector behind a process-wide singleton. The first enter
 * reads stabilityMonitor from BaseData.sCfgData once and configures RuntimeCollectManager from it.
 * After that, each enter with a non-null context registers with the collector, and exit
 * unregisters only after such an enter. Every public path returns early when shouldIntercept
 * reports true.
 */
package com.netease.epay.sdk.stable;

import android.content.Context;

import com.netease.epay.brick.rcollect.DefaultAnalyzer;
import com.netease.epay.brick.rcollect.DefaultConfig;
import com.netease.epay.brick.rcollect.RuntimeCollectManager;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.controller.ControllerRouter;

public class StableManager {
    private boolean entered;
    private boolean inited;
    private boolean isEnableCrashCheck;

    private static StableManager INSTANCE;

    private StableManager() {
    }

    public static StableManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StableManager();
        }
        return INSTANCE;
    }

    private void initRumtimeCollect(DemoteCfgData.StabilityMonitorRuleResult cfgResult) {
        if (shouldIntercept()) {
            return;
        }
        // When both flags are false, no collector configuration is built here.
        if (cfgResult.enableJavaCrash || cfgResult.enableBlock) {
            DefaultConfig.Builder builder = DefaultConfig.Builder.create();
            if (cfgResult.enableJavaCrash) {
                builder.enableJavaCrashCheck(true);
                builder.javaDisposer(new DefaultEpayDisposer());
                builder.javaCrashAnalyzer(new DefaultAnalyzer());
            } else {
                builder.enableJavaCrashCheck(false);
            }

            if (cfgResult.enableBlock) {
                builder.enableBlockCheck(true);
                builder.blockDisposer(new BlockDisposer());
                // The threshold is passed through unchanged from the configuration.
                builder.blockThreshold(cfgResult.blockThreshold);
            } else {
                builder.enableBlockCheck(false);
            }

            RuntimeCollectManager.getInst().init(builder.build());
        }
    }

    /**
     * 崩溃检测关闭或处于插件模式时跳过运行时采集
     */
    private boolean shouldIntercept() {
        if (!SdkConfig.enableCrashCheck) {
            return true;
        }
        return ControllerRouter.supportPluginMode();
    }

    public void enter(Context context) {
        if (shouldIntercept()) {
            return;
        }
        // inited is set even when no config was present, so the config is read only on the first
        // enter that passes the intercept check.
        if (!inited) {
            DemoteCfgData demoteCfgData = BaseData.sCfgData;
            if (demoteCfgData != null) {
                DemoteCfgData.StabilityMonitorRuleResult cfgResult = demoteCfgData.stabilityMonitor;
                if (cfgResult != null) {
                    isEnableCrashCheck = true;
                    initRumtimeCollect(cfgResult);
                }
            }
            inited = true;
        }
        // A null context skips registration and leaves entered unchanged.
        if (isEnableCrashCheck && context != null) {
            RuntimeCollectManager.getInst().enter(context);
            entered = true;
        }
    }

    public void exit() {
        if (shouldIntercept()) {
            return;
        }

        // entered makes an exit without a matching enter do nothing, and repeated exits after one
        // enter call the collector only once.
        if (entered) {
            RuntimeCollectManager.getInst().exit();
            entered = false;
        }
    }
}
