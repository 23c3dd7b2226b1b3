/*
 * A BaseResponse2 subclass with no fields, marking a plain success reply.
 */
package com.netease.mpay.server.response;

public class OkResp extends BaseResponse2 {
}
