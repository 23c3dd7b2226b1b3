package com.netease.mpay.server.response;

import java.io.Serializable;

/**
 * Reply to a web-pay code sign-in; it only tells that the sign-in went through.
 */
public class WebLoginResp extends BaseResponse implements Serializable {
}
