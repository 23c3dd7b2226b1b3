/*
 * Carries a QR scan between screens and classifies the scanned text. Plain strings travel as
 * extras. The scanner callback and options are registered in MpayManager registries when the
 * bundle is built and looked up by id when the Intent is read. parseScanData hands the raw scan to
 * QrResultParser, which returns a typed result or null.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.GlobalConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayManager;
import com.netease.mpay.QrCodeScannerCallback;
import com.netease.mpay.ServerUrls;
import com.netease.mpay.codescanner.QrScannerOptions;
import com.netease.mpay.widget.Base64Util;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class QrScannerIntentData extends AuthIntentData {
    public QrCodeScannerCallback scannerCallback;
    public QrScannerOptions scannerOptions;
    /**
     * Public, while qrCodeScannerData and qrCodeScene stay private and are reached through
     * parseScanData and getQrCodeScene.
     */
    public String qrCodeScannerExtraData;
    private String qrCodeScannerData;
    private String qrCodeScene;

    public QrScannerIntentData(CommonData commonData, String qrCodeScannerData, String qrCodeScannerExtraData, String qrCodeScene,
                               AuthenticationCallback callback, QrCodeScannerCallback scannerCallback, QrScannerOptions scannerOptions) {
        super(commonData, callback, null, false);
        this.qrCodeScannerExtraData = qrCodeScannerExtraData;
        this.qrCodeScannerData = qrCodeScannerData;
        this.scannerCallback = scannerCallback;
        this.scannerOptions = scannerOptions;
        this.qrCodeScene = qrCodeScene;
    }

    public QrScannerIntentData(Intent intent) {
        super(intent);

        this.qrCodeScene = getString(intent, IntentExtraKey.QR_CODE_SCENE);
        this.qrCodeScannerData = getString(intent, IntentExtraKey.QR_CODE_SCANNER_DATA);
        this.qrCodeScannerExtraData = getString(intent, IntentExtraKey.QR_CODE_SCANNER_EXTRA_DATA);
        long callbackId = getLong(intent, IntentExtraKey.QR_CODE_SCANNER_CALLBACK);
        // -1 means no callback id was stored; fillBundle omits the id for a null callback.
        this.scannerCallback = (callbackId == -1) ? null : MpayManager.getInstance().qrCodeCallbacks.get(callbackId);
        long optionsId = getLong(intent, IntentExtraKey.QR_CODE_SCANNER_EXT_CALLBACK);
        // The options id follows the same -1 rule.
        scannerOptions = (optionsId == -1) ? null : MpayManager.getInstance().qrScannerOptions.get(optionsId);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);

        putString(bundle, IntentExtraKey.QR_CODE_SCENE, qrCodeScene);
        putString(bundle, IntentExtraKey.QR_CODE_SCANNER_DATA, qrCodeScannerData);
        putString(bundle, IntentExtraKey.QR_CODE_SCANNER_EXTRA_DATA, qrCodeScannerExtraData);
        // Registration happens on each fillBundle call. A null callback or null options writes no
        // id, so the reader gets null.
        if (scannerCallback != null) {
            putLong(bundle, IntentExtraKey.QR_CODE_SCANNER_CALLBACK, MpayManager.getInstance().qrCodeCallbacks.put(scannerCallback));
        }
        if (scannerOptions != null) {
            putLong(bundle, IntentExtraKey.QR_CODE_SCANNER_EXT_CALLBACK, MpayManager.getInstance().qrScannerOptions.put(scannerOptions));
        }
    }

    public QrResultType parseScanData() {
        return new QrResultType.QrResultParser(qrCodeScannerData).parse();
    }

    public String getQrCodeScene() {
        return qrCodeScene;
    }

    /**
     * Tags a parse result with an integer kind: 1 for QrUidResult, 2 for QrActionResult and 3 for
     * QrUuidResult. Neither isTypeOne nor isTypeTwo reports kind 3.
     */
    public static class QrResultType {
        private final int type;

        public QrResultType(int type) {
            this.type = type;
        }

        public boolean isTypeOne() {
            return type == 1;
        }

        public boolean isTypeTwo() {
            return type == 2;
        }

        public static class QrResultParser {
            String data;

            public QrResultParser(String data) {
                this.data = data;
            }

            /**
             * Returns null when the data matches neither recognized form, lacks the needed fields
             * or fails to parse; exceptions are logged, not thrown.
             */
            public QrResultType parse() {
                Logger2.log("parse qr data : " + data);
                if (ServerUrls.isScanUrl(data)) {
                    try {
                        // The URL is built from the trimmed text, so surrounding whitespace
                        // doesn't break parsing.
                        URL url = new URL(data.trim());
                        Map<String, String> query = Base64Util.parseQuery(url);
                        String uuid = query.get("uuid");
                        String uid = query.get("uid");
                        String dataId = query.get("data_id");
                        // data_id takes precedence over uuid: a query with both data_id=7 and
                        // uuid=abc yields a QrUidResult with dataId "7", and uid may be null if it
                        // is absent. A query with neither falls through to null.
                        if (!TextUtils.isEmpty(dataId)) {
                            return new QrUidResult(uid, dataId);
                        } else if (!TextUtils.isEmpty(uuid)) {
                            return new QrUuidResult(uuid);
                        }
                    } catch (Exception e) {
                        Logger2.logException(e);
                    }
                } else if (!GlobalConfig.flagM && ServerUrls.isMpayQrCode(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(this.data);
                        // getString throws JSONException if id or action is missing, and the catch
                        // logs it before null is returned.
                        String id = jsonObject.getString("id");
                        String action = jsonObject.getString("action");
                        return new QrActionResult(id, action);
                    } catch (Exception e) {
                        Logger2.logException(e);
                    }
                }
                return null;
            }
        }
    }

    /**
     * Type 2; QrUidResult uses type 1, so isTypeTwo tells the two apart.
     */
    public static class QrActionResult extends QrResultType {
        public String id;
        public String action;

        QrActionResult(String id, String action) {
            super(2);
            this.id = id;
            this.action = action;
        }
    }

    /**
     * Type 3, the result for a scan URL that has a uuid but no data_id.
     */
    public static class QrUuidResult extends QrResultType {
        public String uuid;

        QrUuidResult(String uuid) {
            super(3);
            this.uuid = uuid;
        }
    }

    /**
     * Type 1. When the parser builds it, dataId is always non-empty, while uid may be null.
     */
    public static class QrUidResult extends QrResultType {
        public String uid;
        public String dataId;

        QrUidResult(String uid, String dataId) {
            super(1);
            this.uid = uid;
            this.dataId = dataId;
        }
    }
}
