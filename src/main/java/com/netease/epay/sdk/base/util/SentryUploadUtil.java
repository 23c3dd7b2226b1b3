/*
 * Sends SDK monitoring events to Sentry. init builds the shared static sentryOptions with device
 * info, user data and global tags, and later calls read it. The HzSentryInterceptor singleton is
 * handed to Watch as its interceptor. For each watch it adds shared context to the main pairs,
 * reads the level that inject stored, and stops at level 1 or below. Higher levels go to sampling,
 * then to a background task that maps main, extra and expand data into Sentry tags or extras.
 * send2Sentry and syncSend2Sentry capture a WARNING event built from a JSON object directly,
 * without the enabled check or sampling.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.lib.sentry.EpaySentry;
import com.netease.epay.lib.sentry.IDeviceInfoPopulate;
import com.netease.epay.lib.sentry.SentryEvent;
import com.netease.epay.lib.sentry.SentryLevel;
import com.netease.epay.lib.sentry.SentryOptions;
import com.netease.epay.lib.sentry.SentryTags;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.qconfig.SentrySampleRateConfig;
import com.netease.epay.sdk.datac.ExpandWatch;
import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SentryUploadUtil {

    /**
     * Null until init runs; isEpaySentryInited and addUserIfNeed test it to tell whether init has
     * happened.
     */
    static SentryOptions sentryOptions;
    private static final String SENTRY_DSN = "https://SENTRY_PUBLIC_KEY@sentry.example/4";
    public static final String INTERCEPTOR_COMMON = "common";
    /**
     * 用于映射 inject 与具体上报命令
     */
    private static final String INTERCEPTOR_KEY = "hz_sentry_interceptor_type";

    /**
     * insert interceptor type to tell Sentry Interceptor how to handle that inject data
     *
     * @param type  One of the {@link #INTERCEPTOR_COMMON} ...
     * @param level event level, 0 (debug) to 4 (fatal)
     * @return params to inject into a {@link Watch}
     */
    public static HashMap<String, Object> inject(String type, int level) {
        // getEventLevel reads the level back under the literal key "hz_sentry_interceptor_level",
        // so both places must use the same string.
        HashMap<String, Object> inject = new HashMap<>();
        inject.put(INTERCEPTOR_KEY, type);
        inject.put("hz_sentry_interceptor_level", level);
        return inject;
    }

    /**
     * the concrete implementation of transmitting data to Sentry
     */
    public static Watch.Interceptor interceptor() {
        return HzSentryInterceptor.INTERCEPTOR;
    }

    private static boolean isEpaySentryInited() {
        // Both the options from init and the fetched config in BaseData.sCfgData must exist before
        // events are sent directly instead of being queued.
        return sentryOptions != null && BaseData.sCfgData != null;
    }

    private static boolean isEpaySentryEnabled() {
        // Returns true when either sentryOptions or sCfgData is still null. Once both exist, it
        // returns true only if the sentry track config type is "gray".
        return sentryOptions == null || BaseData.sCfgData == null
                || (isEpaySentryInited()
                && BaseData.sCfgData.sentryTrackEventsConfig != null && "gray".equals(BaseData.sCfgData.sentryTrackEventsConfig.type));
    }

    private static boolean isHzSentryDisabled() {
        return BaseData.sCfgData != null && BaseData.sCfgData.shaobingTrackEventsConfig != null && "protect".equals(BaseData.sCfgData.shaobingTrackEventsConfig.type);
    }

    public static class HzSentryInterceptor implements Watch.Interceptor {
        public static final HzSentryInterceptor INTERCEPTOR = new HzSentryInterceptor();
        private static final String[] TITLE_MESSAGE_CANDIDATE = {"errorCode", "name", "errorDes", "action", "message", "actionUrl"};

        @Override
        public boolean intercept(Watch watch) {
            // Never reassigned, so intercept returns false on every path.
            boolean drop = false;
            HashMap<String, Object> inject = watch.getInterceptParams();
            int eventLevel = getEventLevel(inject);
            String eventLevelDesc;
            Map<String, String> pairs = watch.getMainPairs();
            // These pairs are added before the level check, so debug and info watches also carry
            // biz type, trace id, platform ids and epayDA.* entries.
            if (pairs != null) {
                //尝试添加当前绑定的 bizType;
                if (CoreData.biz != null) {
                    pairs.put("epayBizType", CoreData.biz.getBizDesc());
                }
                if (!TextUtils.isEmpty(BaseData.traceId)) {
                    pairs.put("epayTraceId", BaseData.traceId);
                }
                //设置orderPlatformId和appPlatformId
                pairs.put("orderPlatformId", BaseData.getBus().orderPlatformId);
                pairs.put("appPlatformId", BaseData.getBus().appPlatformId);

                // A failure while copying the tracking map is only logged. Entries copied before
                // the failure stay in the pairs, and the event still goes on.
                try {
                    // 追加收银台中需要查询的数据
                    Map<String, Object> trackMap = BaseData.eventTrackingMap;
                    if (trackMap != null && trackMap.size() > 0) {
                        for (Map.Entry<String, Object> entry : BaseData.eventTrackingMap.entrySet()) {
                            // Values are turned into strings with String.valueOf, so a null value
                            // becomes the text "null".
                            pairs.put("epayDA." + entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("sentry append eventTrackingMap error:" + e.getMessage());
                }
            }

            // debug、info 等级只标记 eventLevel，不上报 sentry
            if (eventLevel <= 1) {

                if (pairs != null) {
                    eventLevelDesc = getEventLevelDesc(eventLevel);
                    pairs.put("eventLevel", eventLevelDesc);
                }

                return drop;
            }

            // 未初始化时延迟到初始化后再上报
            if (!isEpaySentryInited()) {
                // Before init, the send is queued as a task in InitDelayedTaskQueue instead of
                // being dropped.
                InitDelayedTaskQueue.get().addTask(() -> delegateToSentry(watch));
            } else {
                delegateToSentry(watch);
            }
            return drop;
        }

        private static int getEventLevel(HashMap<String, Object> inject) {
            //防止出现null导致的崩溃，认为默认3（即error）
            int level = 3;
            if (inject == null) {
                return level;
            }

            try {
                Object valueObj = inject.get("hz_sentry_interceptor_level");
                if (valueObj == null) {
                    return level;
                }
                // This unboxes an Integer. Any other stored type throws ClassCastException, which
                // is caught, and the default level 3 is returned.
                level = (int) valueObj;
            } catch (Exception e) {
                e.printStackTrace();
                return level;
            }
            return level;
        }

        private static SentryLevel getLevel(HashMap<String, Object> inject) {
            SentryLevel level = SentryLevel.ERROR;
            if (inject == null) {
                return level;
            }

            try {
                // Levels outside 0..4 match no case, so the event keeps the ERROR level; for
                // example, a level of 7 is reported as ERROR.
                switch (getEventLevel(inject)) {
                    case 4:
                        level = SentryLevel.FATAL;
                        break;
                    case 3:
                        level = SentryLevel.ERROR;
                        break;
                    case 2:
                        level = SentryLevel.WARNING;
                        break;
                    case 1:
                        level = SentryLevel.INFO;
                        break;
                    case 0:
                        level = SentryLevel.DEBUG;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return level;
        }


        private void delegateToSentry(Watch watch) {
            if (!isEpaySentryEnabled()) return;
            SentrySampleRateConfig config = SentrySampleRateConfig.query();
            // Math.random() is in [0,1). With a rate of 0.2, a draw of 0.35 is skipped and 0.1 is
            // sent. A rate of 1.0 lets every event through.
            double sampleRate = Math.random();
            // 采样率
            if (sampleRate > config.getEventSampleRate()) return;

            // The watch's params are read inside the background task, so the level used is the one
            // present when the task runs.
            BackgroundDispatcher.getInstance().execute(() -> {
                HashMap<String, Object> inject = watch.getInterceptParams();
                // Adds the current account id to the user info before each captured event.
                SentryUploadUtil.addUserIfNeed();
                SentryEvent event = new SentryEvent();
                event.setLevel(getLevel(inject));
                watchToSentryEvent(watch, event);
                EpaySentry.captureEvent(event);
            });
        }

        private static void watchToSentryEvent(Watch watch, SentryEvent event) {
            // 提取出可用生成 title 的字段
            HashMap<String, Object> extra = new HashMap<>();

            SentryTags tags = new SentryTags();

            event.setRelease("7.12.11.0").setDist("10425")
                    .setExtra(extra);
            // 先加 main pairs
            fillMainPairData(watch, extra, tags);
            // 其次加 extra 数据
            fillExtraData(watch, extra, tags);
            // 最后加 expand 数据
            fillFromExpandData(watch, extra, tags);
            // Only tags are searched, so a candidate field that was too long for a tag and went to
            // extra is never used as the title.
            String titleMessage = getTitleMessage(tags);

            event.setTags(tags)
                    .setMessage(new SentryEvent.Message().setMessage(titleMessage));
        }

        private static void fillExtraData(Watch watch, HashMap<String, Object> extra, SentryTags tags) {
            Watch.Extra mExtra = watch.getExtraInfo();
            // watch 可能没有 extra
            if (mExtra == null || mExtra.extraPairs == null) return;
            for (Map.Entry<String, String> x : mExtra.extraPairs.entrySet()) {
                String key = x.getKey();
                String value = x.getValue();

                // The "extra." prefix keeps these keys apart from main-pair and expand keys.
                String mappingKey = "extra." + key;

                if (!validateKeyForTag(key) || !validateValueForTag(value)) {
                    extra.put(mappingKey, value);
                    continue;
                }
                // 写进 tags
                tags.put(mappingKey, value);
            }
        }

        private static void fillFromExpandData(Watch watch, HashMap<String, Object> extra, SentryTags tags) {
            if (!(watch instanceof ExpandWatch)) return;
            Map<String, Object> pairs = ((ExpandWatch) watch).getExpandMap();

            if (pairs == null) return;

            for (Map.Entry<String, Object> pair : pairs.entrySet()) {
                String key = pair.getKey();
                // 此处需要处理 value 为 null 的情况
                String value = pair.getValue() == null ? null : pair.getValue().toString();

                if (!validateKeyForTag(key) || !validateValueForTag(value)) {
                    // 不符合 tags 要求的，转to-extra
                    extra.put(key, value);
                    continue;
                }
                // 写进 tags
                tags.put(key, value);

            }
        }

        private static void fillMainPairData(Watch watch, HashMap<String, Object> extra, SentryTags tags) {
            Map<String, String> pairs = watch.getMainPairs();
            if (pairs == null) return;
            for (Map.Entry<String, String> pair : pairs.entrySet()) {
                String key = pair.getKey();
                String value = pair.getValue();
                // A pair that fails either check is kept in extra rather than dropped, so its data
                // still reaches the event.
                if (!validateKeyForTag(key) || !validateValueForTag(value)) {
                    // 不符合 tags 要求的，转to-extra
                    extra.put(key, value);
                    continue;
                }
                // 写进 tags
                tags.put(key, value);
            }
        }


        private static String getEventLevelDesc(int eventLevel) {
            //eventLevel 越大，越严重
            String level = "";
            switch (eventLevel) {
                case 4:
                    level = "fatal";
                    break;
                case 3:
                    level = "error";
                    break;
                case 2:
                    level = "warning";
                    break;
                case 1:
                    level = "info";
                    break;
                case 0:
                    level = "debug";
                    break;
            }

            return level;
        }

        /**
         * keys longer than 32 characters will be truncated on ingestion, and will not be searchable in the UI.
         */
        private static boolean validateKeyForTag(String key) {
            // Empty or null keys never become tags. A 33-character key also goes to extra.
            if (TextUtils.isEmpty(key)) return false;
            return key.length() <= 32;
        }

        /**
         * values longer than 200 characters will be truncated.
         * Also, since the data is indexed, newlines will break it so we recommend not allowing that.
         */
        private static boolean validateValueForTag(String value) {
            // A null or empty value, any value with a newline, or one of 201 or more characters is
            // sent to extra instead of tags.
            if (TextUtils.isEmpty(value)) return false;

            if (value.contains("\n")) {
                return false;
            }
            return value.length() <= 200;
        }

        private static String getTitleMessage(SentryTags tags) {
            // The array order sets the priority. If there is no errorCode tag but name is "pay"
            // and message is "x", the title is "pay".
            for (String candidate : TITLE_MESSAGE_CANDIDATE) {
                if (tags.containsKey(candidate))
                    return tags.get(candidate);
            }
            // Used when none of the candidate keys is present in the tags.
            return "<sdk-unknown>";
        }


    }

    public static void addUserIfNeed() {
        if (sentryOptions == null) return;
        HashMap<String, String> map = sentryOptions.getUserInfo();
        // After init this map holds at least ip_address. Empty user info means no user data is
        // attached, so no id is added.
        if (map.isEmpty()) {
            return;
        }
        // The id is set only when an account id is known. The map is then written back to the
        // options.
        if (!TextUtils.isEmpty(BaseData.getBus().coreAccountId)) {
            map.put("id", BaseData.getBus().coreAccountId);
        }

        sentryOptions.setUserInfo(map);
    }

    public static void init(Context context) {
        HashMap<String, String> user = new HashMap<>();
        // User info starts with only this entry. addUserIfNeed later adds the account id.
        user.put("ip_address", "{{auto}}");
        sentryOptions = new SentryOptions()
                .setDeviceInfoPopulate(IDeviceInfoPopulate.AndroidDevicePopulate.INSTANCE)
                .setDsn(SENTRY_DSN)
                .setUserInfo(user)
                .setDebug(SdkConfig.isTestUrl());

        // Forwards Sentry's own log output to LogUtil at the matching level.
        EpaySentry.ILogger logger = new EpaySentry.ILogger() {
            @Override
            public void d(String tag, String msg) {
                LogUtil.d(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                LogUtil.e(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                LogUtil.i(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                LogUtil.w(tag, msg);
            }
        };

        SentryTags tags = new SentryTags();
        // These tags are passed once to EpaySentry.init as global tags, not rebuilt for each
        // event.
        tags.put("crossId", BaseData.getCrosId());
        tags.put("deviceId", DevIdWrap.getUuidMd5V2(context));
        tags.put("hostAppName", BaseData.appNameFromSelf);
        tags.put("hostAppId", BaseData.appId);
        tags.put("hostAppVersion", BaseData.appVersionFromSelf);
        // An empty or null channel is reported as "default".
        if (TextUtils.isEmpty(BaseData.appChannel)) {
            tags.put("channel", "default");
        } else {
            tags.put("channel", BaseData.appChannel);
        }

        tags.put("sdkVersion", "7.12.11.0");
        tags.put("commitVersion", "f103f068ef9881cdb7ea8822fd2a07f7d5088ed2");

        // The trace id is added only if it is known at init. intercept also adds epayTraceId to
        // each watch's main pairs when it is not empty.
        if (BaseData.traceId != null) {
            tags.put("epayTraceId", BaseData.traceId);
        }
        tags.put("epaySdkUrl", SdkConfig.getUrl());

        EpaySentry.init(sentryOptions, logger, tags);
    }

    public static void send2Sentry(String action, JSONObject jsonObject) {
        // Runs syncSend2Sentry on the background dispatcher so the caller's thread does not do the
        // upload.
        BackgroundDispatcher.getInstance().execute(() -> syncSend2Sentry(action, jsonObject));
    }

    public static void syncSend2Sentry(String action, JSONObject jsonObject) {
        // Every JSON-built event is sent as a WARNING. The action string becomes the event
        // message.
        SentryEvent sentryEvent = new SentryEvent().setLevel(SentryLevel.WARNING)
                .setTags(SentryTags.from(jsonObject));

        sentryEvent.setMessage(new SentryEvent.Message().setMessage(action));

        EpaySentry.captureEvent(sentryEvent);
    }
}
