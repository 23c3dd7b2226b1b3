/*
 * Sends SDK HTTP requests through one shared OkHttp client and hands the results to INetCallback
 * on the UI thread. Each startRequest overload can show the loading dialog through LoadingHandler,
 * wraps the URL and parameters in an EpayNetRequest, and passes it to doRequest. doRequest adds
 * headers, enqueues the call, and in its callback either parses the body with gsonConvert or maps
 * the failure to an error code. A body that cannot be parsed becomes an IOException whose message
 * starts with FC0004, and onFailure retries on that prefix while the request allows it. The client
 * is built lazily, once, in InstanceHolder, so the interceptor and verifier stored in static
 * fields only take effect if they are set before the first request.
 */
package com.netease.epay.sdk.base.network;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.epay.okhttp3.Call;
import com.netease.epay.okhttp3.Callback;
import com.netease.epay.okhttp3.Headers;
import com.netease.epay.okhttp3.Interceptor;
import com.netease.epay.okhttp3.OkHttpClient;
import com.netease.epay.okhttp3.Protocol;
import com.netease.epay.okhttp3.Request;
import com.netease.epay.okhttp3.Response;
import com.netease.epay.okhttp3.internal.tls.OkHostnameVerifier;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.netcookie.JavaNetCookieJar;
import com.netease.epay.sdk.base.network.security.SecurityChannelUtil;
import com.netease.epay.sdk.base.npm.NpmObserver;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import epay.monitor.DeviceRiskChecker;
import epay.monitor.NpmDataCallback;
import epay.monitor.NpmManager;
import epay.monitor.SpeedNpmObserver;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import org.json.JSONObject;

public class HttpClient {

    /**
     * Read only when InstanceHolder builds the client, so a value set after the first request or
     * after cancelAll is never added.
     */
    private static Interceptor performanceInterceptor;
    private static NpmManager npmManager;
    /**
     * Created and registered the first time monitoring starts in getOrCreateClient;
     * isHighSpeedNetwork returns false while it is still null.
     */
    private static SpeedNpmObserver highSpeedObserver;
    /**
     * Response header copied into the callback's serverRequestId, which appears in the
     * HttpException message for non-2xx responses.
     */
    public static final String SERVER_REQUEST_ID = "X-Epay-RequestId";

    /**
     * 已废弃的api，不要再使用
     * 设置性能监控拦截器，仅在epay应用内生效
     *
     * @param context         用于判断是否为epay应用
     * @param tracingListener 添加到OkHttpClient的拦截器
     */
    @Deprecated
    public static void configSentryPerformanceInterceptor(Context context, Interceptor tracingListener) {
        if (!AppUtils.isEpayApp(context)) {
            return;
        }
        performanceInterceptor = tracingListener;

    }

    /**
     * 已废弃的api，不要再使用
     * 使用外部域名校验器替换默认域名校验器，仅在epay应用内生效
     */
    @Deprecated
    public static void configureHostnameVerifier(Context context, HostnameVerifier imageVerifier) {
        if (!AppUtils.isEpayApp(context)) {
            return;
        }
        hostnameVerifier = imageVerifier;
    }

    /**
     * Used instead of OkHostnameVerifier.INSTANCE when non-null; like performanceInterceptor, it
     * is read only once, when the client is created.
     */
    private static HostnameVerifier hostnameVerifier;

    /**
     * Defaults to LOADING_SHOW, so the dialog is shown and later dismissed after the short delay.
     */
    public static <T> void startRequest(String url, JSONObject reqParams, boolean needTokenHeader, final FragmentActivity activity, final INetCallback<T> callBack) {
        startRequest(url, reqParams, needTokenHeader, activity, callBack, 1);
    }

    /**
     * true maps to LOADING_SHOW and false to LOADING_NO, so LOADING_SHOW_MISS_RN cannot be chosen
     * through this overload.
     */
    public static <T> void startRequest(String url, JSONObject reqParams, boolean needTokenHeader, final FragmentActivity activity, final INetCallback<T> callBack, boolean needLoading) {
        if (needLoading)
            startRequest(url, reqParams, needTokenHeader, activity, callBack, 1);
        else
            startRequest(url, reqParams, needTokenHeader, activity, callBack, 0);
    }

    /**
     * Loading modes: any value of at least LOADING_SHOW shows the dialog. When the request ends,
     * LOADING_SHOW dismisses it after a short delay, LOADING_SHOW_MISS_RN removes it at once, and
     * LOADING_NO leaves it alone.
     */
    public static final int LOADING_SHOW_MISS_RN = 2;
    public static final int LOADING_SHOW = 1;
    public static final int LOADING_NO = 0;

    public static <T> void startRequest(String url, JSONObject reqParams, boolean needTokenHeader, final FragmentActivity activity, final INetCallback<T> callBack, int needLoading) {
        if (needLoading >= LOADING_SHOW) {
            // 求智能loading
            LoadingHandler.getInstance().showLoading(activity, url);
        }
        // The parameters come as a ready JSONObject, so the paramsCallback slot of EpayNetRequest
        // is null.
        doRequest(new EpayNetRequest(url, needTokenHeader, reqParams, null), activity, callBack, needLoading);
    }

    // reserved 参数当前未被使用
    public static <T> void startRequest(String url, JSONObject reqParams, boolean needTokenHeader, final FragmentActivity activity, final INetCallback<T> callBack, int reserved, int needLoading) {
        if (needLoading >= LOADING_SHOW) {
            LoadingHandler.getInstance().showLoading(activity, url);
        }
        doRequest(new EpayNetRequest(url, needTokenHeader, reqParams, null), activity, callBack, needLoading);
    }

    public static <T> void startRequest(String url, IParamsCallback paramsCallback, boolean needTokenHeader, final FragmentActivity activity, final INetCallback<T> callBack) {
        startRequest(url, paramsCallback, needTokenHeader, activity, callBack, LOADING_SHOW);
    }

    /**
     * needLoading: 0,1,2
     */
    public static <T> void startRequest(String url, IParamsCallback paramsCallback, boolean needTokenHeader, final FragmentActivity activity, final INetCallback<T> callBack, int needLoading) {
        if (needLoading >= LOADING_SHOW) {
            // 求智能loading
            LoadingHandler.getInstance().showLoading(activity, url);
        }
        // Here the JSONObject slot is null, and paramsCallback is passed to EpayNetRequest in its
        // place.
        doRequest(new EpayNetRequest(url, needTokenHeader, null, paramsCallback), activity, callBack, needLoading);
    }

    /**
     * Runs once per attempt. A retry calls it again with the same EpayNetRequest, which restarts
     * the speed timing, resets sentRequestAtMillis and, because the headers are rebuilt, sends a
     * fresh request-id. An exception while building or enqueuing is only reported as EP0147_P and
     * clears the loading dialog; the callback is not notified.
     */
    static <T> void doRequest(final EpayNetRequest request, final FragmentActivity providedContext, final INetCallback<T> netCallback, final int needLoading) {
        try {

            SpeedManager.getInstance().onApiLoadStart(request.url);

            request.sentRequestAtMillis = System.currentTimeMillis();


            //构建请求
            final Request.Builder builder = new Request.Builder();


            // The EpayNetRequest itself is the tag, so onResponse can read its reqParams back from
            // response.request().tag().
            builder
                    .url(SdkConfig.mergeUrl(request.url))
                    .tag(request);
            //添加请求头
            addRequestHeaders(builder, providedContext);
            //创建RealCall对象
            InstanceHolder.getOrCreateClient(providedContext != null ? providedContext.getApplication() : null).newCall(builder.build()).enqueue(new Callback() {
                // Ids kept per anonymous callback, that is, per attempt. clientRequestId is the
                // request-id header this attempt sent, and it is copied onto an AbsNetCallback
                // before delivery.
                String clientRequestId;
                String serverRequestId;

                //请求失败执行的方法
                @Override
                public void onFailure(Call call, final IOException e) {
                    bindClientRequestId(call);

                    // Any transport failure defaults to FC0002. Only an exception whose message
                    // starts with FC0004, as thrown by gsonConvert when parsing fails, becomes
                    // FC0004.
                    String errorType = "FC0002";
                    String msg = "网络异常，请稍后再试";
                    if (e != null && e.getMessage() != null && e.getMessage().startsWith("FC0004")) {
                        errorType = "FC0004";
                        msg = "服务器返回数据有误";
                    }
                    LogUtil.e("HttpClient", "onFailure: %s", errorType);
                    // FC0004 is retried while request.canRetry() allows it, after a 300 ms pause
                    // on the OkHttp callback thread. The loading dialog stays up, and the callback
                    // hears nothing from an attempt that is retried.
                    if ("FC0004".equals(errorType) || "000001".equals(errorType)) {//retry
                        if (request.canRetry()) {
                            LogUtil.e("onFailure:retry http request");
                            request.markRetry();

                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e1) {
                                ExceptionUtil.handleException(e1, "EP0149");
                                // Restores the interrupt flag that catching InterruptedException
                                // cleared; the retry still goes ahead.
                                Thread.currentThread().interrupt();
                            }

                            doRequest(request, providedContext, netCallback, needLoading);
                            return;
                        }
                    }
                    // Loading is dismissed before the null check, so a request without a callback
                    // still clears its dialog.
                    if (dismissLoadingAndCheckNull(providedContext,netCallback,needLoading)) return;
                    if (netCallback instanceof AbsNetCallback) {
                        ((AbsNetCallback) netCallback).clientRequestId = clientRequestId;
                    }
                    final String finalMsg = msg;
                    final String finalErrorType = errorType;
                    UIDispatcher.runOnUiThread(null, new Runnable() {
                        @Override
                        public void run() {
                            netCallback.onFailed(finalErrorType, finalMsg, e);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    bindClientRequestId(call);
                    bindServerRequestId(response);
                    Throwable throwable = null;
                    NewBaseResponse dealedResponse;
                    JSONObject reqParams = null;
                    if (response != null) {
                        // Only 2xx bodies are parsed. An IOException from gsonConvert is sent
                        // through onFailure, so a malformed body is reported as FC0004 and may be
                        // retried.
                        if (response.isSuccessful()) {
                            try {
                                dealedResponse = gsonConvert(request.url, response, netCallback);
                            } catch (IOException e) {
                                ExceptionUtil.handleException(e, "EP0148_P");
                                onFailure(call, e);
                                return;
                            }
                        } else {
                            // For a non-2xx status the body is not parsed. An FC0003 response
                            // carries the status code, so a 502 gives a message ending in ：502,
                            // and the throwable records both request ids.
                            dealedResponse = new NewBaseResponse("FC0003", "网络异常，请稍后再试" + "：" + response.code());
                            throwable = new HttpException("httpErrorCode_" + response.code() + " serverRequestId_" + serverRequestId + " clientRequestId_" + clientRequestId);
                            LogUtil.e("HttpClient", "Response Error url=%s, %s", request.url, Log.getStackTraceString(throwable));
                        }
                        // reqParams is recovered from the tag set in doRequest; it stays null when
                        // the response itself is null.
                        if (response.request() != null && response.request().tag() instanceof EpayNetRequest) {
                            reqParams = ((EpayNetRequest) response.request().tag()).reqParams;
                        }
                    } else {//response is null cause unknown error
                        dealedResponse = new NewBaseResponse("FC0003", "网络异常，请稍后再试");
                        throwable = new HttpException("okhttp3.Response is null");
                        LogUtil.e("HttpClient", "Response Error url:%s, %s", request.url, Log.getStackTraceString(throwable));
                    }
                    if (dismissLoadingAndCheckNull(providedContext,netCallback,needLoading)) return;
//返回数据
                    if (netCallback instanceof AbsNetCallback) {
                        ((AbsNetCallback) netCallback).clientRequestId = clientRequestId;
                    }

                    final NewBaseResponse finalDealedResponse = dealedResponse;
                    final Throwable finalThrowable = throwable;
                    final JSONObject finalReqParams = reqParams;
                    UIDispatcher.runOnUiThread(null, new Runnable() {
                        @Override
                        public void run() {
                            // The callback receives either the parsed envelope with a null
                            // throwable, or an FC0003 envelope with its HttpException, together
                            // with the parameters that were sent.
                            netCallback.onResponse(finalDealedResponse, finalThrowable, finalReqParams);
                        }
                    });
                }

                private void bindClientRequestId(Call call) {
                    // Set only once per attempt, so the second call that comes when onResponse
                    // falls back to onFailure keeps the first value.
                    if (clientRequestId == null && call != null && call.request() != null) {
                        clientRequestId = call.request().header("request-id");
                    }
                }

                private void bindServerRequestId(Response response) {
                    if (response != null) {
                        Headers headers = response.headers();
                        if (headers != null) {
                            serverRequestId = headers.get(SERVER_REQUEST_ID);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0147_P");
            if (needLoading == LOADING_SHOW) {
                LoadingHandler.getInstance().dismissLoading(providedContext);
            } else if (needLoading == LOADING_SHOW_MISS_RN) {
                LoadingHandler.getInstance().dismissRightNow(providedContext);
            }
        }
    }

    public static boolean isCallbackNull() {
        return parseCallback == null;
    }

    /**
     * Replaces the stored callback only when none is set or the new one is of a different class;
     * another instance of the same class is ignored.
     */
    public static void setParseCallback(IParseCallback pCallback) {
        if (parseCallback == null) {
            parseCallback = pCallback;
        } else if (parseCallback.getClass() != pCallback.getClass()) {
            parseCallback = pCallback;
        }
    }

    static IParseCallback parseCallback;

    //完成Response->T的转化
    public static <T> NewBaseResponse gsonConvert(String url, Response response, INetCallback<T> netCallback) throws IOException {

                    // With no callback, returns null without reading the body; doRequest then
                    // stops delivery at dismissLoadingAndCheckNull.
                    if (netCallback == null) {
                        return null;
                    }
                    // The body string comes from Base64DataConverter.convert. This one string
                    // feeds the envelope, the event tracking map and the result.
                    String oldJsonStr = Base64DataConverter.convert(url, response);
                    try {
                        Gson gson = SdkGson.getGson();

                        // Envelope fields such as retcode and retdesc are read from the top level
                        // of the JSON.
                        NewBaseResponse dealedResponse = gson.getAdapter(NewBaseResponse.class).fromJson(oldJsonStr);

                        parseEventTrackingMap(oldJsonStr, url);



                        // 优先使用手动解析的结果
                        T manualParseResult = netCallback.onBodyJson(oldJsonStr);


                        // The result is chosen in this order: a non-null onBodyJson result, then
                        // targetResponseClass, then the first type argument of the callback's
                        // generic superclass or, failing that, of its first generic interface. In
                        // the parsed cases, the result is read from the whole JSON string, not
                        // from a nested field.
                        if (manualParseResult != null) {
                            dealedResponse.result = manualParseResult;
                        } else {//自动解析result

                            Class resultClz = netCallback.targetResponseClass();

                            if (resultClz != null) dealedResponse.result = gson.getAdapter(resultClz).fromJson(oldJsonStr);
                            else {
                                Type superType = netCallback.getClass().getGenericSuperclass();
                                // Example: a callback declared as an anonymous subclass of a
                                // generic class with type argument Foo yields Foo from
                                // getGenericSuperclass. A class that only implements a generic
                                // interface with Foo falls through to getGenericInterfaces()[0].
                                if (!(superType instanceof ParameterizedType) && netCallback.getClass().getGenericInterfaces().length >= 1)
                                    superType = netCallback.getClass().getGenericInterfaces()[0];

                                Type actualType = null;
                                if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getActualTypeArguments().length >= 1)
                                    actualType = ((ParameterizedType) superType).getActualTypeArguments()[0];
                                // When no type argument is found, result stays null instead of
                                // failing the parse.
                                if (actualType != null) {
                                    dealedResponse.result = gson.getAdapter(TypeToken.get(actualType)).fromJson(oldJsonStr);
                                }
                            }
                        }

                        return dealedResponse;
                    } catch (Exception e) {
                        ExceptionUtil.handleException(e, "EP0150");
                        // onFailure tests for the FC0004 prefix; the url and raw JSON are appended
                        // for the error report.
                        throw new IOException("FC0004:" + url + ":" + oldJsonStr, e);
                    }
    }

    private static void parseEventTrackingMap(String jsonResponse, String url) {
        try {
            // optString returns an empty string when eventTrackingMap is absent, so nothing
            // changes. A nested object is returned as its JSON text and parsed below.
            String eventTrackingJson = new JSONObject(jsonResponse).optString("eventTrackingMap");
            if (TextUtils.isEmpty(eventTrackingJson)) {
                return;
            }
            Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
            Map map = (Map) SdkGson.getGson().fromJson(eventTrackingJson, mapType);
            if (map != null && !map.isEmpty()) {
                // Only a non-empty map replaces the shared BaseData.eventTrackingMap, so a
                // response without tracking data leaves the previous map in place.
                BaseData.eventTrackingMap = map;
            }
        } catch (Exception e) {
            // Parse errors here are only reported, never thrown, so tracking data cannot fail the
            // request.
            ExceptionUtil.uploadSentry("EP1959", "url:" + url + ",jsonResponse:" + jsonResponse);
        }
    }

    /**
     * Built by initUserAgent and cached; while it is still empty, each request tries to build it
     * again.
     */
    private static String userAgent;

    private static void addRequestHeaders(Request.Builder builder, FragmentActivity epayContext) {

        // A new UUID for each attempt; bindClientRequestId reads this header back as
        // clientRequestId.
        builder.addHeader("request-id", UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(BaseData.traceId)) {
            builder.addHeader("X-EPay-Tid", BaseData.traceId);
        }
        if (!TextUtils.isEmpty(BaseData.getCrosId())) {
            builder.addHeader("X-CrosId", BaseData.getCrosId());
        }

//设置UA头
        if (TextUtils.isEmpty(userAgent)) {
            initUserAgent(epayContext);
        }

        if (!TextUtils.isEmpty(userAgent)) {
            builder.addHeader("User-Agent", validateHeader(userAgent));
        }
    }


    /**
     * Returns a copy in which each char below 0x20 other than tab, and each char from 0x7f up, is
     * replaced with '*'. For example, "a\nb" becomes "a*b", and a non-ASCII letter such as é also
     * becomes '*'. Null or empty values are returned unchanged.
     */
    public static String validateHeader(String value) {
        if (TextUtils.isEmpty(value)) return value;
        StringBuilder sb = new StringBuilder();
        try {
            appendSafeHeader(value, sb);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0151");
        }
        return sb.toString();
    }

    private static void appendSafeHeader(String userAgent, StringBuilder sb) {
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (isControlChar(c)) {
                sb.append('*');
            } else {
                sb.append(c);
            }
        }
    }

    private static boolean isControlChar(char c) {
        return c <= 0x1f && c != '\t' || c >= 0x7f;
    }

    /**
     * Starts from the WebView default user agent, falling back to the http.agent system property.
     * It then appends epayAppId/<package>, an optional dark_mode flag, the app version name and
     * code, and the SDK version name and code.
     */
    private static void initUserAgent(FragmentActivity epayContext) {
        final StringBuilder builder = new StringBuilder();
        try {
            builder.append(WebSettings.getDefaultUserAgent(epayContext));
        } catch (Exception e) {
            builder.append(System.getProperty("http.agent"));
            e.printStackTrace();
        }

        // Returns with userAgent unset, so the next request tries again.
        if (TextUtils.isEmpty(builder)) {
            return;
        }

        // A null activity also leaves userAgent unset even when a base string was found, because
        // the app tokens need a Context.
        if (epayContext == null) return;

        try {
            builder.append(" ")
                    .append("epayAppId").append("/").append(epayContext.getPackageName());
            if (LightDarkSupport.isDarkMode(epayContext)) {
                builder.append(" ")
                        .append("dark_mode");
            }
            builder.append(" ")
                    .append("epayAppVersion").append("/").append(AppUtils.getAppVersionName(epayContext))
                    .append(" ")
                    .append("epayAppVersionCode").append("/").append(AppUtils.getAppVersionCode(epayContext))
                    .append(" ")
                    .append("epaySdkVersion").append("/").append("android7.12.11")
                    .append(" ")
                    .append("epaySdkVersionCode").append("/").append(10425);
            // Stored only after every token is appended; an exception while reading app info
            // leaves the cache empty.
            userAgent = builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when there is no callback, so the caller stops. Loading is dismissed first in
     * either case, using the same mode mapping as the catch block in doRequest.
     */
    static <T> boolean dismissLoadingAndCheckNull(FragmentActivity providedContext, INetCallback<T> netCallback, int needLoading) {
        if (needLoading == LOADING_SHOW) {
            LoadingHandler.getInstance().dismissLoading(providedContext);
        } else if (needLoading == LOADING_SHOW_MISS_RN) {
            LoadingHandler.getInstance().dismissRightNow(providedContext);
        }

        if (netCallback == null) {

            return true;
        }
        return false;
    }

    /**
     * Holds the single OkHttpClient. It is built under a lock on HttpClient.class with a second
     * null check, so concurrent first requests build it only once.
     */
    private static class InstanceHolder {

        private static OkHttpClient client;

        /**
         * application is used at build time for the cookie jar below API 21 and for the security
         * channel interceptor. On every call it also decides whether monitoring should start.
         */
        private static OkHttpClient getOrCreateClient(final Application application) {
            if (client == null) {
                synchronized (HttpClient.class) {
                    if (client == null) {
                        // Timeouts are 10 s to connect and 40 s each for reads and writes.
                        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                                .connectTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(40, TimeUnit.SECONDS)
                                .readTimeout(40, TimeUnit.SECONDS);

                        if (performanceInterceptor != null) {
                            builder.addInterceptor(performanceInterceptor);
                        }

                        // The optional performance interceptor is added before
                        // UrlSuffixInterceptor, both as application interceptors; the security
                        // channel interceptor below is a network interceptor.
                        builder.addInterceptor(new UrlSuffixInterceptor());
                        builder
                                .hostnameVerifier(hostnameVerifier == null ? OkHostnameVerifier.INSTANCE : hostnameVerifier);

                        // 指定应用仅使用HTTP/1.1
                        if (!TextUtils.isEmpty(BaseData.appId)) {
                            // Limits protocols to HTTP/1.1 for one listed appId and for any appId
                            // containing cbg; all others keep OkHttp's default protocol list.
                            if (
                                    "com.netease.gl".equals(BaseData.appId)
                                            || BaseData.appId.contains("cbg")
                            ) {
                                builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
                            }
                        }


                        //cookie无感接入
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Below API 21 a cookie jar is set only when an application is
                            // available.
                            builder.cookieJar(new JavaNetCookieJar());
                        } else if (application != null) {
                            builder.cookieJar(new JavaNetCookieJar(application));
                        }

                        Interceptor securityChannelInterceptor = SecurityChannelUtil.securityChannelInterceptor(application);
                        if (securityChannelInterceptor != null) {
                            builder.addNetworkInterceptor(securityChannelInterceptor);
                        }


                        // Monitoring hooks are attached to the builder here, but reports flow only
                        // after start() below. Each report is sent as a level 1 sdkOkhttpNpm
                        // event.
                        npmManager = new NpmManager();
                        npmManager.attach(builder, new NpmDataCallback() {
                            @Override
                            public void onData(String msg) {
                                SWBuilder swBuilder = new SWBuilder();
                                swBuilder.action("sdkOkhttpNpm").errorDes(msg);
                                swBuilder.setLevel(1);


                                PacManHelper.eat(swBuilder.build());
                            }
                        });

                        client = builder.build();
                    }
                }
            }

            // Checked on every call: monitoring starts the first time isSecurityBlocked returns
            // true for the given application, and the speed observer is created and registered
            // only once.
            if (npmManager != null && !npmManager.isStarted()) {
                if (isSecurityBlocked(application)) {
                    npmManager.start();
                    if (highSpeedObserver == null) {
                        highSpeedObserver = new SpeedNpmObserver();
                        registerNpmObserver(highSpeedObserver);
                    }
                }
            }

            return client;
        }


    }

    public static boolean isHighSpeedNetwork() {
        if (highSpeedObserver == null) {
            return false;
        } else {
            return highSpeedObserver.isDegraded();
        }
    }

    /**
     * Does nothing until the client, and with it npmManager, exists, so an observer registered
     * before the first request is dropped.
     */
    public static void registerNpmObserver(NpmObserver npmObserver) {
        if (npmManager != null) {
            npmManager.registerObserver(npmObserver);
        }
    }

    public static void unRegisterNpmObserver(NpmObserver npmObserver) {
        if (npmManager != null) {
            npmManager.unregisterObserver(npmObserver);
        }
    }

    private static boolean isSecurityBlocked(Context context) {
        return DeviceRiskChecker.getInstance().isEnabled(context);
    }

    /**
     * Creates the client with a null application if none exists yet, then cancels all queued and
     * running calls. Cancelled calls reach onFailure, where a cancellation message gives FC0002.
     */
    public static void cancelAll() {
        OkHttpClient okHttpClient = InstanceHolder.getOrCreateClient(null);
        okHttpClient.dispatcher().cancelAll();
    }

}
