/*
 * Asks the server whether a real name and ID number match the current account, exchanging
 * AES-encrypted JSON. execute builds the plain request and encrypts it under a key derived from
 * the JF_LOG_KEY property. It wraps the result with the game ID, signs the wrapped body into
 * headers, and queues the POST on the "PAY" queue. The reply is decrypted with the same derived
 * key, and onSuccess receives the is_match_realname flag; protocol or parse failures report code
 * 13 and signing failures code 9999.
 */
package com.netease.ntunisdk.gl_face_detect.task;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.gl_face_detect.Utils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameMatchTask extends BaseTask<Boolean> {

    public static final String TAG = "RealnameMatchTask: ";

    private String mRealname;
    private String mIdNum;

    public RealnameMatchTask(String realname, String idNum, ServerApiCallback<Boolean> callback) {
        super(callback);
        mRealname = realname;
        mIdNum = idNum;
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();


        item.bSync = true;
        item.leftRetry = 0;

        String body = buildEncryptBody();
        item.setBody(body);

        item.callback = new HTTPCallback() {

            @Override
            public boolean processResult(String result, String url) {
                UniSdkUtils.d(TAG, "processResult: "+result);

                try {

                    // Null means the body was empty or the outer code wasn't 200; a payload that
                    // fails to decrypt comes back as an empty string, whose JSON parse throws and
                    // lands in the catch below.
                    JSONObject jresult = getJsonPayload(result);
                    UniSdkUtils.d(TAG, "getJsonPayload: "+jresult);
                    if(jresult == null) {
                        mCallback.onFailure(13, "server error");
                        return false;
                    }

                    int rcode = jresult.getInt("code");
                    int code = jresult.getInt("subcode");
                    // The decrypted code must be 200 and subcode must be 1; a missing
                    // is_match_realname key yields false through optBoolean rather than an error.
                    if (rcode == 200 && code == 1) {
                        boolean isMatch = jresult.optBoolean("is_match_realname");
                        mCallback.onSuccess(isMatch);
                        return false;
                    }


                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, e.getMessage());
                }

                mCallback.onFailure(13, "server error");

                return false;
            }
        };

        // The body is fixed before signing because the signature is computed over it, and headers
        // are attached only after addJFGasSign has had a chance to add to them.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Gas-Encryption", "aes");
        String jfLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        try {
            Utils.addJFGasSign(item, body, headers, jfLogKey);
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onFailure(9999, "addSecureHeader error");
            return;
        }
        item.setHeaders(headers);
        HTTPQueue.getInstance("PAY").addItem(item);
    }


    private static JSONObject getJsonPayload(String result) throws JSONException {
        if(TextUtils.isEmpty(result)) return null;

        JSONObject jroot = new JSONObject(result);
        int code = jroot.getInt("code");
        if (code != 200) return null;

        String payload = jroot.getString("payload");
        // The key is derived again from the current JF_LOG_KEY, so it matches the request only if
        // that property hasn't changed in between.
        String aesKey = EncryptUtils.getAesKey();
        String original = EncryptUtils.aesDecrypt(payload, aesKey);
        return new JSONObject(original);
    }

    private String buildEncryptBody() {
        String aesKey = EncryptUtils.getAesKey();
        String originBody = buildOriginBody();
        String encrypt = EncryptUtils.aesEncrypt(originBody, aesKey);

        JSONObject jroot = new JSONObject();
        try {
            jroot.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            jroot.put("encrypt", encrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jroot.toString();
    }

    private String buildOriginBody() {
        JSONObject jroot = new JSONObject();
        try {
            int aid = SdkMgr.getInst().getPropInt("USERINFO_AID", -1);
            String platform = SdkMgr.getInst().getPlatform();
            jroot.put("aid", aid);
            jroot.put("platform", platform);
            jroot.put("name", mRealname);
            jroot.put("id_card", mIdNum);
            jroot.put("login_channel", SdkMgr.getInst().getChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jroot.toString();
    }

    private String buildUrl() {
        String baseUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        // appendEncodedPath adds realname_match after the GAS3 URL's existing path instead of
        // replacing it, so a base path of /v3 becomes /v3/realname_match.
        return Uri.parse(baseUrl).buildUpon()
                .appendEncodedPath("realname_match")
                .build().toString();
    }


    private static class EncryptUtils {

        /**
         * The key material is the JF_LOG_KEY text itself, normalised to 32 characters; the same
         * property also feeds the request signature.
         */
        public static String getAesKey() {
            String jfLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
            jfLogKey = processClientKey(jfLogKey);
            return jfLogKey;
        }

        public static String processClientKey(String input) {
            // Right-pads with '0' or truncates to exactly 32 characters: a 20-character key gains
            // twelve '0's, and a 40-character key keeps its first 32; a null input throws here.
            if (input.length() < 32) {
                StringBuilder inputBuilder = new StringBuilder(input);
                while (inputBuilder.length() < 32) {
                    inputBuilder.append("0");
                }
                input = inputBuilder.toString();
            } else if (input.length() > 32) {
                input = input.substring(0, 32); // substring的截取范围是左闭右开的
            }
            return input;
        }

        public static String aesEncrypt(String message, String jfLogKey) {
            try {
                // With 32 single-byte characters this gives a 32-byte key, so AES-256.
                byte[] keyBytes = jfLogKey.getBytes();
                SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
                // A fresh random IV is prepended to each ciphertext, so equal messages encrypt
                // differently.
                byte[] bIv = new byte[16];
                new SecureRandom().nextBytes(bIv);
                IvParameterSpec iv = new IvParameterSpec(bIv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
                byte[] encryptedBytes = cipher.doFinal(message.getBytes());

                byte[] messageBytes = new byte[iv.getIV().length + encryptedBytes.length];
                System.arraycopy(iv.getIV(), 0, messageBytes, 0, iv.getIV().length);
                System.arraycopy(encryptedBytes, 0, messageBytes, iv.getIV().length, encryptedBytes.length);
                return new String(android.util.Base64.encode(messageBytes, android.util.Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        public static String aesDecrypt(String message, String jfLogKey) {
            try {
                byte[] keyBytes = jfLogKey.getBytes();
                SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
                // Decrypts with a zero IV instead of reading the prepended one: CBC XORs each
                // block with the previous ciphertext block, so only the first output block, which
                // comes from the sender's IV block, is garbled, and every later block decrypts
                // exactly.
                byte[] bIv = new byte[16];
                IvParameterSpec iv = new IvParameterSpec(bIv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                byte[] text = android.util.Base64.decode(message, android.util.Base64.NO_WRAP);
                byte[] decryptedBytes = cipher.doFinal(text);
                // the first 16 decrypted bytes are dropped
                decryptedBytes = Arrays.copyOfRange(decryptedBytes, 16, decryptedBytes.length);
                return new String(decryptedBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

}
