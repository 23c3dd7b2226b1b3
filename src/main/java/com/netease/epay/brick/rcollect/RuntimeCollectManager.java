/*
 * Process-wide entry point that starts and stops the crash and block checks. init may set a config
 * first. enter turns on each enabled check with that check's analyzer and disposer, and exit turns
 * off the checks the config marks as enabled. If no config was given, enter builds the default
 * one.
 */
package com.netease.epay.brick.rcollect;

import android.content.Context;

import com.netease.epay.brick.rcollect.block.BlockCheckRegister;
import com.netease.epay.brick.rcollect.java.JavaCrashCheckRegister;

public class RuntimeCollectManager {
    private static RuntimeCollectManager inst = null;

    /**
     * Created lazily on first call, and the same instance is returned from then on.
     */
    public static RuntimeCollectManager getInst() {
        if(inst == null){
            inst = new RuntimeCollectManager();
        }
        return inst;
    }

    private RuntimeCollectManager() {
        javaCrashCheckRegister = new JavaCrashCheckRegister();
        blockCheckRegister = new BlockCheckRegister();
    }

    private IRegister javaCrashCheckRegister;
    private IRegister blockCheckRegister;

    private IConfig config;

    /**
     * 初始化配置
     */
    public void init(IConfig config) {
        this.config = config;
    }

    /**
     * 进入运行时信息收集
     */
    public void enter(Context context) {
        if (context == null) {
            return;
        }
        // Only the application context is passed on, so the registers never keep a reference to an
        // activity.
        Context ctx = context.getApplicationContext();
        if (this.config == null) {
            this.config = DefaultConfig.Builder.create().build();
        }
        if (config.isJavaCrashEnable()) {
            javaCrashCheckRegister.register(ctx, config.getJavaCrashAnalyzer(), config.getJavaCrashDisposer());
        }
        if (config.isBlockEnable()) {
            // The instanceof check guards the cast below. The threshold and notifier are set after
            // register has already started the monitor.
            if (blockCheckRegister instanceof BlockCheckRegister) {
                blockCheckRegister.register(ctx, config.getBlockAnalyzer(), config.getBlockDisposer());
                BlockCheckRegister blockCheckRegister = (BlockCheckRegister) this.blockCheckRegister;
                blockCheckRegister.setBlockThreshold(config.getBlockThreshold());
            }
        }
    }


    /**
     * 退出运行时信息收集
     */
    public void exit() {
        // Nothing to undo if enter never set a config and init was never called.
        if (this.config == null) {
            return;
        }
        // The flags in the current config decide what gets unregistered, so changing the config
        // between enter and exit changes which checks are stopped.
        if (config.isJavaCrashEnable()) {
            javaCrashCheckRegister.unRegister();
        }
        if (config.isBlockEnable()) {
            blockCheckRegister.unRegister();
        }
    }


}
