package com.netease.epay.sdk;

import com.netease.epay.sdk.base.network.IParseCallback;

/**
 * The SDK's own response parser, registered with HttpClient at every launch (SdkInit).
 */
public class ResponseParser implements IParseCallback {
}
