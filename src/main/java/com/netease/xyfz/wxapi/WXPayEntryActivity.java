/*
 * Adds nothing to WeixinHandlerActivity; only places it under the wxapi package.
 */
package com.netease.xyfz.wxapi;

import com.netease.mpay.auth.WeixinHandlerActivity;

public class WXPayEntryActivity extends WeixinHandlerActivity {
}
