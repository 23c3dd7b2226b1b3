/*
 * Response holding the list of bank card types supported for this request.
 */
package com.netease.epay.sdk.base.model;

import java.util.ArrayList;

public class QueryCardTypeInfo {
	public ArrayList<SupportBanks> supportBanks; //本次请求支持的银行卡类型
}
