/*
 * POSTs a heartbeat to "/client_timing" carrying the shared game-event fields plus the event's
 * online time and a fixed timing_reason of 1, signed with JFGas when a handler accepts it.
 */
package com.netease.ntunisdk.aas.request;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.ErrorLogger;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientTimingRequest extends GameEventRequest {

	public ClientTimingRequest(String baseUrl, String gameId, GameEvent message) {
		super(baseUrl, gameId, "/client_timing", message);
	}

	@Override
	protected boolean shouldUseJFGasSign() {
		return true;
	}

	@Override
	public JSONObject createJSONData() {
		// Starts from the parent body so the shared fields are kept; a failed put is logged and
		// the body built so far is sent.
		JSONObject data = super.createJSONData();

		try {
			data.put("online_time", event.onlineTime);
			data.put("timing_reason", 1);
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
