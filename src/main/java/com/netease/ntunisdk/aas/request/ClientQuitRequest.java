/*
 * Posts a quit event to the client_quit path with JFGas signing on, adding the event's quitReason
 * to the JSON body that GameEventRequest builds.
 */
package com.netease.ntunisdk.aas.request;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.ErrorLogger;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

/** Tells the server the role left, with the reason. */
public final class ClientQuitRequest extends GameEventRequest {

	public ClientQuitRequest(String baseUrl, String gameId, GameEvent message) {
		super(baseUrl, gameId, "/client_quit", message);
	}

	@Override
	protected boolean shouldUseJFGasSign() {
		return true;
	}

	@Override
	public JSONObject createJSONData() {
		JSONObject data = super.createJSONData();
		// A failed put is only logged, and the body is still returned, just without quit_reason.
		try {
			data.put("quit_reason", event.quitReason);
		} catch (JSONException e) {
			ErrorLogger.logError(e);
		}
		return data;
	}

	@Override
	public UrlMethod getMethod() {
		return UrlMethod.POST;
	}
}
