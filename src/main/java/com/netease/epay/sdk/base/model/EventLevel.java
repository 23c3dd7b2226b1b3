/*
 * Integer severity levels for reported events, from 0 for debug up to 4 for fatal, plus the string
 * key used for the level.
 */
package com.netease.epay.sdk.base.model;

/**
 * 上报数据的消息等级
 */
public class EventLevel {
    /**
     * 调试
     */
    public static final int LEVEL_DEBUG = 0;
    /**
     * 信息
     */
    public static final int LEVEL_INFO = 1;
    /**
     * 警告
     */
    public static final int LEVEL_WARNING = 2;
    /**
     * 错误
     */
    public static final int LEVEL_ERROR = 3;
    /**
     * 严重错误
     */
    public static final int LEVEL_FATAL = 4;
    public static final String LEVEL_KEY = "hz_sentry_interceptor_level";
}
