/*
 * Empty interface with no methods; EcardVerifyRequest implements it as a marker type.
 */
package com.netease.mpay.server.api;

public interface EcardVerifyCallback {
}
