package com.netease.ntunisdk;

import android.app.Activity;
import android.os.Looper;

import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the UniSDK as the app's UniSDK plugin does: manager from the shipped config, init, result listener. */
final class NtunisdkTestSupport {
    final Activity activity;
    final List<String> extendResults = new CopyOnWriteArrayList<>();

    NtunisdkTestSupport() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        SdkMgr.getInst().setExtendFuncListener(extendResults::add, ConstProp.LISTENER_CB_UI);
    }

    void ntInit() {
        SdkMgr.getInst().ntInit(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
            }
        });
        idle();
    }

    /** The first result of the game's callback whose methodId is the given one, or null. */
    String result(String methodId) {
        for (String json : extendResults) {
            if (json.contains("\"methodId\":\"" + methodId + "\"")) {
                return json;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers arrive from worker threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }
}
