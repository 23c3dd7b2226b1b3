/*
 * Adds nothing to WXEntry; only places it under this package's wxapi name.
 */
package com.netease.xyfz.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

public class WXEntryActivity extends WXEntry {

}
