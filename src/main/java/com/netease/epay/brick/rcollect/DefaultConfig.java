/*
 * Holds the settings RuntimeCollectManager reads for the crash check and the block check: an
 * enable flag, an analyzer and a disposer for each, plus the block threshold. Settings can only be
 * changed through the nested Builder. create fills in every default, so a bare create().build()
 * already gives a complete config. Each setter then changes one field and returns the builder so
 * calls can be chained.
 */
package com.netease.epay.brick.rcollect;

public class DefaultConfig implements IConfig {
    //java crash相关配置
    private IDisposer javaDisposer;
    private IAnalyzer javaCrashAnalyzer;
    private boolean enableJavaCrashCheck;

    //block相关配置
    private IDisposer blockDisposer;
    private IAnalyzer blockAnalyzer;
    private boolean enableBlockCheck;
    private long blockThreshold;

    @Override
    public boolean isJavaCrashEnable() {
        return enableJavaCrashCheck;
    }

    @Override
    public boolean isBlockEnable() {
        return enableBlockCheck;
    }

    @Override
    public IAnalyzer getJavaCrashAnalyzer() {
        return javaCrashAnalyzer;
    }

    @Override
    public IAnalyzer getBlockAnalyzer() {
        return blockAnalyzer;
    }

    @Override
    public IDisposer getJavaCrashDisposer() {
        return javaDisposer;
    }

    @Override
    public IDisposer getBlockDisposer() {
        return blockDisposer;
    }

    @Override
    public long getBlockThreshold() {
        return blockThreshold;
    }

    /**
     * The private constructor means the only way to get a builder is create, which fills the
     * config before any setter can run.
     */
    public static class Builder {
        private DefaultConfig defCfg;

        private Builder() {
        }

        public static Builder create() {
            Builder builder = new Builder();
            // One analyzer instance and one LogDisposer instance are shared by both checks unless
            // a setter replaces one of them.
            DefaultAnalyzer defAnalyzer = new DefaultAnalyzer();
            IDisposer defDisposer = new LogDisposer();
            builder.defCfg = new DefaultConfig();
            builder.defCfg.enableJavaCrashCheck = true;
            builder.defCfg.javaDisposer = defDisposer;
            builder.defCfg.javaCrashAnalyzer = defAnalyzer;

            builder.defCfg.enableBlockCheck = true;
            builder.defCfg.blockDisposer = defDisposer;
            builder.defCfg.blockAnalyzer = defAnalyzer;
            // Default threshold passed on to BlockCheckRegister.setBlockThreshold; its unit is
            // whatever BlockMonitor expects.
            builder.defCfg.blockThreshold = 500l;


            return builder;
        }

        public Builder enableJavaCrashCheck(boolean enable) {
            defCfg.enableJavaCrashCheck = enable;
            return this;
        }

        public Builder javaCrashAnalyzer(IAnalyzer analyzer) {
            defCfg.javaCrashAnalyzer = analyzer;
            return this;
        }

        public Builder javaDisposer(IDisposer disposer) {
            defCfg.javaDisposer = disposer;
            return this;
        }

        public Builder enableBlockCheck(boolean enable) {
            defCfg.enableBlockCheck = enable;
            return this;
        }

        public Builder blockAnalyzer(IAnalyzer analyzer) {
            defCfg.blockAnalyzer = analyzer;
            return this;
        }

        public Builder blockDisposer(IDisposer disposer) {
            defCfg.blockDisposer = disposer;
            return this;
        }

        public Builder blockThreshold(long time) {
            defCfg.blockThreshold = time;
            return this;
        }

        /**
         * Returns the builder's own instance, so setter calls made after build still change the
         * config that was returned.
         */
        public IConfig build() {
            return defCfg;
        }

    }
}
