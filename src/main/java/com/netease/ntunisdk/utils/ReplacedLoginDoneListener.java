package com.netease.ntunisdk.utils;

import com.netease.ntunisdk.base.OnLoginDoneListener;

// 被替换过的LoginDoneListener。
interface ReplacedLoginDoneListener extends OnLoginDoneListener {
}
