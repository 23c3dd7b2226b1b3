/*
 * Pre-fills a Watch.Builder at construction with location, channel, app, device, network and
 * interceptor values from BaseData, plus order and account details when they are available.
 * Reports built from it therefore carry these fields without the caller setting them. setLevel
 * adds one interceptor parameter and returns the builder for chaining.
 */
package com.netease.epay.sdk.datac;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.crypto.Base64Wrapper;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.HashMap;

public class SWBuilder extends Watch.Builder {

    public SWBuilder() {
        super();
        longitude = String.valueOf(BaseData.lon1);
        latitude = String.valueOf(BaseData.lat1);
        appChannel = BaseData.appChannel;
        sdkChannel = "EPAY";
        hostAppVer = BaseData.appVersionFromSelf;
        hostAppId = BaseData.appId;
        deviceModel = BaseConstants.PHONE_MODEL_NAME;
        sdkVer = "android7.12.11";
        netWorkType = BaseData.networkType;
        interceptor = SentryUploadUtil.HzSentryInterceptor.INTERCEPTOR;
        // Order id, session, timestamp and the "crosId" extra are set only when the router has a
        // top bus; with none, they keep the superclass defaults.
        CustomerDataBus bus = ControllerRouter.getTopBus();
        if(bus!=null) {
            orderPID = bus.orderPlatformId;
            sessionId(bus.sessionId);
            orderID(bus.orderId);
            timeStamp(LogicUtil.convertTimestampToTime(bus.timeStamp));
            extra("crosId", BaseData.getCrosId());
        }
        // The user name is the MD5 of the account id. "enName" holds the id AES-encoded with that
        // MD5 as key, then Base64-encoded. An exception stops at the failing step and only prints
        // a stack trace.
        if (!TextUtils.isEmpty(BaseData.getCurrentAccountId())) {
            try {
                String usernameMd5 = DigestUtil.getMD5(BaseData.getCurrentAccountId());
                userName(usernameMd5);
                extra("enName", Base64Wrapper.encode(AES.encode(BaseData.getCurrentAccountId(), usernameMd5)));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Creates interceptParams on first use. A repeated call overwrites the stored level under the
     * same key.
     */
    public SWBuilder setLevel(int value) {
        if (interceptParams == null) {
            interceptParams = new HashMap<>();
        }
        interceptParams.put("hz_sentry_interceptor_level", value);
        return this;
    }
}
