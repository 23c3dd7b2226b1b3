/*
 * Exchanges a scanned QR code for a login token. The constructor encrypts the code once with the
 * given key and Base64-encodes it. addParams then sends the device id, the game id and that
 * encrypted code.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class QrcodeExchangeTokenRequest extends  BindUserRequest {
    String gameId;
    String deviceId;
    String encryptedCode;

    public QrcodeExchangeTokenRequest(String gameId, String deviceId, byte[] key, String code) {
        super("/api/users/login/qrcode/exchange_token", "");
        this.gameId = gameId;
        this.deviceId = deviceId;
        // Encryption happens at construction, so a null code throws NullPointerException here,
        // before any parameters are built. getBytes() uses the platform default charset.
        this.encryptedCode = Base64Util.encode(CipherUtil2.encrypt(code.getBytes(), key));
    }

    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("encrypt_code", encryptedCode));
    }
}
