/*
 * Input bag for one identification, filled through Builder. GLIdentifySdk checks only token and
 * businessType, so the other fields may stay unset.
 */
package com.netease.gl.glidentify.bean;

import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;

import org.json.JSONObject;

/** Input of one identification: who (token, account), for which app and channel, and why. */
public class IdentifyData {
    public String token;
    public String appKey;
    public String channel;
    public String account;
    public BusinessType businessType;
    public Source source;
    /**
     * Stays 0 unless the caller sets it.
     */
    public long timestamp;
    /**
     * Kept as the caller's own object, not copied.
     */
    public JSONObject ext;

    public static class Builder {
        /**
         * The builder fills one IdentifyData from creation, and every setter writes straight into
         * it.
         */
        private final IdentifyData data = new IdentifyData();

        public Builder setToken(String token) {
            data.token = token;
            return this;
        }

        public Builder setAppKey(String appKey) {
            data.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            data.channel = channel;
            return this;
        }

        public Builder setAccount(String account) {
            data.account = account;
            return this;
        }

        public Builder setBusinessType(BusinessType businessType) {
            data.businessType = businessType;
            return this;
        }

        public Builder setSource(Source source) {
            data.source = source;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            data.timestamp = timestamp;
            return this;
        }

        public Builder setExt(JSONObject ext) {
            data.ext = ext;
            return this;
        }

        /**
         * Returns that same object every time, without a copy or checks. Setters called after
         * build therefore still change the object already handed out.
         */
        public IdentifyData build() {
            return data;
        }
    }
}
