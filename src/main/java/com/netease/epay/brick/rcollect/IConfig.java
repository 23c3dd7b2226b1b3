/*
 * Settings for the crash and block checks, read by RuntimeCollectManager.enter and exit.
 */
package com.netease.epay.brick.rcollect;

public interface IConfig {
    boolean isJavaCrashEnable();

    boolean isBlockEnable();

    IAnalyzer getJavaCrashAnalyzer();

    IAnalyzer getBlockAnalyzer();

    IDisposer getJavaCrashDisposer();

    IDisposer getBlockDisposer();

    long getBlockThreshold();
}
