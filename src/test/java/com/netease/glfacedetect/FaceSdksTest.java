/*
 * Checks the GL face-detect and identify SDKs under Robolectric by toggling the shadow camera
 * feature and recording each callback's code and pass flag as text. The first test makes every
 * call without idling and compares the whole ordered list. The second points face detect at a
 * local StubServer and polls for an answer that arrives asynchronously.
 */
package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.netease.gl.glidentify.GLIdentifySdk;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.glfacedetect.bean.FaceDetectData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import stubserver.StubServer;

/** The face SDKs answer a device without camera or detector with a failure, never a pass. */
@RunWith(RobolectricTestRunner.class)
public class FaceSdksTest {

    @Test
    public void faceDetectAndIdentifyFailWithoutCamera() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no camera feature, a call that passes its parameter check must fail with
        // CODE_NO_CAMERA.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        List<String> results = new ArrayList<>();

        GLFaceDetectSDK.init(activity);
        GLFaceDetectSDK.start(activity, new FaceDetectData.Builder().setToken("t1").build(),
                (code, pass, msg) -> results.add("face " + code + " " + pass), 0);
        // Same call without a token: it must fail with CODE_PARAM_ERROR, although the camera is
        // missing as well.
        GLFaceDetectSDK.start(activity, new FaceDetectData.Builder().build(),
                (code, pass, msg) -> results.add("face " + code + " " + pass), 0);

        GLIdentifySdk.init(activity);
        IdentifyData.Builder identify = new IdentifyData.Builder().setToken("t1").setAppKey("app")
                .setChannel("netease").setAccount("acc").setSource(Source.UNI_SDK).setTimestamp(1L);
        // No business type is set yet, so identify must fail with CODE_PARAM_ERROR.
        GLIdentifySdk.startIdentify(activity, identify.build(), (code, ok, msg) -> results.add("identify " + code + " " + ok), 0);
        identify.setBusinessType(BusinessType.PAY);
        GLIdentifySdk.startIdentify(activity, identify.build(), (code, ok, msg) -> results.add("identify " + code + " " + ok), 0);
        // With the camera back, the PAY request passes both checks and must end at
        // CODE_DETECTOR_UNAVAILABLE.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        GLIdentifySdk.startIdentify(activity, identify.build(), (code, ok, msg) -> results.add("identify " + code + " " + ok), 0);

        // No looper is idled before this comparison, so each answer must arrive within its own
        // start call, in call order.
        assertEquals(List.of(
                "face " + GLFaceDetectSDK.CODE_NO_CAMERA + " false",
                "face " + GLFaceDetectSDK.CODE_PARAM_ERROR + " false",
                "identify " + GLIdentifySdk.CODE_PARAM_ERROR + " false",
                "identify " + GLIdentifySdk.CODE_NO_CAMERA + " false",
                "identify " + GLIdentifySdk.CODE_DETECTOR_UNAVAILABLE + " false"), results);
    }

    @Test
    public void faceDetectReachesABusinessHostGivenWithHttp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        StubServer server = StubServer.start();
        // Answers the SDK's init request with code 200, so the flow gets past its network step to
        // the detector.
        server.route("/v1/certification/sdk/slim/bio-detect/init", request -> StubServer.Reply.json(new JSONObject().put("code", 200)));
        List<Integer> codes = new ArrayList<>();
        GLFaceDetectSDK.init(activity);
        GLFaceDetectSDK.start(activity, new FaceDetectData.Builder().setToken("t1").setBusinessDomain(server.url()).build(),
                (code, pass, msg) -> codes.add(code), 0);
        // Polls up to 250 rounds of 20 ms, about 5 s, idling the main looper so a callback posted
        // there can run.
        for (int i = 0; i < 250 && codes.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        assertEquals(List.of(GLFaceDetectSDK.CODE_DETECTOR_UNAVAILABLE), codes);
    }
}
