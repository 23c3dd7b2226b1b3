package com.netease.mpay.server.response;

import java.io.Serializable;

/**
 * Base of the parsed service replies.
 */
public class BaseResponse implements Serializable {
}
