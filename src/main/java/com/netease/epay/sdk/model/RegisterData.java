/*
 * Holds the fields of a registration response mapped by Gson, each bound to a JSON key through
 * @SerializedName. Because the key is fixed by the annotation, a field can be renamed without
 * changing the mapping.
 */
package com.netease.epay.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.H5cRoute;

import java.util.List;

public class RegisterData {
    @SerializedName("accountId")
    public String accountId;
    @SerializedName("displayAccountId")
    public String displayAccountId;
    @SerializedName("coreAccountId")
    public String coreAccountId;
    @SerializedName("ssid")
    public String ssid;
    @SerializedName("sessionId")
    public String sessionId;
    @SerializedName("epayCookie")
    public String epayCookie;
    /**
     * A primitive long, so it reads 0 when the key is absent from the JSON.
     */
    @SerializedName("epayCookieTimeout")
    public long epayCookieTimeout;
    @SerializedName("shortPwdEncodeFactor")
    public ShortPwdEncodeFactor shortPwdEncodeFactor;
    @SerializedName("useLiteParam")
    public boolean useLiteParam;
    /**
     * The JSON key is the singular "h5cRoute" while the field holds a list, so the annotation, not
     * the field name, decides what is read.
     */
    @SerializedName("h5cRoute")
    public List<H5cRoute> h5cRoutes;
    @SerializedName("crosId")
    public String crosId;
}
