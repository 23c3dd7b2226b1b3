/*
 * Options passed to AbsWebTurbo.init: three feature switches, all off by default, set through a
 * fluent Builder.
 */
package com.netease.epay.sdk.h5c;

public class WebTurboConfig {

    public boolean enableWebViewPrepare = false;
    public boolean enableWebResourcePreload = false;
    public boolean enableDnsPrefetch = false;


    public static class Builder {

        /**
         * build returns this same instance every time, so setter calls made after build also
         * change configs already handed out.
         */
        private WebTurboConfig config = new WebTurboConfig();

        public Builder() {
        }

        public WebTurboConfig build() {
            return config;
        }

        public Builder enableDnsPrefetch(boolean enableDnsPrefetch) {
            config.enableDnsPrefetch = enableDnsPrefetch;
            return this;
        }

        public Builder enableWebResourcePreload(boolean enableWebResourcePreload) {
            config.enableWebResourcePreload = enableWebResourcePreload;
            return this;
        }

        public Builder enableWebViewPrepare(boolean enableWebViewPrepare) {
            config.enableWebViewPrepare = enableWebViewPrepare;
            return this;
        }
    }
}
