/*
 * Routes string keys to controller classes listed in a manifest, creating each controller by
 * reflection with a JSON params object and a callback, then starting it. Started controllers are
 * kept in a key map, where a newer controller of the same key shadows and remembers the older one,
 * and in an ordered list whose last entry is the top controller. route can first redirect to
 * another key, either an h5c page or the faceH5 flow, by calling itself. Each push and pop records
 * step names for data points, and clearAllControllers resets all of this state. initCtrlManifest
 * must run before route, otherwise every key ends in an FC0008 error.
 */
package com.netease.epay.sdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.datac.DataPointCaches;
import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;
import com.netease.epay.sdk.h5c.ControllerUrlMappingFactory;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ControllerRouter {

    /**
     * Ordered stack of live controllers; the last element is the top one used by getTopCtrl and
     * getTopBus.
     */
    private static ArrayList<BaseController> controllerList = new ArrayList<>();
    /**
     * Maps a ctrlKey to a fully qualified controller class name; null until initCtrlManifest is
     * called.
     */
    private static Map<String, String> ctrl_manifest;
    /**
     * Simple name of every controller cached since the last clear, DeviceRegister ones included;
     * copy-on-write so getControllerSteps can join it without taking the class lock.
     */
    private static List<String> controllerSteps = new CopyOnWriteArrayList<>();

    /**
     * Holds only the newest controller per key; older ones of the same key stay reachable through
     * preSameTypeCtrl.
     */
    private static HashMap<String, BaseController> controllers = new HashMap<>(16, 0.75f);

    /**
     * Keys that shouldInterceptByH5c first tries to redirect to an h5c page.
     */
    private static final List<String> H5C_INTERCEPT_CONTROLLERS = new ArrayList<String>() {{
        add("card");
    }};

    /**
     * Appends the given text plus a comma to the shared data-point step buffer, without touching
     * the controller lists or lastStep.
     */
    public static void appendQvhuaStep(String qvhuaStep) {
        StringBuilder controllerSteps = DataPointCaches.getControllerSteps();
        controllerSteps.append(qvhuaStep + ",");
    }

    // 当controller非空时，缓存的是启动的controller需要append启动过的中间controller；
    // 当controller为空，append当前controllerList的top controller，规避上一步启动的controller未被append的情况
    // 若append的controller为注册，则不追加
    private static String lastStep;

    private static void appendStep(BaseController controller) {
        String currentStep = null;
        if (controller != null) {
            currentStep = controller.getClass().getSimpleName();
            controllerSteps.add(currentStep);
        }
        // Names containing DeviceRegister stay in the controllerSteps list but are left out of the
        // data-point buffer.
        if (currentStep != null && currentStep.contains("DeviceRegister")) {
            return;
        }
        StringBuilder controllerSteps = DataPointCaches.getControllerSteps();
        if (null == controllerSteps) {
            controllerSteps = new StringBuilder();
        }
        if (controller != null) {
            controllerSteps.append(controller.getClass().getSimpleName() + ",");
        } else if (controllerList != null && controllerList.size() > 0) {
            BaseController last = controllerList.get(controllerList.size() - 1);
            if (last != null) {
                String lastStepName = last.getClass().getSimpleName();
                if (!TextUtils.equals(lastStep, lastStepName)) {
                    controllerSteps.append(lastStepName).append(",");
                    lastStep = lastStepName;
                }
            }
        }
    }

    // 缓存ctrl，拼接footprint，缓存preCtrl，用以controller移除时恢复同类型的上一个ctrl
    public static void cacheCtrl(String ctrlKey, BaseController controller) {
        // The previous controller of this key must be read before put replaces it, e.g. caching B
        // under pay while A is there gives B.preSameTypeCtrl = A and the entry pay -> B.
        controller.preSameTypeCtrl = controllers.get(ctrlKey);
        controllers.put(ctrlKey, controller);
        controllerList.add(controller);
        appendStep(controller);
    }

    /**
     * Acts only for the register key and only while no turbo exists; the class is loaded by name,
     * so a build without it just logs and continues.
     */
    private static void checkIfInitH5cWebTurbo(String ctrlKey, Context context) {
        // check if H5CWebTurbo existed
        if (!"register".equals(ctrlKey)) {
            return;
        }
        if (BaseData.h5cWebTurbo != null) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("com.netease.epay.sdk.h5c.turbo.H5CWebTurbo");
            AbsWebTurbo turbo = (AbsWebTurbo) clazz.getDeclaredConstructor().newInstance();
            BaseData.h5cWebTurbo = turbo;
            turbo.init(context, BaseData.h5cWebTurboConfig);
        } catch (Exception e) {
            LogUtil.i("H5CWebTurbo not found, ignore it.");
        }
    }

    /**
     * Destroys each controller still in the key map, then empties both collections and every step
     * record so step recording starts again from empty.
     */
    public synchronized static void clearAllControllers() {
        Collection<BaseController> ctrls = controllers.values();
        if (ctrls != null) {
            for (BaseController controller : ctrls) {
                controller.destroy();
            }
        }
        controllers.clear();
        controllerList.clear();
        DataPointCaches.clearCtrlSteps();
        lastStep = null;
        controllerSteps.clear();
    }

    /**
     * With no callback the error exits through BaseData.callExit; otherwise it is handed back as a
     * ControllerResult.
     */
    public static void dealError(String code, String errorMsg, ControllerCallback callback) {
        if (callback == null) {
            BaseData.callExit(code, errorMsg);
        } else {
            callback.sendResult(new ControllerResult(code, errorMsg));
        }
    }

    /**
     * Falls back to the global bus from BaseData when no controller is registered under the key.
     */
    public static CustomerDataBus getBusByCtrlKey(String ctrlKey) {
        BaseController ctrl = getController(ctrlKey);
        if (ctrl == null) {
            return BaseData.getBus();
        } else {
            return ctrl.getBus();
        }
    }


    /**
     * Unchecked cast: the caller's target type decides T, so a mismatch shows up as a
     * ClassCastException at the call site.
     */
    public synchronized static <T> T getController(String ctrlName) {
        if (controllers == null) {
            return null;
        }
        return (T) controllers.get(ctrlName);
    }

    public static String getControllerSteps() {
        return TextUtils.join(",", controllerSteps);
    }

    /**
     * Lists controllers bottom to top, each followed by a comma and a space, e.g. A then B gives
     * "A, B, ".
     */
    public synchronized static String getCtrlChain() {
        StringBuilder sb = new StringBuilder();
        if (controllerList != null) {
            for (BaseController controller : controllerList) {
                sb.append(controller.getClass().getSimpleName()).append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Falls back to the global bus from BaseData when the stack is empty.
     */
    public synchronized static CustomerDataBus getTopBus() {
        BaseController controller = getTopCtrl();
        if (controller != null) {
            return controller.getBus();
        } else {
            return BaseData.getBus();
        }
    }

    public synchronized static BaseController getTopCtrl() {
        if (controllerList != null && controllerList.size() > 0) {
            return controllerList.get(controllerList.size() - 1);
        }
        return null;
    }

    public static void initCtrlManifest(Map<String, String> map) {
        ctrl_manifest = map;
    }

    /**
     * Checks for the OCR activity class on the classpath; a missing class means false.
     */
    public static boolean isSupportBankOcr() {
        try {
            Class.forName("com.netease.epay.brick.ocrkit.bank.BankCardActivity");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * A face degrade rule in the config turns face off even when the face module is present;
     * otherwise the presence of the class decides.
     */
    public static boolean isSupportFaceSdk() {
        if (BaseData.sCfgData != null && DemoteCfgData.processRuleResult(null, BaseData.sCfgData.faceDegrade)) {
            return false;
        }
        try {
            Class.forName("com.netease.epay.sdk.face.controller.FaceController");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean supportPluginMode() {
        try {
            Class.forName("com.netease.epay.sdk.main.PluginSupport");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean supportSwitchAccount() {
        try {
            Class.forName("com.netease.epaysdk.sac.urs.UrsHandler");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Example: with pay -> B shadowing A and the list [A, B], removing pay destroys B, restores
     * pay -> A, leaves [A], and appendStep(null) records A as the new top.
     */
    public synchronized static void removeController(String ctrlKey) {
        if (controllers == null || ctrlKey == null) {
            return;
        }

        BaseController baseController = removeCtrl(ctrlKey);
        if (baseController != null) {
            baseController.destroy();
        }
        int index = controllerList.indexOf(baseController);
        if (index >= 0) {
            controllerList.remove(index);
        }

        appendStep(null);
    }
    private static BaseController removeCtrl(String ctrlKey) {
        BaseController baseController = controllers.remove(ctrlKey);
        if (baseController != null) {
            BaseController preCtrl = baseController.preSameTypeCtrl;
            if (preCtrl != null)
                controllers.put(ctrlKey, preCtrl);
        }
        return baseController;
    }

    /**
     * Synchronized on the class; the interception helpers call route again on the same thread,
     * which the reentrant monitor allows.
     */
    public synchronized static void route(String ctrlKey, Context context, JSONObject params, ControllerCallback callback) {

        // 当主流程是register时，检查是否有h5cWebTurbo类的引入，如有，进行初始化
        checkIfInitH5cWebTurbo(ctrlKey, context);

        // H5c interception comes before the manifest lookup, so an intercepted key needs no
        // manifest entry of its own; only h5c does.
        if (shouldInterceptByH5c(ctrlKey, context, params, callback)) {
            return;
        }

        String ctrlClassStr = null;
        if (ctrl_manifest != null) {
            ctrlClassStr = ctrl_manifest.get(ctrlKey);
        }
        if (TextUtils.isEmpty(ctrlClassStr)) {
            dealError("FC0008", "找不到key对应的controller", callback);
            return;
        }
        // The key is set before the face check, so a face redirect overwrites it with faceH5 in
        // the nested route.
        if (callback != null) {
            callback.setKey(ctrlKey);
        }

        if (params == null) {
            params = new JSONObject();
        }
        // Gives the new controller the current top controller's bus unless the caller supplied
        // one; a redirect keeps it because the same params object is passed on.
        if (!params.has("customDataBus")) {
            LogicUtil.jsonPut(params, "customDataBus", getTopBus());
        }

        if (shouldIntercept(ctrlKey, context, params, callback)) {
            return;
        }

        try {
            Class<?> controllerClass = Class.forName(ctrlClassStr);
            Constructor constructor = controllerClass
                .getConstructor(JSONObject.class, ControllerCallback.class);
            // Controllers must have a public constructor taking exactly (JSONObject,
            // ControllerCallback); otherwise getConstructor throws and the generic FC0008 error is
            // reported.
            BaseController controller = (BaseController) constructor.newInstance(params, callback);

            // Cached before start, so code run from start already sees this controller as the top.
            cacheCtrl(ctrlKey, controller);
            SpeedManager.getInstance().onBizStart(ctrlKey);
            LogUtil.i("start Controller：" + ctrlClassStr);
            controller.start(context);
        } catch (ClassNotFoundException e) {
            ExceptionUtil.printException(e, "EP01E3_P");
            dealError("FC0008", "操作失败，暂不支持：" + ctrlKey, callback);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP01E4_P");
            dealError("FC0008", "操作失败:ControllerRouter:route", callback);
        }
    }

    /**
     * 根据key，来跳转到其他flow的拦截
     * @return true: 其他flow跳转到本flow拦截
     */
    private static boolean shouldIntercept(String ctrlKey, Context context, JSONObject params, ControllerCallback callback) {
        // 若是人脸，并且未引入人脸依赖，则跳转到H5
        if ("face".equals(ctrlKey) && !isSupportFaceSdk()) {
            // The same params and callback go to the faceH5 key, which therefore must be in the
            // manifest.
            route("faceH5", context, params, callback);
            return true;
        }
        return false;
    }

    private static boolean shouldInterceptByH5c(String ctrlKey, Context context, JSONObject params, ControllerCallback callback) {
        if (!H5C_INTERCEPT_CONTROLLERS.contains(ctrlKey)) {
            return false;
        }
        ControllerUrlMapping mapping = ControllerUrlMappingFactory.create(ctrlKey);
        if (mapping == null) {
            return false;
        }
        String h5cUrl = mapping.getH5cUrl(params);
        if (TextUtils.isEmpty(h5cUrl)) {
            return false;
        }
        // The original key and the target URL are written into the caller's params before convert
        // builds the params for the h5c controller.
        LogicUtil.jsonPut(params, "originController", ctrlKey);
        LogicUtil.jsonPut(params, "h5cUrl", h5cUrl);
        route("h5c", context, mapping.convert(params), callback);
        return true;
    }


}
