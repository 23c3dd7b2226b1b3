/*
 * Finds the IP address of the socket an okhttp Call is using by reading private fields through
 * reflection. The chain runs from the call's retry interceptor to its stream allocation, then to
 * that allocation's connection, then to the connection's raw socket. Each Field is looked up once,
 * made accessible and cached in a static, and the method is synchronized so this caching happens
 * on one thread at a time. Any failure along the chain, including a call with no connection yet,
 * is logged and yields an empty string.
 */
package com.dev.downloader.utils;

import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.internal.connection.RealConnection;
import com.netease.ntunisdk.okhttp3.internal.connection.StreamAllocation;
import com.netease.ntunisdk.okhttp3.internal.http.RetryAndFollowUpInterceptor;

import java.lang.reflect.Field;
import java.net.Socket;

public class RealConIpUtil {
    /**
     * Reflection handles filled lazily by get and reused on later calls.
     */
    private static Class realCallClass;
    private static Field retryAndFollowUpField;
    private static Field streamAllocationField;
    private static Field connectionField;
    private static Field rawSocketField;

    public static synchronized String get(final Call call) {
        String ip = "";
        try {
            if (realCallClass == null) {
                realCallClass = Class.forName("com.netease.ntunisdk.okhttp3.RealCall");
            }
            if (retryAndFollowUpField == null) {
                retryAndFollowUpField = realCallClass.getDeclaredField("retryAndFollowUpInterceptor");
                retryAndFollowUpField.setAccessible(true);
            }
            RetryAndFollowUpInterceptor retryAndFollowUpIntercept = (RetryAndFollowUpInterceptor) retryAndFollowUpField.get(call);

            if (streamAllocationField == null) {
                // Looked up on the interceptor's runtime class, unlike the other fields, which use
                // the named classes.
                streamAllocationField = retryAndFollowUpIntercept.getClass().getDeclaredField("streamAllocation");
                streamAllocationField.setAccessible(true);
            }
            StreamAllocation streamAllocation = (StreamAllocation) streamAllocationField.get(retryAndFollowUpIntercept);

            if (connectionField == null) {
                connectionField = StreamAllocation.class.getDeclaredField("connection");
                connectionField.setAccessible(true);
            }
            RealConnection realConnection = (RealConnection) connectionField.get(streamAllocation);

            if (rawSocketField == null) {
                rawSocketField = RealConnection.class.getDeclaredField("rawSocket");
                rawSocketField.setAccessible(true);
            }
            Socket socket = (Socket) rawSocketField.get(realConnection);

            // For a connected socket this is the remote peer's address.
            ip = socket.getInetAddress().getHostAddress();
        } catch (Throwable e) {
            LogUtil.e("RealConIpUtil", "" + e);
        }
        return ip;
    }
}
