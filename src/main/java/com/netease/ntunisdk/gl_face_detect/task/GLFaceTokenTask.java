/*
 * Requests a face-detection token from the server for a scene, real name and ID number. A caller
 * sets the inputs with addGLFaceDetectData and then calls execute. execute may first redirect the
 * shared Consts.SERVER_URL, then builds a JSON POST body from the inputs plus SDK properties and
 * queues it on the "PAY" HTTP queue. The response callback passes the face_token string to
 * onSuccess or reports failure code 5.
 */
package com.netease.ntunisdk.gl_face_detect.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.gl_face_detect.Consts;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;

import org.json.JSONException;
import org.json.JSONObject;

public class GLFaceTokenTask extends BaseTask<String> {

    public static final String TAG = "GLFaceTokenTask: ";

    private String mScene;
    private String mRealname;
    private String mIdNum;

    public GLFaceTokenTask(ServerApiCallback<String> callback) {
        super(callback);

    }

    /**
     * Copies the fields out of data, so later changes to data don't reach the request; returns
     * this so execute can be chained.
     */
    public GLFaceTokenTask addGLFaceDetectData(String scene, GLFaceDetectData data){
        mScene = scene;
        mRealname = data.realname;
        mIdNum = data.idNum;
        return this;
    }

    @Override
    public void execute() {
        // Must run before buildUrl, because it can rewrite the static Consts.SERVER_URL that
        // buildUrl reads, and that rewrite stays in place for every later task.
        checkServerUrl();
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();

        item.bSync = true;
        item.leftRetry = 0;

        String body = buildBody();

        item.setBody(body);
        item.callback = new HTTPCallback() {

            @Override
            public boolean processResult(String result, String url) {
                UniSdkUtils.d(TAG, "processResult: "+result);

                // Only a non-empty body whose code is 0 counts as success; an empty body, another
                // code, malformed JSON or a missing face_token all fall through to failure code 5.
                if(!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jresult = new JSONObject(result);
                        if (jresult.getInt("code") == 0) {
                            String token = jresult.getString("face_token");

                            mCallback.onSuccess(token);
                            return false;
                        }

                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, e.getMessage());
                    }
                }

                mCallback.onFailure(5, "server error");

                return false;
            }
        };

        HTTPQueue.getInstance("PAY").addItem(item);
    }


    private String buildBody() {
        JSONObject jroot = new JSONObject();

        try {
            // JSONObject.put drops a key whose value is null, so calling execute without
            // addGLFaceDetectData sends no scene, realname or id_num.
            jroot.put("scene", mScene);
            jroot.put("realname", mRealname);
            jroot.put("id_num", mIdNum);
            jroot.put("game_id", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            jroot.put("login_channel", SdkMgr.getInst().getChannel());
            jroot.put("app_channel", SdkMgr.getInst().getAppChannel());

            String token = SdkMgr.getInst().getPropStr("UNISDK_JF_ACCESS_TOKEN");
            // Prefers the access token and falls back to the gas token only when the access token
            // is empty.
            if (TextUtils.isEmpty(token)) {
                token = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS_TOKEN");
            }
            jroot.put("gas_access_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jroot.toString();
    }

    private String buildUrl() {
        // path replaces any path already in SERVER_URL, keeping only its scheme and host.
        return Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/users/face_recognition/get_ds_token")
                .build().toString();
    }

    private static void checkServerUrl() {
        String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        if (TextUtils.isEmpty(gas3Url)) {
            UniSdkUtils.d(TAG, "gas3Url empty, skip check.");
            return;
        }
        if (gas3Url.contains("test")) {
            Consts.SERVER_URL = "https://api-test.example";
        }
    }
}
