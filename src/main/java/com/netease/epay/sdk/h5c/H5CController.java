/*
 * Runs one H5C web flow. start registers JavaScript bridge handlers and opens the first
 * H5CWebViewActivity, tagged with this instance's random id. Pages send business results through
 * the static updateH5BizResult and dealResult, which reach the controller registered as "h5c". A
 * result marked shouldExit ends the flow at once. Otherwise the result is kept until the last page
 * closes normally, and handlePageFinish reports it then. deal ends the flow in one of two ways:
 * exitSDK when there is no callback, or by finishing this controller's pages and handing a
 * ControllerResult to the callback.
 */
package com.netease.epay.sdk.h5c;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.hybrid.BankCardOCRHandler;
import com.netease.epay.sdk.h5c.hybrid.CanGoBackOrForwardHandler;
import com.netease.epay.sdk.h5c.hybrid.CanIUseHandler;
import com.netease.epay.sdk.h5c.hybrid.GetBackForwardListHandler;
import com.netease.epay.sdk.h5c.hybrid.GetH5CStorageHandler;
import com.netease.epay.sdk.h5c.hybrid.GetH5cBasicInfoHandler;
import com.netease.epay.sdk.h5c.hybrid.H5cAjaxHandler;
import com.netease.epay.sdk.h5c.hybrid.IsAppInstalledHandler;
import com.netease.epay.sdk.h5c.hybrid.OpenH5CSchemeHandler;
import com.netease.epay.sdk.h5c.hybrid.OpenH5cWebViewHandler;
import com.netease.epay.sdk.h5c.hybrid.SentryHandler;
import com.netease.epay.sdk.h5c.hybrid.SetH5CBackInterceptorHandler;
import com.netease.epay.sdk.h5c.hybrid.SetH5CStorageHandler;
import com.netease.epay.sdk.h5c.hybrid.SetH5cBizResultHandler;
import com.netease.epay.sdk.h5c.hybrid.SetH5cWebViewOptionHandler;
import com.netease.epay.sdk.h5c.hybrid.SetPageResultHandler;
import com.netease.epay.sdk.h5c.mapper.AddCardControllerUrlMapper;
import com.netease.epay.sdk.h5c.msg.H5cBizResultMsg;
import com.netease.epay.sdk.h5c.storage.H5cStorage;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.ui.H5cPageConfig;

import java.util.UUID;

import org.json.JSONObject;

public class H5CController extends BaseController {

    private final String url;
    private final JSONObject callingParam;
    private final String h5cControllerBizId;
    private H5cBizResultMsg h5cBizResult;
    private boolean performanceTracked = false;
    private boolean forceExitMode = false;

    public H5CController(JSONObject rawParams, ControllerCallback callback) {
        super(rawParams, callback);

        // optJSONObject returns null when callingParam is missing. optString returns an empty
        // string when h5cUrl is missing, which getPageConfig treats as no title bar.
        callingParam = rawParams.optJSONObject("callingParam");
        url = rawParams.optString("h5cUrl");
        // This id stays fixed for the controller's life and links each page it launches back to
        // it.
        h5cControllerBizId = UUID.randomUUID().toString();
    }

    static {
        // Runs once, when the class is initialized, including through the Class.forName check in
        // ControllerUrlMappingFactory.create.
        ControllerUrlMappingFactory.register("card", AddCardControllerUrlMapper.class);
    }

    /**
     * Maps bridge method names that pages call to their handler classes. It runs on every start.
     */
    private void addHybridHandlers() {
        Hybrid.addHandlerType("openH5cWebView", OpenH5cWebViewHandler.class);
        Hybrid.addHandlerType("setH5CBackInterceptor", SetH5CBackInterceptorHandler.class);
        Hybrid.addHandlerType("setH5CBusinessResult", SetH5cBizResultHandler.class);
        Hybrid.addHandlerType("setH5CStorage", SetH5CStorageHandler.class);
        Hybrid.addHandlerType("getH5CStorage", GetH5CStorageHandler.class);
        Hybrid.addHandlerType("setH5CWebViewOptions", SetH5cWebViewOptionHandler.class);
        Hybrid.addHandlerType("h5cAjax", H5cAjaxHandler.class);
        Hybrid.addHandlerType("canIUse", CanIUseHandler.class);
        Hybrid.addHandlerType("canGoBackOrForward", CanGoBackOrForwardHandler.class);
        Hybrid.addHandlerType("getBackForwardList", GetBackForwardListHandler.class);
        Hybrid.addHandlerType("isAppInstalled", IsAppInstalledHandler.class);
        Hybrid.addHandlerType("setPageResult", SetPageResultHandler.class);
        Hybrid.addHandlerType("sentry", SentryHandler.class);
        Hybrid.addHandlerType("getH5cBasicInfo", GetH5cBasicInfoHandler.class);
        Hybrid.addHandlerType("openH5CScheme", OpenH5CSchemeHandler.class);
        Hybrid.addHandlerType("bankCardOCR", BankCardOCRHandler.class);
    }

    /**
     * Forwards a result from another flow to the active h5c controller and passes the result's
     * activity along so deal can finish it. It does nothing when no such controller is registered.
     */
    public static void dealResult(ControllerResult result) {
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller != null) {
            controller.deal(new BaseEvent(result.code, result.msg, result.activity));
        }
    }

    private void exitAllActivityByController() {
        // Finishes only the H5CWebViewActivity instances whose id equals this controller's id,
        // leaving pages owned by other controllers open.
        FrameworkActivityManager.getInstance().finishFrom(activity -> {
            if (activity instanceof H5CWebViewActivity) {
                return TextUtils.equals(h5cControllerBizId, ((H5CWebViewActivity) activity).getH5cControllerId());
            } else {
                return false;
            }
        });
    }

    private H5cPageConfig getPageConfig() {
        // A URL such as "…/page?requestNativeTitleBar" gets DEFAULT_TITLE. A URL with no "?", or
        // without that marker, gets NO_TITLE.
        if (TextUtils.isEmpty(url) || !url.contains("?")) {
            return H5cPageConfig.NO_TITLE;
        }
        try {
            // Only the text between the first and second "?" is checked. For "page?" the split
            // drops the trailing empty string, so split[1] throws and the catch returns NO_TITLE.
            String[] split = url.split("\\?");
            String querySegment = split[1];
            if (TextUtils.isEmpty(querySegment) || !querySegment.contains("requestNativeTitleBar")) {
                return H5cPageConfig.NO_TITLE;
            }
            return H5cPageConfig.DEFAULT_TITLE;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C21");
        }
        return H5cPageConfig.NO_TITLE;

    }

    private void handleH5BizResult(H5cBizResultMsg h5cBizResult, FragmentActivity h5cActivity) {
        if (h5cBizResult == null) {
            return;
        }
        this.h5cBizResult = h5cBizResult;
        // forceExitMode is set before deal runs, so handlePageFinish ignores pages that close
        // afterwards and the result is not reported twice.
        if (h5cBizResult.shouldExit) {
            forceExitMode = true;
            BaseEvent event = new BaseEvent(this.h5cBizResult.code, this.h5cBizResult.msg);
            event.isSuccess = this.h5cBizResult.isSuccess;
            event.obj = this.h5cBizResult.data;
            event.activity = h5cActivity;
            deal(event);
        }
    }

    public static void updateH5BizResult(H5cBizResultMsg h5cBizResult, FragmentActivity activity) {
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller == null) {
            return;
        }
        controller.handleH5BizResult(h5cBizResult, activity);
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        if (callback == null) {
            Object obj = event.obj;
            // The quickPayId is passed on only when event.obj is a JSONObject. Otherwise null is
            // passed.
            exitSDK(event, obj instanceof JSONObject ? ((JSONObject) obj).optString("quickPayId") : null);
        } else {
            String code = event.code;
            String msg = event.msg;
            JSONObject obj = new JSONObject();
            // A stored business result replaces the event's code, msg and data. This means events
            // forwarded by dealResult also report the page's stored result.
            if (h5cBizResult != null) {
                code = h5cBizResult.code;
                msg = h5cBizResult.msg;
                obj = h5cBizResult.data;
            }
            // The event's own page is finished first, then every other page tagged with this
            // controller, and only then is the callback invoked.
            if (event.activity != null && !event.activity.isFinishing()) {
                event.activity.finish();
            }
            exitAllActivityByController();
            ControllerResult result = new ControllerResult(code, msg);
            result.otherParams = obj;
            exitByCallBack(result);
        }
    }

    public JSONObject getCallingParams() {
        return callingParam;
    }

    public H5cBizResultMsg getH5cBizResult() {
        return h5cBizResult;
    }

    /**
     * Reports the end of the flow only when no forced exit is under way, the closing page finished
     * for NORMAL, and at most one H5CWebViewActivity is still counted. Closing a page that sits
     * above another H5C page therefore reports nothing. With no stored result it reports code
     * FC0000 with a fixed user-exit message.
     */
    public void handlePageFinish(H5CWebViewActivity pageActivity) {
        if (forceExitMode) {
            return;
        }
        Constants.ActivityFinishReason finishReason = pageActivity.getFinishReason();
        if (finishReason != Constants.ActivityFinishReason.NORMAL) {
            return;
        }

        int size = FrameworkActivityManager.getInstance().sizeOfActivity(H5CWebViewActivity.class);
        if (size > 1) {
            return;
        }

        if (h5cBizResult != null) {
            BaseEvent event = new BaseEvent(h5cBizResult.code, h5cBizResult.msg, pageActivity);
            event.obj = h5cBizResult.data;
            deal(event);
        } else {
            deal(new BaseEvent("FC0000", "用户手动退出该业务", pageActivity));
        }
    }

    public boolean isPerformanceTracked() {
        return performanceTracked;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // H5cStorage is cleared through a static call after base teardown, so stored values do not
        // outlive this controller.
        H5cStorage.clear();
    }

    public void setPerformanceTracked() {
        // Only ever switches the flag on, so it stays set for the rest of this controller's life.
        performanceTracked = true;
    }

    @Override
    public void start(Context context) {
        super.start(context);
        // Handlers are registered before launch so that bridge calls from the first page find
        // their handler.
        addHybridHandlers();

        H5CWebViewActivity.launch(h5cControllerBizId, context, url, getPageConfig());
    }
}
