/*
 * One-method callback through which the host signs a request's headers.
 */
package com.netease.ntunisdk.aas;

import java.util.Map;

/** Signs a request's headers the host's way; false when it did not sign (the module then signs itself). */
public interface JFGasSignHandler {
    boolean addJFGasSign(Map<String, String> headers, String method, String url, String payload);
}
