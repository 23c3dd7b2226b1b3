package com.netease.epay.sdk.base.network;

/**
 * Response parser the host module hands to HttpClient at start (HttpClient.setParseCallback).
 */
public interface IParseCallback {
}
