/*
 * Gson-mapped list of offers shown to a user leaving the add-card page; each entry carries texts,
 * a way and that way's content.
 */
package com.netease.epay.sdk.base_card.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Answer of query_retention_info.htm: what the add-card page offers a user who wants to leave.
 */
public class QueryRetentionInfos {
    public ArrayList<RetentionInfo> retentionInfos;

    public static class RetentionInfo {
        public String title;
        public String couponDesc;
        public String content;
        /** ADD_CARD, USE_COUPON or QUERY_CARD. */
        public String way;
        public String wayContent;

        /**
         * Appends couponDesc when present; for example, title "A" with couponDesc "B" gives "AB",
         * while a null or empty couponDesc gives "A".
         */
        public String getTitle() {
            return TextUtils.isEmpty(couponDesc) ? title : title + couponDesc;
        }

        public String getWayContent() {
            return wayContent;
        }
    }

    @Override
    public String toString() {
        // JSON of the whole answer, for logging.
        return new Gson().toJson(this);
    }
}
