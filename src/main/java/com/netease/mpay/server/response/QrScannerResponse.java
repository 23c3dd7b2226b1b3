/*
 * Describes a scanned code as either a login request or a pay request, chosen by type, and moves
 * the whole object through intents as one Serializable extra under QR_CODE_ACTION. fromQrCodeInfo
 * builds the pay form, writeToBundle or fillBundle stores it, and fromIntent reads it back.
 */
package com.netease.mpay.server.response;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentExtraKey;
import com.netease.payconfirm.PayQrCodeInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a scanned code is for: a login on another device (the code, the game and app asking,
 * the login channels offered) or an order to pay (order id, pay-confirmation id, the order's
 * account). It travels whole in the pages' intents.
 */
public class QrScannerResponse implements Serializable {
    public enum Type {
        QRCODE_LOGIN,
        QRCODE_PAY
    }

    public static class OrderInfo implements Serializable {
        public String orderId;
    }

    public static class UserInfo implements Serializable {
        public String uid;
        public String account;
        public int loginType;
    }

    public Type type;
    public String code;
    public String gameId;
    public String gameName;
    public String appName;
    /**
     * channels and userInfo start non-null, so a response from fromQrCodeInfo still has an empty
     * channel list and a blank UserInfo.
     */
    public ArrayList<Integer> channels = new ArrayList<Integer>();
    public String orderId;
    public String confirmId;
    public OrderInfo orderInfo;
    public UserInfo userInfo = new UserInfo();

    /** A scanned pay confirmation: only its confirm id and order id are known. */
    public static QrScannerResponse fromQrCodeInfo(PayQrCodeInfo info) {
        QrScannerResponse response = new QrScannerResponse();
        response.type = Type.QRCODE_PAY;
        response.confirmId = info.confirmId;
        response.orderId = info.orderId;
        // The order id is stored twice, at top level and inside orderInfo, so readers of either
        // field see the same value.
        response.orderInfo = new OrderInfo();
        response.orderInfo.orderId = info.orderId;
        return response;
    }

    public static QrScannerResponse fromIntent(Intent intent) {
        // Returns null when the extra is absent or holds another type, rather than throwing a
        // ClassCastException.
        Serializable value = IntentData.getSerializable(intent, IntentExtraKey.QR_CODE_ACTION);
        return value instanceof QrScannerResponse ? (QrScannerResponse) value : null;
    }

    public void writeToBundle(Bundle bundle) {
        IntentData.putSerializable(bundle, IntentExtraKey.QR_CODE_ACTION, this);
    }

    public void fillBundle(Bundle bundle) {
        writeToBundle(bundle);
    }
}
