/*
 * Holds the mutable reporting settings. Most setters return the options for chaining. The
 * timeouts, serializer and TLS hooks have getters only here, so they keep the values set in this
 * class.
 */
package com.netease.epay.lib.sentry;

import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Settings of the error and performance reports.
 */
public class SentryOptions {
    private String dsn;
    private boolean debug;
    /**
     * Used only as a fallback: getLogger prefers the logger registered with EpaySentry.
     */
    private EpaySentry.ILogger logger = EpaySentry.NoLogger.INSTANCE;
    /**
     * A Gson-based serializer is made for each options object.
     */
    private ISerializer serializer = new GsonSerializer();
    /**
     * Has no default and stays null until setTransportFactory is called.
     */
    private ITransportFactory transportFactory;
    /**
     * Also has no default; the Android populate is used only if it is passed to the setter.
     */
    private IDeviceInfoPopulate deviceInfoPopulate;
    /**
     * Never null, because setUserInfo swaps a null argument for an empty map.
     */
    private HashMap<String, String> userInfo = new HashMap<>();
    /**
     * Both timeouts are 5000 ms.
     */
    private int connectionTimeoutMillis = 5000;
    private int readTimeoutMillis = 5000;
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;

    public String getDsn() {
        return dsn;
    }

    public SentryOptions setDsn(String dsn) {
        this.dsn = dsn;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public SentryOptions setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * The globally registered logger wins at every call, so a later registration takes effect
     * without touching these options.
     */
    public EpaySentry.ILogger getLogger() {
        EpaySentry.ILogger l = EpaySentry.getLogger();
        return l != null ? l : logger;
    }

    public ISerializer getSerializer() {
        return serializer;
    }

    public ITransportFactory getTransportFactory() {
        return transportFactory;
    }

    public void setTransportFactory(ITransportFactory transportFactory) {
        this.transportFactory = transportFactory;
    }

    public IDeviceInfoPopulate getDeviceInfoPopulate() {
        return deviceInfoPopulate;
    }

    public SentryOptions setDeviceInfoPopulate(IDeviceInfoPopulate deviceInfoPopulate) {
        this.deviceInfoPopulate = deviceInfoPopulate;
        return this;
    }

    public HashMap<String, String> getUserInfo() {
        // Returns the live map, so changes made by the caller change these options.
        return userInfo;
    }

    public SentryOptions setUserInfo(HashMap<String, String> userInfo) {
        this.userInfo = userInfo == null ? new HashMap<String, String>() : userInfo;
        return this;
    }

    public int getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }
}
