/*
 * Describes one card type by code and name, whether it can be chosen now, and the face values
 * offered for it.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import java.util.ArrayList;

/**
 * A phone or fuel recharge card type with its face values.
 */
public class RechargeCard {
    public String rechargeCardType;
    public String rechargeCardName;
    public boolean available;
    public ArrayList<FaceValueModel> faceValueList;

    public static class FaceValueModel {
        public String faceValue;
        public String faceValueDesc;
    }
}
