/*
 * Times an SDK business flow from the SDK API call to the first and final draw of its first page,
 * and reports it to Sentry as a performance transaction. Callers drive one shared instance:
 * onSdkAPIStart, onBizStart for register and then the business, onPageCreate, onApiLoadStart/End
 * for configured APIs, onPageDrawEnd, then onPageCreated and, for H5 pages, onH5PerformanceLoaded.
 * A business is tracked only after register has started and only if remote config enables it for
 * the host package. finish reports for two exact controller routes, samples by a configured rate,
 * then clears per-flow state.
 */
package com.netease.epay.sdk.base.speed;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.epay.lib.sentry.EpaySentry;
import com.netease.epay.lib.sentry.SentrySpan;
import com.netease.epay.lib.sentry.SentryTags;
import com.netease.epay.lib.sentry.SentryTransaction;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.qconfig.SentrySampleRateConfig;
import com.netease.epay.sdk.base.qconfig.SpeedManagerConfig;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.ExpandWatch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpeedManager {
    protected static final String TAG = "epaySdkSpeed";
    private static final String REGISTER = "register";
    private static SpeedManager INSTANCE;

    /**
     * Keyed by API url and filled by resetPageApiRequestStatus from the page config, so an empty
     * map means the current page has no APIs to wait for.
     */
    private final Map<String, PageApiInfo> pageApiStatusMap = new HashMap<>();
    /**
     * Start time in millis per biz type, register included; the register entry is what lets a
     * later biz type become current.
     */
    private final Map<String, Long> bizStartTimeMap = new HashMap<>();
    private String currentBizType;
    /**
     * Set by onPageCreate; draw and API callbacks only count while this is set, and draw callbacks
     * only for this key.
     */
    private String pageObjectKey;

    private long pageCreateTime; //页面创建时间
    private long initialDrawEndTime; //首屏绘制完成
    private long finalDrawEndTime; //最后一个接口响应返回后最后一次绘制完成
    /**
     * Time of the first accepted onApiLoadStart on the page; later starts don't move it.
     */
    private long allApiLoadStartTime;
    private long allApiLoadEndTime; //所有接口和请求的网络请求响应时间结束


    /**
     * H5 web-vital values from onH5PerformanceLoaded; zero means not reported and is skipped.
     */
    private double cls, fcp, fp, fid, lcp;
    private boolean isH5PerformanceLoaded;

    private SpeedManagerConfig speedManagerConfig;
    private String hostPkg;

    private String h5Url;
    private long webViewCreateTime;
    private long webViewReadyTime;
    /**
     * Set by onSdkAPIStart and not reset by clean; it anchors every duration and the transaction
     * start.
     */
    private long sdkApiStartTime;

    private SpeedManager() {
    }

    public static SpeedManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SpeedManager();
        }
        return INSTANCE;
    }

    /**
     * Adds a span named after the business from page creation to final draw, with a webview child
     * only when markWebViewCreate supplied both times, then the H5 measurements.
     */
    private void addBizSpan(SentryTransaction transaction) {

        SentrySpan bizRenderSpan = transaction.startChild("ui.render", currentBizType, null);
        bizRenderSpan.setStartTimestamp(pageCreateTime);
        bizRenderSpan.setTimestamp(finalDrawEndTime);

        if (webViewCreateTime > 0 && webViewReadyTime > 0) {
            SentrySpan webViewCreateSpan = bizRenderSpan.startChild(transaction, "ui.render", "webview_create", null);
            webViewCreateSpan.setStartTimestamp(webViewCreateTime);
            webViewCreateSpan.setTimestamp(webViewReadyTime);
        }

        addPerformanceMeasures(transaction);
    }


    private void addPerformanceMeasures(SentryTransaction transaction) {

        // H5 timings except CLS are shifted by the gap from SDK start to webview ready: ready 1300
        // ms after start and LCP 800 gives 2100. CLS is added unshifted.
        long webViewOffset = webViewReadyTime - sdkApiStartTime;
        if (lcp > 0) {
            transaction.addMeasurement("lcp", lcp + webViewOffset);
        }
        if (fcp > 0) {
            transaction.addMeasurement("fcp", fcp + webViewOffset);
        }
        if (fp > 0) {
            transaction.addMeasurement("fp", fp + webViewOffset);
        }
        if (cls > 0) {
            transaction.addMeasurement("cls", cls);
        }
        if (fid > 0) {
            transaction.addMeasurement("fid", fid + webViewOffset);
        }
    }


    private void addRegisterSpan(SentryTransaction transaction) {

        // The register span runs from register start to business start and is left out if either
        // entry is missing.
        Long registerStart = bizStartTimeMap.get(REGISTER);
        Long bizStart = bizStartTimeMap.get(currentBizType);
        if (registerStart != null && bizStart != null) {
            SentrySpan registerSpan = transaction.startChild("http.client", "device_register", null);
            registerSpan.setStartTimestamp(registerStart);
            registerSpan.setTimestamp(bizStart);
        }
    }

    /**
     * With no APIs configured the page counts as loaded; otherwise every non-optional entry needs
     * a non-negative cost time, and optional APIs never block.
     */
    private boolean allApiLoaded() {
        if (!hasApiConfig()) {
            return true;
        }

        for (Map.Entry<String, PageApiInfo> item : pageApiStatusMap.entrySet()) {
            PageApiInfo info = item.getValue();
            if (info != null && !info.isOpt()) {
                if (info.getCostTime() < 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds a multi-line text breakdown and, if given, fills the expand builder with t0 SDK to
     * register, t1 register to business, t2 business total, t3 business to page create, t4..t7
     * initial draw, API load, final draw and total; s2 is total in whole seconds, so 2500 ms gives
     * "2". Register and current business entries must both exist, as their Long values are
     * unboxed.
     */
    private String aquireInfos(ExpandWatch.ExpandBuilder expandBuilder) {
        long t0 = bizStartTimeMap.get(REGISTER) - sdkApiStartTime;
        long t1 = bizStartTimeMap.get(currentBizType) - bizStartTimeMap.get(REGISTER);
        long t2 = getBizTotalTime();
        long t3 = pageCreateTime - bizStartTimeMap.get(currentBizType);
        long t4 = getInitialDrawTime();
        long t5 = getApiLoadTime();
        long t6 = getFinalDrawTime();
        long t7 = getTotalTime();
        StringBuffer infos = new StringBuffer();
        infos.append("\nbizType:").append(currentBizType);
        infos.append("\nSDK API:").append(t0);
        infos.append("\nregister:").append(t1);
        infos.append("\n").append(currentBizType).append(" bizTotal:").append(t2);
        infos.append("\n").append(currentBizType).append(":").append(t3);
        infos.append("\n------------------");

        PageSpeedConfig curConfig = hasPageSpeedConfig(currentBizType);
        if (curConfig != null) {
            infos.append("\npageName:").append(curConfig.page);
        }
        infos.append("\nsdkUrl:").append(SdkConfig.getUrl());
        infos.append("\ninitialDraw:").append(t4);
        infos.append("\nallApiLoad:").append(t5);
        for (Map.Entry<String, PageApiInfo> item : pageApiStatusMap.entrySet()) {
            PageApiInfo info = item.getValue();
            if (info != null) {
                infos.append("\n    ").append(info.getApi()).append(":").append(info.getCostTime());
            }
        }
        infos.append("\nfinalDraw:").append(t6);
        infos.append("\ntotal:").append(t7);

        //添加扩展信息
        if (expandBuilder != null) {
            expandBuilder.expand("s0", currentBizType);
            expandBuilder.expand("s1", SdkConfig.getUrl());
            expandBuilder.expand("s2", String.valueOf(t7 / 1000));
            expandBuilder.expand("t0", t0);
            expandBuilder.expand("t1", t1);
            expandBuilder.expand("t2", t2);
            expandBuilder.expand("t3", t3);
            expandBuilder.expand("t4", t4);
            expandBuilder.expand("t5", t5);
            expandBuilder.expand("t6", t6);
            expandBuilder.expand("t7", t7);
        }
        return infos.toString();
    }

    /**
     * Resets per-flow state only; sdkApiStartTime, h5Url, hostPkg and the config are kept.
     */
    private void clean() {
        bizStartTimeMap.clear();
        pageApiStatusMap.clear();
        currentBizType = null;
        pageObjectKey = null;
        pageCreateTime = 0;
        initialDrawEndTime = 0;
        finalDrawEndTime = 0;
        allApiLoadStartTime = 0;
        allApiLoadEndTime = 0;

        cls = 0;
        fcp = 0;
        fp = 0;
        lcp = 0;
        fid = 0;
        webViewCreateTime = 0;
        webViewReadyTime = 0;
        isH5PerformanceLoaded = false;
    }

    private void finish() {
        String controllerSteps = ControllerRouter.getControllerSteps();
        LogUtil.d(TAG, "finish: " + controllerSteps);

        // Reports only when the steps are exactly DeviceRegisterController followed by
        // H5CController or AddOrVerifyCardController.
        if (isFirstH5cRoute(controllerSteps) || isFirstNativeRoute(controllerSteps)) {
            reportIfNeed();
        }
        // Clears after every finish, reported or not, so a second finish in the same flow sees
        // pageCreateTime 0, getTotalTime returns -1 and nothing is reported.
        clean();

    }

    /**
     * First API start to last API end; -1 when no APIs are configured or none has started or
     * finished.
     */
    private long getApiLoadTime() {
        if (hasApiConfig()) {
            if (allApiLoadEndTime > 0 && allApiLoadStartTime > 0) {
                return allApiLoadEndTime - allApiLoadStartTime;
            }
        }
        return -1;
    }

    /**
     * Business start to final draw, falling back to first draw; the current biz entry must exist,
     * since the Long is unboxed.
     */
    private long getBizTotalTime() {
        if (finalDrawEndTime > 0) {
            return finalDrawEndTime - bizStartTimeMap.get(currentBizType);
        } else if (initialDrawEndTime > 0) {
            return initialDrawEndTime - bizStartTimeMap.get(currentBizType);
        }
        return -1;
    }


    /**
     * Last API response to final draw; -1 if either is unset.
     */
    private long getFinalDrawTime() {
        if (finalDrawEndTime > 0) {
            if (allApiLoadEndTime > 0) {
                return finalDrawEndTime - allApiLoadEndTime;
            }
        }
        return -1;
    }

    private long getInitialDrawTime() {
        if (pageCreateTime > 0) {
            if (initialDrawEndTime > 0) {
                return initialDrawEndTime - pageCreateTime;
            }
        }
        return -1;
    }

    /**
     * SDK start to final draw when known, else to first draw via pageCreateTime plus the initial
     * draw time: SDK at 1000, page at 1400, first draw at 1700 gives 700.
     */
    private long getTotalTime() {
        if (sdkApiStartTime > 0 && pageCreateTime > 0) {
            if (finalDrawEndTime > 0) {
                return finalDrawEndTime - sdkApiStartTime;
            } else {
                return (pageCreateTime + getInitialDrawTime()) - sdkApiStartTime;
            }
        }
        return -1;
    }

    private boolean hasApiConfig() {
        return !pageApiStatusMap.isEmpty();
    }

    /**
     * Non-null only when config is loaded, enabled for hostPkg and lists the biz type; callers
     * treat null as not tracked.
     */
    private PageSpeedConfig hasPageSpeedConfig(String bizType) {
        if (speedManagerConfig != null
                && speedManagerConfig.isEnable(hostPkg)
                && speedManagerConfig.containsBizType(bizType)) {
            return speedManagerConfig.getPageSpeedConfig(bizType);
        }
        return null;
    }

    private boolean hasUrl(String url) {
        return pageApiStatusMap.containsKey(url);
    }

    /**
     * True until both a tracked business and a page are set, which turns API and draw callbacks
     * into no-ops.
     */
    private boolean intercept() {
        return TextUtils.isEmpty(currentBizType) || TextUtils.isEmpty(pageObjectKey);
    }

    /**
     * Steps must match exactly, so an extra or reordered step means no report.
     */
    private boolean isFirstH5cRoute(String controllerSteps) {
        return "DeviceRegisterController,H5CController".equals(controllerSteps);
    }

    private boolean isFirstNativeRoute(String controllerSteps) {
        return "DeviceRegisterController,AddOrVerifyCardController".equals(controllerSteps);
    }

    private void reportIfNeed() {
        long total = getTotalTime();
        // Skips flows with no usable total, such as when no page was created.
        if (total <= 0) {
            return;
        }

        SentrySampleRateConfig config = SentrySampleRateConfig.query();
        double randomValue = Math.random();
        double sampleRate = config.getLaunchPerfSampleRate();
        // Keeps a flow with probability equal to the rate: at 0.2, random values above 0.2, about
        // 80% of flows, are dropped.
        if (randomValue > sampleRate) {
            return;
        }

        reportToSentryPerformance();
    }

    private void reportToSentryPerformance() {

        String transactionName = "sdk_performance_" + currentBizType;
        LogUtil.d(TAG, "report performance: " + transactionName);
        SentryUploadUtil.addUserIfNeed();
        SentryTransaction transaction = EpaySentry.startTransaction(transactionName, "ui.action");
        // With no transaction returned, nothing is reported.
        if (transaction == null) {
            return;
        }
        setupTransaction(transaction);
        transaction.finish("ok");

        // The transaction is already finished; only the upload runs on the background dispatcher.
        BackgroundDispatcher.getInstance().execute(() -> EpaySentry.captureTransaction(transaction));

    }


    /**
     * Drops the previous page's APIs and tracks configured ones only when pageName equals the
     * configured page; an API in both lists ends up optional, since optional entries are put last.
     */
    private void resetPageApiRequestStatus(String pageName) {
        if (pageApiStatusMap != null) {
            pageApiStatusMap.clear();
        }
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        PageSpeedConfig curConfig = hasPageSpeedConfig(currentBizType);
        if (curConfig == null) {
            return;
        }
        if (pageName.equals(curConfig.page)) {
            for (String api : curConfig.apiList) {
                pageApiStatusMap.put(api, new PageApiInfo(api, false));
            }
            for (String api : curConfig.optApiList) {
                pageApiStatusMap.put(api, new PageApiInfo(api, true));
            }
        }
    }

    /**
     * Starts the transaction at SDK start and ends it at final draw; the H5 URL's parts become
     * tags.
     */
    private void setupTransaction(SentryTransaction transaction) {

        transaction.setStartTimestamp(sdkApiStartTime);


        if (!TextUtils.isEmpty(h5Url)) {
            Uri uri = Uri.parse(h5Url);
            SentryTags tags = transaction.getTags();
            tags.put("host", uri.getHost());
            tags.put("path", uri.getPath());
            tags.put("query", uri.getQuery());
            tags.put("fragment", uri.getFragment());
        }


        // Without a business start only the start time and tags are set; measurements, spans and
        // end timestamp are skipped.
        Long bizStartTime = bizStartTimeMap.get(currentBizType);
        if (bizStartTime == null) {
            return;
        }

        // SDK call to business start, e.g. 1000 and 1250 give 250.
        transaction.addMeasurement("app_start_warm", bizStartTime - sdkApiStartTime);


        // An unset draw time gives a negative difference and is left out.
        long initialDisplayTime = initialDrawEndTime - sdkApiStartTime;
        if (initialDisplayTime > 0) {
            transaction.addMeasurement("time_to_initial_display", initialDisplayTime);
        }


        long fullDisplayTime = finalDrawEndTime - sdkApiStartTime;
        if (fullDisplayTime > 0) {
            transaction.addMeasurement("time_to_full_display", fullDisplayTime);
        }


        addRegisterSpan(transaction);

        addBizSpan(transaction);


        transaction.setTimestamp(finalDrawEndTime);
    }



    /**
     * H5C routes wait for web metrics; onH5PerformanceLoaded then calls finish itself.
     */
    private boolean shouldWaitH5Performance() {
        return ControllerRouter.getControllerSteps().endsWith("H5CController") &&
                !isH5PerformanceLoaded;
    }


    private void waitOfFinish() {
        if (shouldWaitH5Performance()) {
            return;
        }
        finish();
    }

    /**
     * Must run before the business's onBizStart, since without config no biz type becomes current.
     */
    public void initSpeedManagerConfig(String hostPkg) {
        this.hostPkg = hostPkg;
        speedManagerConfig = SpeedManagerConfig.query();
    }

    public boolean isPageCreated(String key) {
        if (pageObjectKey == null) {
            return false;
        }
        return pageObjectKey.equals(key);
    }


    /**
     * Both times must be positive for the webview span to be added.
     */
    public void markWebViewCreate(long webViewCreateTime, long webViewReadyTime) {
        this.webViewCreateTime = webViewCreateTime;
        this.webViewReadyTime = webViewReadyTime;
    }

    /**
     * Counts only a configured url whose cost time is still <= 0. Each accepted end moves
     * allApiLoadEndTime, so it ends at the last response, optional APIs included. Returns whether
     * it was counted.
     */
    public boolean onApiLoadEnd(String url) {
        if (intercept()) {
            return false;
        }
        if (hasApiConfig() && hasUrl(url) && pageApiStatusMap.get(url) != null && pageApiStatusMap.get(url).getCostTime() <= 0) {
            pageApiStatusMap.get(url).markRequestFinish();
            allApiLoadEndTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Ignores unconfigured urls and ones already loading; the first accepted start sets
     * allApiLoadStartTime.
     */
    public boolean onApiLoadStart(String url) {
        if (intercept()) {
            return false;
        }
        if (hasApiConfig() && hasUrl(url) && pageApiStatusMap.get(url) != null && !pageApiStatusMap.get(url).isLoading()) {
            if (allApiLoadStartTime <= 0) {
                allApiLoadStartTime = System.currentTimeMillis();
            }
            pageApiStatusMap.get(url).markRequestStart();
            return true;
        }
        return false;
    }

    /**
     * Register clears the previous flow first. The first later biz type with a page config becomes
     * current until clean; every call, tracked or not, records its start time, so a repeated type
     * overwrites its earlier time.
     */
    public void onBizStart(String bizType) {
        if (REGISTER.equals(bizType)) {
            clean();
        }
        if (bizStartTimeMap.containsKey(REGISTER)
                && currentBizType == null
                && hasPageSpeedConfig(bizType) != null) {
            currentBizType = bizType;
        }
        bizStartTimeMap.put(bizType, System.currentTimeMillis());
    }

    /**
     * A null object is ignored and doesn't finish; missing keys default to 0 and are skipped
     * later. Finishes directly, not through waitOfFinish.
     */
    public void onH5PerformanceLoaded(String h5Url, JSONObject performanceMeasures) {
        if (performanceMeasures == null) {
            return;
        }

        isH5PerformanceLoaded = true;
        this.h5Url = h5Url;
        lcp = performanceMeasures.optDouble("LCP", 0);
        fcp = performanceMeasures.optDouble("FCP", 0);
        fp = performanceMeasures.optDouble("FP", 0);
        cls = performanceMeasures.optDouble("CLS", 0);
        fid = performanceMeasures.optDouble("FID", 0);

        finish();
    }

    /**
     * Ignored unless a business is tracked; the key also serves as the page name matched against
     * config.
     */
    public void onPageCreate(String pageObjectKey) {
        if (TextUtils.isEmpty(currentBizType)) {
            return;
        }
        this.pageObjectKey = pageObjectKey;
        pageCreateTime = System.currentTimeMillis();
        resetPageApiRequestStatus(pageObjectKey);
    }

    /**
     * Sets the final draw to now, overriding any value from onPageDrawEnd, then finishes unless H5
     * metrics are still awaited.
     */
    public void onPageCreated(String pageObjectKey) {
        if (intercept()) {
            return;
        }
        if (!isPageCreated(pageObjectKey)) {
            return;
        }
        finalDrawEndTime = System.currentTimeMillis();
        waitOfFinish();
    }

    public void onPageDrawEnd(String pageObjectKey) {
        if (intercept()) {
            return;
        }
        if (!isPageCreated(pageObjectKey)) {
            return;
        }
        // The first draw records initial display; if nothing remains to load, final is set to -1,
        // still non-positive, so the next draw records the final time.
        if (initialDrawEndTime <= 0) {
            initialDrawEndTime = System.currentTimeMillis();
            if (!hasApiConfig() || allApiLoaded()) {
                finalDrawEndTime = -1;
            }

        } else {
            // Later draws set the final time once, on the first draw after all required APIs have
            // answered.
            if (finalDrawEndTime <= 0) {

                if (!hasApiConfig() || allApiLoaded()) {
                    finalDrawEndTime = System.currentTimeMillis();
                }

            }
        }
    }

    public void onSdkAPIStart() {
        sdkApiStartTime = System.currentTimeMillis();
    }
}
