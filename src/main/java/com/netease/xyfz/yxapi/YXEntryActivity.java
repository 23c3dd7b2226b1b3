package com.netease.xyfz.yxapi;

import com.netease.mpay.auth.YiXinHandlerActivity;

/**
 * 易信回调处理入口
 */
public class YXEntryActivity extends YiXinHandlerActivity {
}
