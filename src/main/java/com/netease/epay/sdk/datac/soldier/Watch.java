/*
 * One record built by Watch.Builder. The constructor copies the builder's string fields into an
 * insertion-ordered map under fixed keys, skipping nulls. It takes the extra map, intercept params
 * and interceptor as they are. PacManHelper.eat later reads the interceptor, main pairs and extra
 * info to decide whether and how to queue the record.
 */
package com.netease.epay.sdk.datac.soldier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of what happened (an action, its error code and text, and the context of the call),
 * handed to PacManHelper.eat.
 */
public class Watch {

    /** Sees a record before it is kept; true drops it. */
    public interface Interceptor {
        /**
         * Returning true stops PacManHelper.eat before anything is queued; false lets the record
         * through.
         */
        boolean intercept(Watch watch);
    }

    public static class Extra {
        /**
         * This map is null when the builder never got an extra pair, and PacManHelper checks for
         * that.
         */
        public Map<String, String> extraPairs;
    }

    /**
     * Keys appear in the constructor's order. A field left null has no key at all, so readers must
     * not expect every key to be present.
     */
    private final Map<String, String> mainPairs;
    private final Extra extraInfo;
    private final HashMap<String, Object> interceptParams;
    private final Interceptor interceptor;

    protected Watch(Builder builder) {
        mainPairs = new LinkedHashMap<>();
        put("action", builder.action);
        put("errorCode", builder.errorCode);
        put("errorDes", builder.errorDes);
        put("longitude", builder.longitude);
        put("latitude", builder.latitude);
        put("appChannel", builder.appChannel);
        put("sdkChannel", builder.sdkChannel);
        put("hostAppVer", builder.hostAppVer);
        put("hostAppId", builder.hostAppId);
        put("deviceModel", builder.deviceModel);
        put("sdkVer", builder.sdkVer);
        put("netWorkType", builder.netWorkType);
        put("orderPID", builder.orderPID);
        put("sessionId", builder.sessionId);
        put("orderID", builder.orderID);
        put("timeStamp", builder.timeStamp);
        put("userName", builder.userName);
        extraInfo = new Extra();
        // Shares the builder's map rather than copying it, so extra pairs added to the builder
        // after build also appear here.
        extraInfo.extraPairs = builder.extra;
        interceptParams = builder.interceptParams;
        interceptor = builder.interceptor;
    }

    private void put(String key, String value) {
        if (value != null) {
            mainPairs.put(key, value);
        }
    }

    public Map<String, String> getMainPairs() {
        return mainPairs;
    }

    public Extra getExtraInfo() {
        return extraInfo;
    }

    public HashMap<String, Object> getInterceptParams() {
        return interceptParams;
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }

    /**
     * Setters return an unchecked T so that subclass builders can keep chaining their own methods.
     * T is inferred by the caller, and a mismatched type fails with ClassCastException at the call
     * site.
     */
    @SuppressWarnings("unchecked")
    public static class Builder {
        protected String action;
        protected String errorCode;
        protected String errorDes;
        protected String longitude;
        protected String latitude;
        protected String appChannel;
        protected String sdkChannel;
        protected String hostAppVer;
        protected String hostAppId;
        protected String deviceModel;
        protected String sdkVer;
        protected String netWorkType;
        protected String orderPID;
        protected String sessionId;
        protected String orderID;
        protected String timeStamp;
        protected String userName;
        protected Map<String, String> extra;
        protected HashMap<String, Object> interceptParams;
        protected Interceptor interceptor;

        public <T extends Builder> T action(String action) {
            this.action = action;
            return (T) this;
        }

        public <T extends Builder> T errorCode(String errorCode) {
            this.errorCode = errorCode;
            return (T) this;
        }

        public <T extends Builder> T errorDes(String errorDes) {
            this.errorDes = errorDes;
            return (T) this;
        }

        public <T extends Builder> T sessionId(String sessionId) {
            this.sessionId = sessionId;
            return (T) this;
        }

        public <T extends Builder> T orderID(String orderID) {
            this.orderID = orderID;
            return (T) this;
        }

        public <T extends Builder> T timeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return (T) this;
        }

        public <T extends Builder> T userName(String userName) {
            this.userName = userName;
            return (T) this;
        }

        public <T extends Builder> T extra(String key, String value) {
            // The map is created on the first extra call and keeps insertion order; a repeated key
            // replaces its earlier value.
            if (extra == null) {
                extra = new LinkedHashMap<>();
            }
            extra.put(key, value);
            return (T) this;
        }

        /**
         * Each build makes a new Watch, but the extra map is shared with any Watch built earlier
         * from the same builder.
         */
        public Watch build() {
            return new Watch(this);
        }
    }
}
