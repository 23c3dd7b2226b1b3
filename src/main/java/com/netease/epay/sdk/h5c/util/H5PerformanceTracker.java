/*
 * Measures web page rendering metrics (first paint, first contentful paint, largest contentful
 * paint and layout shift) inside an H5cWebView and reports them once to SpeedManager. The tracker
 * runs only when the gray config enables it. The constructor picks two scripts, a collector and a
 * reader, either built in or Base64-decoded from config. injectPerformanceJS binds the web view,
 * creates a Handler on its looper and runs the collector. getPerformance starts a polling loop:
 * delayed MSG_GO messages go to handleMessage, which raises trier and calls getPerformance again
 * to run the reader. Polling stops once metrics are reported or the retry limit is hit. Reporting
 * marks the h5c controller as tracked, and that flag stops later injections and polls.
 */
package com.netease.epay.sdk.h5c.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.crypto.Base64Wrapper;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Callback for its own Handler, which runs on the web view's looper. All state is therefore
 * touched on that thread.
 */
public class H5PerformanceTracker implements Handler.Callback {
    /**
     * Upper bound on trier. Once trier reaches it, incomplete metrics are reported as they are.
     * Beyond it, an empty object is reported.
     */
    private final int MAX_TRIER = 3;
    /**
     * Delay between polls in milliseconds, i.e. 2 seconds.
     */
    private final long TRIER_INTERVAL = 1000 * 2;
    /**
     * Null until injectPerformanceJS finds a web view with a handler. While null, sendDelayMsg
     * does nothing, so polling never starts.
     */
    Handler handler;
    private final int MSG_GO = 1;
    /**
     * Poll counter. 0 means polling has not yet started for the current URL, and handleMessage
     * resets it to 0 when the URL changes.
     */
    private int trier = 0;
    /**
     * Unique global name per tracker, so several trackers or pages do not clash on window
     * properties. It replaces the placeholder in both scripts. The collector stores its data under
     * this name plus "Metrics".
     */
    private final String performanceMetricsFunctionName = "getPerformanceMetrics_" + UUID.randomUUID().toString().replace("-", "");
    private String performanceJsCode;
    private String performanceResultJsCode;
    private boolean enabled;
    /**
     * Set only on the first injectPerformanceJS call. handleMessage uses this field, not the view
     * passed to getPerformance.
     */
    H5cWebView webView;

    public H5PerformanceTracker() {
        // Requires a loaded config and a positive gray check. Otherwise enabled stays false and
        // every public method returns at once.
        if (BaseData.sCfgData != null && DemoteCfgData.isGray(BaseData.sCfgData.h5cPerformanceConfig)) {
            enabled = true;
            // An empty configured script selects the built-in collector. A non-empty one is
            // treated as Base64 text.
            if (TextUtils.isEmpty(BaseData.sCfgData.h5cPerformanceConfig.performanceJsCode)) {
                // The built-in collector starts paint, LCP and layout-shift observers with
                // buffered entries, so earlier events are seen. It stops the LCP and CLS observers
                // after 5 seconds and exposes a getter under the placeholder name that returns the
                // metrics object.
                performanceJsCode = "// performanceMetrics.js\n" +
                        "(function(performanceMetricsFunctionName) {\n" +
                        "    const metricsKey = performanceMetricsFunctionName + \"Metrics\";\n" +
                        "    window[metricsKey] = {\n" +
                        "        FP: 0,\n" +
                        "        FCP: 0,\n" +
                        "        LCP: 0,\n" +
                        "        CLS: 0\n" +
                        "    };\n" +
                        "\n" +
                        "    console.log(\"Starting performance metrics collection\");\n" +
                        "\n" +
                        "    // First Paint and First Contentful Paint\n" +
                        "    const paintObserver = new PerformanceObserver((entries, observer) => {\n" +
                        "        entries.getEntries().forEach(entry => {\n" +
                        "            if (entry.name === 'first-paint') {\n" +
                        "                window[metricsKey].FP = entry.startTime;\n" +
                        "                console.log(`FP: ${window[metricsKey].FP}`);\n" +
                        "            } else if (entry.name === 'first-contentful-paint') {\n" +
                        "                window[metricsKey].FCP = entry.startTime;\n" +
                        "                console.log(`FCP: ${window[metricsKey].FCP}`);\n" +
                        "                observer.disconnect(); // 停止观察 paint 条目\n" +
                        "            }\n" +
                        "        });\n" +
                        "    });\n" +
                        "    paintObserver.observe({ type: 'paint', buffered: true });\n" +
                        "\n" +
                        "    // Largest Contentful Paint\n" +
                        "    const lcpObserver = new PerformanceObserver((entries) => {\n" +
                        "        entries.getEntries().forEach(entry => {\n" +
                        "            window[metricsKey].LCP = entry.startTime;\n" +
                        "            console.log(`LCP: ${window[metricsKey].LCP}`);\n" +
                        "        });\n" +
                        "    });\n" +
                        "    lcpObserver.observe({ type: 'largest-contentful-paint', buffered: true });\n" +
                        "\n" +
                        "    // Cumulative Layout Shift\n" +
                        "    const clsObserver = new PerformanceObserver((entries) => {\n" +
                        "        let cls = window[metricsKey].CLS;\n" +
                        "        entries.getEntries().forEach(entry => {\n" +
                        "            if (!entry.hadRecentInput) {\n" +
                        "                cls += entry.value;\n" +
                        "                console.log(`CLS entry: ${entry.value}, total CLS: ${cls}`);\n" +
                        "            }\n" +
                        "        });\n" +
                        "        window[metricsKey].CLS = cls;\n" +
                        "        console.log(`Final CLS: ${window[metricsKey].CLS}`);\n" +
                        "    });\n" +
                        "    clsObserver.observe({ type: 'layout-shift', buffered: true });\n" +
                        "\n" +
                        "    // 延迟一段时间后停止观察 LCP 和 CLS\n" +
                        "    setTimeout(() => {\n" +
                        "        lcpObserver.disconnect();\n" +
                        "        console.log('LCP observer disconnected');\n" +
                        "        clsObserver.disconnect();\n" +
                        "        console.log('CLS observer disconnected');\n" +
                        "    }, 5000); // 5秒后停止观察\n" +
                        "\n" +
                        "    // 将指标存储在一个局部变量中\n" +
                        "    window[performanceMetricsFunctionName] = function() {\n" +
                        "        return window[metricsKey];\n" +
                        "    };\n" +
                        "})('__PLACEHOLDER_FUNCTION_NAME__');\n";

            } else {

                try {
                    // Decoded bytes become a string using the platform default charset.
                    performanceJsCode =
                            new String(Base64Wrapper.decode(BaseData.sCfgData.h5cPerformanceConfig.performanceJsCode));
                } catch (Exception e) {
                    // If decoding fails, it falls back to the same built-in collector and reports
                    // the exception under its own code, so tracking stays enabled.
                    performanceJsCode = "// performanceMetrics.js\n" +
                            "(function(performanceMetricsFunctionName) {\n" +
                            "    const metricsKey = performanceMetricsFunctionName + \"Metrics\";\n" +
                            "    window[metricsKey] = {\n" +
                            "        FP: 0,\n" +
                            "        FCP: 0,\n" +
                            "        LCP: 0,\n" +
                            "        CLS: 0\n" +
                            "    };\n" +
                            "\n" +
                            "    console.log(\"Starting performance metrics collection\");\n" +
                            "\n" +
                            "    // First Paint and First Contentful Paint\n" +
                            "    const paintObserver = new PerformanceObserver((entries, observer) => {\n" +
                            "        entries.getEntries().forEach(entry => {\n" +
                            "            if (entry.name === 'first-paint') {\n" +
                            "                window[metricsKey].FP = entry.startTime;\n" +
                            "                console.log(`FP: ${window[metricsKey].FP}`);\n" +
                            "            } else if (entry.name === 'first-contentful-paint') {\n" +
                            "                window[metricsKey].FCP = entry.startTime;\n" +
                            "                console.log(`FCP: ${window[metricsKey].FCP}`);\n" +
                            "                observer.disconnect(); // 停止观察 paint 条目\n" +
                            "            }\n" +
                            "        });\n" +
                            "    });\n" +
                            "    paintObserver.observe({ type: 'paint', buffered: true });\n" +
                            "\n" +
                            "    // Largest Contentful Paint\n" +
                            "    const lcpObserver = new PerformanceObserver((entries) => {\n" +
                            "        entries.getEntries().forEach(entry => {\n" +
                            "            window[metricsKey].LCP = entry.startTime;\n" +
                            "            console.log(`LCP: ${window[metricsKey].LCP}`);\n" +
                            "        });\n" +
                            "    });\n" +
                            "    lcpObserver.observe({ type: 'largest-contentful-paint', buffered: true });\n" +
                            "\n" +
                            "    // Cumulative Layout Shift\n" +
                            "    const clsObserver = new PerformanceObserver((entries) => {\n" +
                            "        let cls = window[metricsKey].CLS;\n" +
                            "        entries.getEntries().forEach(entry => {\n" +
                            "            if (!entry.hadRecentInput) {\n" +
                            "                cls += entry.value;\n" +
                            "                console.log(`CLS entry: ${entry.value}, total CLS: ${cls}`);\n" +
                            "            }\n" +
                            "        });\n" +
                            "        window[metricsKey].CLS = cls;\n" +
                            "        console.log(`Final CLS: ${window[metricsKey].CLS}`);\n" +
                            "    });\n" +
                            "    clsObserver.observe({ type: 'layout-shift', buffered: true });\n" +
                            "\n" +
                            "    // 延迟一段时间后停止观察 LCP 和 CLS\n" +
                            "    setTimeout(() => {\n" +
                            "        lcpObserver.disconnect();\n" +
                            "        console.log('LCP observer disconnected');\n" +
                            "        clsObserver.disconnect();\n" +
                            "        console.log('CLS observer disconnected');\n" +
                            "    }, 5000); // 5秒后停止观察\n" +
                            "\n" +
                            "    // 将指标存储在一个局部变量中\n" +
                            "    window[performanceMetricsFunctionName] = function() {\n" +
                            "        return window[metricsKey];\n" +
                            "    };\n" +
                            "})('__PLACEHOLDER_FUNCTION_NAME__');\n";
                    ExceptionUtil.handleException(e,"EP5C07");
                }
            }
            // The reader script follows the same rule: built in when empty, otherwise
            // Base64-decoded with a fallback.
            if (TextUtils.isEmpty(BaseData.sCfgData.h5cPerformanceConfig.performanceResultJsCode)) {

                // Calls the getter if the collector has installed it, and otherwise returns null.
                // Errors inside the getter also yield null.
                performanceResultJsCode = "// getPerformanceMetricsResult.js\n" +
                        "(function(performanceMetricsFunctionName) {\n" +
                        "  try {\n" +
                        "    if (window[performanceMetricsFunctionName]) {\n" +
                        "      return window[performanceMetricsFunctionName]();\n" +
                        "    }\n" +
                        "  } catch(e) {}\n" +
                        "  return null;\n" +
                        "})('__PLACEHOLDER_FUNCTION_NAME__');";
            } else {
                try {
                    performanceResultJsCode =
                            new String(Base64Wrapper.decode(BaseData.sCfgData.h5cPerformanceConfig.performanceResultJsCode));
                } catch (Exception e) {
                    performanceResultJsCode = "// getPerformanceMetricsResult.js\n" +
                            "(function(performanceMetricsFunctionName) {\n" +
                            "  try {\n" +
                            "    if (window[performanceMetricsFunctionName]) {\n" +
                            "      return window[performanceMetricsFunctionName]();\n" +
                            "    }\n" +
                            "  } catch(e) {}\n" +
                            "  return null;\n" +
                            "})('__PLACEHOLDER_FUNCTION_NAME__');";
                    ExceptionUtil.handleException(e,"EP5C22");
                }
            }


        }
    }

    /**
     * The collector starts every metric at 0, so a value below 1e-6 is read as not yet filled in.
     */
    private boolean isAnyMetricNotAvailable(JSONObject metricsJson) {

        return metricsJson.optDouble("FP") < 0.000001 || metricsJson.optDouble("FCP") < 0.000001 ||
                metricsJson.optDouble("LCP") < 0.000001 || metricsJson.optDouble("CLS") < 0.000001;
    }

    private boolean isPerformanceTracked() {
        // Looks up the controller registered under "h5c".
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller == null) {
            // With no controller, the code reports the metrics as already tracked, so injection
            // and polling are skipped.
            return true;
        }
        return controller.isPerformanceTracked();
    }

    /**
     * 标记性能数据已上报
     */
    private void setPerformanceTracked() {
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller != null) {
            controller.setPerformanceTracked();
        }
    }

    /**
     * Sends the metrics and then sets the tracked flag, so the metrics go out at most once per
     * controller. Later getPerformance and injectPerformanceJS calls stop at their tracked check.
     */
    private void onReceivePerformanceData(WebView webView, JSONObject jsonObject) {
        SpeedManager.getInstance().onH5PerformanceLoaded(webView.getUrl(), jsonObject);
        setPerformanceTracked();
    }

    private void sendDelayMsg(String url) {
        if (handler == null) {
            return;
        }
        // Attaches the URL current at scheduling time, so handleMessage can tell whether the page
        // navigated before the poll fires.
        Message msg = handler.obtainMessage(MSG_GO, url);
        handler.sendMessageDelayed(msg, TRIER_INTERVAL);
    }

    /**
     * The first call (trier 0) only schedules a poll. Later calls come from handleMessage with
     * trier at 1 or more. For example, polls at trier 1, 2 and 3 with incomplete data end at 3 by
     * reporting partial data. If the reader returns null at 3, trier 4 reports an empty object.
     */
    public void getPerformance(H5cWebView webView) {
        if (!enabled) {
            return;
        }
        if (trier == 0) {
            sendDelayMsg(webView.getUrl());
            return;
        }
        if (trier > MAX_TRIER) {
            // Reporting an empty object still sets the tracked flag, which ends the loop.
            onReceivePerformanceData(webView, new JSONObject());
            LogUtil.w("SDK.H5C", "getPerformance MAX_TRIER limit, ignore.");
            return;
        }
        if (isPerformanceTracked()) {
            LogUtil.d("SDK.H5C", "Performance(getPerformance) tracking is disabled by already tracked.");
            return;
        }


        // evaluateJavascript hands back the script result as JSON text. The string "null" means
        // the getter was not present yet.
        webView.evaluateJavascript(performanceResultJsCode.replace("__PLACEHOLDER_FUNCTION_NAME__", performanceMetricsFunctionName), s -> {
            LogUtil.d("SDK.H5C", performanceMetricsFunctionName + "Performance Metrics: " + s);
            // Collector not ready yet, so poll again after the interval.
            if (TextUtils.isEmpty(s) || TextUtils.equals("null", s)) {
                sendDelayMsg(webView.getUrl());
                return;
            }
            JSONObject performanceMetrics;
            try {
                performanceMetrics = new JSONObject(s);


                if (isAnyMetricNotAvailable(performanceMetrics)) {
                    // 如果有任何一项尚未取到，稍后重新获取
                    if (trier >= MAX_TRIER) {
                        onReceivePerformanceData(webView, performanceMetrics);
                        return;
                    }
                    sendDelayMsg(webView.getUrl());
                } else {
                    onReceivePerformanceData(webView, performanceMetrics);
                }
            } catch (Exception e) {
                // 解析失败时稍后重试
                sendDelayMsg(webView.getUrl());
                LogUtil.e("SDK.H5C", "Failed to parse performance metrics: " + e.getMessage());
                ExceptionUtil.handleException(e,"EP5C06");
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GO:
                // Clears any other pending poll, so only one retry chain runs at a time.
                handler.removeMessages(MSG_GO);
                // A destroyed view can no longer be queried, so an empty result is reported to
                // close tracking.
                if (webView.isDestroy()) {
                    onReceivePerformanceData(webView, new JSONObject());
                    return true;
                }
                String url = (String) msg.obj;
                // If navigation happened since the poll was scheduled, the counter restarts. With
                // trier 0, getPerformance only schedules a fresh delayed poll for the new URL.
                if (!TextUtils.equals(url, webView.getUrl())) {
                    trier = 0;
                    getPerformance(webView);
                    return false;
                } else {
                    // The counter rises before the call, so the first real evaluation runs at
                    // trier 1.
                    trier++;
                    getPerformance(webView);
                }
                return true;
        }
        return false;
    }

    /**
     * Must run before getPerformance's polling can work, because it creates the handler. It can
     * run again, for example on each page load, to re-inject the collector under the same function
     * name.
     */
    public void injectPerformanceJS(H5cWebView webView) {
        if (!enabled) {
            return;
        }
        if (isPerformanceTracked()) {
            LogUtil.d("SDK.H5C", "Performance(injectPerformanceJS) tracking is disabled by already tracked.");
            return;
        }
        // Binding happens once: later calls reuse the first web view and whatever handler was
        // created then.
        if (this.webView == null) {
            this.webView = webView;
            // Without a handler on the view, no looper is available. The method returns without
            // creating the handler or injecting the script.
            if (webView.getHandler() == null) {
                return;
            }
            handler = new Handler(this.webView.getHandler().getLooper(), this);
        }
        // 直接执行，而不返回一个函数
        LogUtil.d("SDK.H5C", "injectPerformanceJS.... " + performanceMetricsFunctionName);
        // The collector runs at once and installs its observers and getter. The evaluation result
        // is only logged.
        String injectedJS = performanceJsCode.replace("__PLACEHOLDER_FUNCTION_NAME__", performanceMetricsFunctionName);
        webView.evaluateJavascript(injectedJS, s -> {
            LogUtil.d("SDK.H5C", "injectPerformanceJS " + performanceMetricsFunctionName +  " result: " + s);
        });
    }
}
