/*
 * Makes the change-phone flow's business ids from a random UUID.
 */
package com.netease.epay.sdk.rephone;

import java.util.UUID;

/**
 * Ids of the change-phone flow.
 */
public class StringUtils {

    /** A new business id, made unique within the session it is prefixed with. */
    public static String generateUuid(String sessionId) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // The UUID loses its four hyphens, leaving 32 characters. For example, "s1" gives "s1_"
        // plus those 32; null gives the 32 alone.
        return sessionId == null ? uuid : sessionId + "_" + uuid;
    }
}
