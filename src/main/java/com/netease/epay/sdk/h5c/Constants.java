/*
 * Shared constants for the H5C package: a log tag, key names, the reasons a page can finish, and
 * two JavaScript snippets that work as a pair. PERFORMANCE_JS installs paint and layout-shift
 * observers and a getter on window. PERFORMANCE_RESULT_JS then calls that getter by name and
 * returns its result. Both snippets carry the same placeholder, and the caller must replace it
 * with one identical name in each before evaluating them. If the names differ, the reader finds no
 * getter and returns null.
 */
package com.netease.epay.sdk.h5c;

public class Constants {

    public static final String LOG_TAG = "SDK.H5C";

    /**
     * Key names under which a page's URL, page config, launching controller id and result flag are
     * stored and read. The writer and the reader must use the same constant.
     */
    public static final class Extra {
        public static final String KEY_URL = "url";
        public static final String KEY_PAGE_CONFIG = "page_config";
        public static final String KEY_H5C_CONTROLLER_ID = "h5_controller_id";
        /**
         * Unlike the other keys this one is not final, so any code can reassign it and every later
         * reader sees the new value.
         */
        public static String KEY_PAGE_HAS_RESULT = "has_result";
    }

    /**
     * Reasons a page activity finished. H5CController.handlePageFinish acts only on NORMAL and
     * returns early for the other three.
     */
    public enum ActivityFinishReason {
        NORMAL, OPEN_NEW_PAGE, ERROR_PARAM, ERROR_PAGE
    }

/**
 * Evaluating this returns whatever the installed getter returns: the live metrics object, not a
 * copy. FP, FCP and LCP hold entry startTime values in milliseconds, and CLS is a unitless sum
 * that leaves out shifts flagged hadRecentInput. A field still at 0 means no matching entry has
 * arrived yet. Once the FCP entry is handled, no further paint batches are delivered. The result
 * is null when the getter is absent, for example because PERFORMANCE_JS was never run under the
 * same name, or when it throws.
 */
public static final String PERFORMANCE_RESULT_JS =  "// getPerformanceMetricsResult.js\n" +
        "(function(performanceMetricsFunctionName) {\n" +
        "  try {\n" +
        "    if (window[performanceMetricsFunctionName]) {\n" +
        "      return window[performanceMetricsFunctionName]();\n" +
        "    }\n" +
        "  } catch(e) {}\n" +
        "  return null;\n" +
        "})('__PLACEHOLDER_FUNCTION_NAME__');";
/**
 * Collects FP, FCP, LCP and CLS into window[name + "Metrics"] and exposes them through
 * window[name](). Before evaluation the placeholder must be replaced with a name that is a valid
 * property key. The observers use buffered entries, so injecting after load still sees earlier
 * paints. LCP keeps the last entry seen and observation stops after 5000 ms. CLS adds each
 * observer callback's batch to the stored total, so it covers every batch.
 */
public static final String PERFORMANCE_JS =  "// performanceMetrics.js\n" +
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
        "})('__PLACEHOLDER_FUNCTION_NAME__');\n" +
        "";
}
