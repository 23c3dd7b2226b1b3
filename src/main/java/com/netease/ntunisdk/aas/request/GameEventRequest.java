/*
 * Common base for requests about a single GameEvent. It serializes the event's identity fields as
 * the JSON body and sends JSON content headers on top of the shared ones. It parses the reply into
 * an AasResponse. Parsing first throws on a null reply or a status other than 200 or 201. It then
 * reads each field with opt lookups, so missing keys default to 0 or "". It reports code, subcode
 * and the raw rm string to Tracker. parseRmStatus reduces rm to a status number.
 */
package com.netease.ntunisdk.aas.request;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.EventType;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.ErrorLogger;
import com.netease.ntunisdk.aas.wigdet.Tracker;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameEventRequest extends AasRequest<AasResponse> {

	/**
	 * Event whose fields fill the body and whose type chooses the fallback status when the reply
	 * cannot be parsed.
	 */
	protected GameEvent event;

	public GameEventRequest(String baseUrl, String gameId, String path, GameEvent event) {
		super(baseUrl, gameId, path);
		this.event = event;
	}

	@Override
	public JSONObject createJSONData() {
		JSONObject data = new JSONObject();
		try {
			data.put("platform", event.platform);
			data.put("udid", event.udid);
			data.put("aid", event.aid);
			data.put("sdkuid", event.sdkUid);
			data.put("login_channel", event.loginChannel);
			data.put("hostid", event.hostId);
			// A null or empty role id is sent as "0".
			data.put("roleid", TextUtils.isEmpty(event.roleId) ? "0" : event.roleId);
			data.put("client_login_sn", event.loginSN);
			data.put("role_enter_sn", event.roleEnterSN);
		} catch (JSONException e) {
			ErrorLogger.logError(e);
		}

		return data;
	}

	@Override
	public HashMap<String, String> createHeaders() {
		HashMap<String, String> headers = new HashMap<>();

		addCommonHeaders(headers);

		headers.put("Content-type", "application/json");
		headers.put("Accept", "application/json");
		return headers;
	}

	@Override
	public AasResponse parseResponse(UrlResponse response) {
		return parseEnterResponse(response);
	}

	private AasResponse parseEnterResponse(UrlResponse response) {
		checkResponse(response);

		AasResponse result = new AasResponse();
		String rm = "";
		try {
			// The reply bytes are decoded with the platform default charset.
			JSONObject object = new JSONObject(new String(response.content));
			result.serverNow = object.optInt("server_now");
			result.code = object.optInt("code");
			result.subcode = object.optInt("subcode");
			result.status = object.optString("status");
			result.roleEnterSn = object.optString("role_enter_sn");
			result.onlineTimeLimit = object.optInt("online_time_limit");
			result.onlineTimeSum = object.optInt("online_time_sum");
			result.onlineTimeLeft = object.optInt("online_time_left");
			result.onlineMsg = object.optString("online_msg");
			result.msgTip = object.optString("msg_tip");
			result.msg = object.optString("msg");
			result.warning = object.optString("warning");
			// 宵禁相关信息
			result.curfewStartTime = object.optString("curfew_start_time");
			result.curfewEndTime = object.optString("curfew_end_time");
			result.dateType = object.optInt("date_type");
			result.nextTimingTime = object.optInt("next_timing_time");
			rm = object.optString("rm");
			result.rmStatus = parseRmStatus(rm);
		} catch (JSONException e) {
			// If the body is not a JSON object, fields keep their defaults and rm stays "". Only
			// CHECK_ENTER events are forced to rmStatus 3.
			ErrorLogger.logError(e);
			if (EventType.CHECK_ENTER == event.type) {
				result.rmStatus = 3;
			}
		}

		// Runs after both successful and failed parsing, so every reply that passed checkResponse
		// is reported.
		Tracker.getInstance().logServerApi(AntiAddiction.getInstance().getGameActivity(), getUrl(),
				new String[]{"code", String.valueOf(result.code),
				"subcode", String.valueOf(result.subcode),
				"rm", rm});

		return result;
	}

	// maps the "rm" field of the response to a status code, 3 when not recognized
	private static int parseRmStatus(String original) {
		int ret;
		// The first character picks the family. "0…" gives 0. For "1" followed by a digit, 0 gives
		// 0, 1 to 3 or 9 give 1, and 4 gives 2; any other or missing digit gives 3. "20…" gives 4.
		// Anything else, including "", "2" or "21", gives 3. For example, "13" gives 1 and "14"
		// gives 2.
		if (!TextUtils.isEmpty(original)) {
			String status = original.substring(0, 1);
			if ("0".equals(status)) {
				return 0;
			} else if ("1".equals(status)) {
				try {
					ret = Integer.valueOf(original.substring(1, 2));
				} catch (IndexOutOfBoundsException | NumberFormatException e) {
					ret = -1;
					ErrorLogger.logError(e);
				} catch (Exception e) {
					ret = -1;
					ErrorLogger.logError(e);
				}
				if (0 == ret) {
					return 0;
				} else if ((ret > 0 && ret <= 3)
						|| 9 == ret) {
					return 1;
				} else if (4 == ret) {
					return 2;
				}
				return 3;
			} else if ("2".equals(status)) {
				String statusOfApp;
				try {
					statusOfApp = original.substring(1, 2);
				} catch (Exception e) {
					ErrorLogger.logError(e);
					statusOfApp = "";
				}
				if ("0".equals(statusOfApp)) {
					return 4;
				}
			}
		}
		return 3;
	}
}
