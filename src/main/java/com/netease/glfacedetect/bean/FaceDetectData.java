/*
 * Holds a session token, business and log domains and an extra key/value map for a face detection
 * run. These are filled either through the nested Builder or by copying another instance with
 * from. Both paths make sure ext is non-null before writing to it, and each replaces its contents
 * rather than merging.
 */
package com.netease.glfacedetect.bean;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaceDetectData {
    public String token;
    public String businessDomain;
    public String logDomain;
    public Map<String, Object> ext = new HashMap<>();

    public FaceDetectData() {
    }

    /**
     * Copies the three strings and the ext entries from other, while a null other clears every
     * field instead. Entries are copied one by one, so this object keeps its own map but shares
     * the entry values.
     */
    public void from(FaceDetectData other) {
        if (other == null) {
            token = null;
            businessDomain = null;
            logDomain = null;
            if (ext != null) {
                ext.clear();
            }
            return;
        }

        token = other.token;
        businessDomain = other.businessDomain;
        logDomain = other.logDomain;
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.clear();
        if (other.ext != null) {
            try {
                ext.putAll(other.ext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * build returns the builder's own instance, not a copy, so setters called afterwards still
     * change the built object.
     */
    public static class Builder {
        private FaceDetectData data;

        public Builder() {
            data = new FaceDetectData();
        }

        public Builder setToken(String token) {
            data.token = token;
            return this;
        }

        public Builder setBusinessDomain(String businessDomain) {
            data.businessDomain = businessDomain;
            return this;
        }

        public Builder setLogDomain(String logDomain) {
            data.logDomain = logDomain;
            return this;
        }

        /**
         * A null json leaves ext as it was. Otherwise ext is cleared first, so if the conversion
         * throws or yields null, ext ends up empty.
         */
        public Builder setExt(JSONObject json) {
            if (json == null) {
                return this;
            }

            if (data.ext == null) {
                data.ext = new HashMap<>();
            }
            data.ext.clear();

            try {
                Map<String, Object> jsonMap = JsonOrgUtils.jsonObject2Map(json);
                if (jsonMap != null) {
                    data.ext.putAll(jsonMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        public FaceDetectData build() {
            return data;
        }
    }
}
