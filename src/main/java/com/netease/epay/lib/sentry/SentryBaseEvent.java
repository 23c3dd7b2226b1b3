/*
 * Base type for every uploaded payload. It holds the fields common to all events, and Gson
 * serializes them under their SerializedName keys. The self-referencing type parameter lets the
 * fluent setters return the concrete subclass, so calls such as setRelease(...).setDist(...) chain
 * without casts. At construction it takes a new id, a copy of the global tags, device context from
 * the configured populator and the configured user info. This means EpaySentry.init should run
 * before any event is created.
 */
package com.netease.epay.lib.sentry;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 事件基类
 */
public class SentryBaseEvent<T extends SentryBaseEvent<T>> {

    @SerializedName("platform")
    private final String platform = "java";

    @SerializedName("event_id")
    protected String eventId;

    // 版本
    @SerializedName("release")
    protected String release;

    // 子版本
    @SerializedName("dist")
    protected String dist;

    // 依赖库
    @SerializedName("modules")
    protected Module modules;

    // 配置信息
    @SerializedName("contexts")
    protected Contexts contexts = new Contexts();

    // 用户信息
    @SerializedName("user")
    protected HashMap<String, String> user = new HashMap<>();

    /**
     * 标签，合并全局设置的tag
     */
    @SerializedName("tags")
    SentryTags tags = new SentryTags().merge(EpaySentry.sTags);

    /**
     * 附加信息
     */
    @SerializedName("extra")
    HashMap<String, Object> extra;

    /**
     * 环境
     */
    @SerializedName("environment")
    private String environment;

    public SentryBaseEvent() {
        // A random UUID with its dashes removed gives a 32-character hex id, which SentryEnvelope
        // also uses as the envelope's event id.
        eventId = UUID.randomUUID().toString().replace("-", "");
        // Without init, events are still created but carry no device context or user info.
        if (EpaySentry.sOptions != null) {
            if (EpaySentry.sOptions.getDeviceInfoPopulate() != null) {
                // The populator fills this event's own contexts map in place.
                EpaySentry.sOptions.getDeviceInfoPopulate().populateDeviceContext(contexts);
            }
            user.putAll(EpaySentry.sOptions.getUserInfo());
        }
    }

    public SentryTags getTags() {
        return tags;
    }

    public T setTags(SentryTags tags) {
        // Merges into the existing tags, so global tags stay and are not replaced.
        this.tags.merge(tags);
        return (T) this;
    }

    public HashMap<String, Object> getExtra() {
        return extra;
    }

    public T setExtra(HashMap<String, Object> extra) {
        // Replaces the whole map; it is null until set, and Gson then leaves out the "extra" key
        // by default.
        this.extra = extra;
        return (T) this;
    }

    public T setRelease(String release) {
        this.release = release;
        return (T) this;
    }

    public T setDist(String dist) {
        this.dist = dist;
        return (T) this;
    }

    /**
     * Unlike the other setters this returns void, so it cannot be chained.
     */
    public void setModules(Module modules) {
        this.modules = modules;
    }

    public String getEventId() {
        return eventId;
    }

    public static class Contexts extends HashMap<String, Object> {

    }

    public static class Module extends HashMap<String, String> {
        public static Module from(String key, String value) {
            Module module = new Module();
            module.put(key, value);
            return module;
        }

        public static Module from(List<String> list) {
            Module module = new Module();
            for (String item : list) {
                // Every listed name gets the version "0.0.0", and duplicate names collapse into a
                // single entry.
                module.put(item, "0.0.0");
            }
            return module;
        }
    }

    @Override
    public String toString() {
        return "SentryBaseEvent{" +
                "platform='" + platform + '\'' +
                ", eventId='" + eventId + '\'' +
                ", release='" + release + '\'' +
                ", dist='" + dist + '\'' +
                ", modules=" + modules +
                ", contexts=" + contexts +
                ", user=" + user +
                ", tags=" + tags +
                ", extra=" + extra +
                ", environment='" + environment + '\'' +
                '}';
    }
}
