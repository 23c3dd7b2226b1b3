/*
 * Holds two boolean flags fixed at construction: the private constructor lets instances come only
 * from a Builder, whose chained setters collect the values that build() copies in.
 */
package com.netease.epay.sdk.base.core;

public class AppConfig {

    private boolean showFailToast;
    private boolean showPayResult;

    public boolean isShowFailToast() {
        return showFailToast;
    }

    public boolean isShowPayResult() {
        return showPayResult;
    }

    private AppConfig(Builder builder) {
        this.showFailToast = builder.showFailToast;
        this.showPayResult = builder.showPayResult;
    }

    public static class Builder {
        private boolean showFailToast;
        private boolean showPayResult;
        /**
         * Flags left unset keep the boolean default false.
         */
        public Builder() {
        }

        /**
         * Each call yields a new instance, and later setter calls do not change configs already
         * built.
         */
        public AppConfig build() {
            return new AppConfig(this);
        }

        public Builder showFailToast(boolean show) {
            this.showFailToast = show;
            return this;
        }

        public Builder showPayResult(boolean show) {
            this.showPayResult = show;
            return this;
        }
    }
}
