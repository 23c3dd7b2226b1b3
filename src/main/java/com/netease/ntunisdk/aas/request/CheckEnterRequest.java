/*
 * Posts a role event to the check_enter path with the JFGas signing switch turned on; the body is
 * the one GameEventRequest builds.
 */
package com.netease.ntunisdk.aas.request;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.core.network.UrlMethod;

/** Asks whether the role may enter (realname and play-time rules) before it enters. */
public final class CheckEnterRequest extends GameEventRequest {

	public CheckEnterRequest(String baseUrl, String gameId, GameEvent message) {
		super(baseUrl, gameId, "/check_enter", message);
	}

	@Override
	protected boolean shouldUseJFGasSign() {
		return true;
	}

	@Override
	public UrlMethod getMethod() {
		return UrlMethod.POST;
	}
}
