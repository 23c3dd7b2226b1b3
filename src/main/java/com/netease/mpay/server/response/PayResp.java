/*
 * Response type that adds no fields or behavior to BaseResponse2.
 */
package com.netease.mpay.server.response;

public class PayResp extends BaseResponse2 {

}
