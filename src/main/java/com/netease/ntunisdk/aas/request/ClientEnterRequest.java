/*
 * POSTs the common game-event body to "/client_enter" and asks for a JFGas signature, falling back
 * to X-Client-Sign when none is added.
 */
package com.netease.ntunisdk.aas.request;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.core.network.UrlMethod;

public final class ClientEnterRequest extends GameEventRequest {

	public ClientEnterRequest(String baseUrl, String gameId, GameEvent message) {
		super(baseUrl, gameId, "/client_enter", message);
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
