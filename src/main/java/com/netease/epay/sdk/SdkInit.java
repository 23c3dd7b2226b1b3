/*
 * A builder-made bundle of what one SDK call needs. trigger copies each part that was given into
 * the process-wide places the modules read: the business into CoreData and the exit registry, the
 * route table into ControllerRouter, and the parser into HttpClient. Parts left null are skipped,
 * so values set by an earlier trigger stay in effect.
 */
package com.netease.epay.sdk;

import android.content.Context;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParseCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;

import java.util.Map;

/**
 * Sets up the modules for one SDK call: the business it runs, the host callback that gets its
 * result, the route table and the response parser.
 */
public class SdkInit {
    private final EpayBiz biz;
    private final EpayCallBack callBack;
    private final Map<String, String> ctrlManifest;
    private final IParseCallback responseParser;

    private SdkInit(Builder builder) {
        biz = builder.biz;
        callBack = builder.callBack;
        ctrlManifest = builder.ctrlManifest;
        responseParser = builder.responseParser;
    }

    public void trigger(Context context) {
        // The callback is registered only together with a business, so a callback given without
        // one is ignored.
        if (biz != null) {
            CoreData.biz = biz;
            // The business and the callback are registered as a pair, so the result goes back to
            // this call's host callback.
            ExitUtil.registerCallBack(biz, callBack);
        }
        if (ctrlManifest != null) {
            ControllerRouter.initCtrlManifest(ctrlManifest);
        }
        if (responseParser != null) {
            HttpClient.setParseCallback(responseParser);
        }
    }

    public static class Builder {
        private EpayBiz biz;
        private EpayCallBack callBack;
        private Map<String, String> ctrlManifest;
        private IParseCallback responseParser;

        public Builder setBiz(EpayBiz biz) {
            this.biz = biz;
            return this;
        }

        public Builder setCallBack(EpayCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCtrlManifest(Map<String, String> ctrlManifest) {
            this.ctrlManifest = ctrlManifest;
            return this;
        }

        public Builder setResponseParser(IParseCallback responseParser) {
            this.responseParser = responseParser;
            return this;
        }

        /**
         * Builds without any checks, so every part may be null and is then skipped by trigger.
         */
        public SdkInit build() {
            return new SdkInit(this);
        }
    }
}
