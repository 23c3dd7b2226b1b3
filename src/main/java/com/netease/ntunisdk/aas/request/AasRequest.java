/*
 * Base class for the module's HTTP calls on top of the core Request framework. It holds a base
 * URL, game id and path, and the request URL is the base URL plus the path. By default a request
 * is a GET marked as JSON, with no data, headers, queries or parsed response; subclasses override
 * what they send and parse. Its signing hook uses a JFGas signature when a subclass opts in and a
 * handler accepts it. Otherwise it adds X-Client-Sign, an HMAC-SHA256 hex digest of the method,
 * the path and the payload, keyed by the API key. Static helpers check response codes and add the
 * shared User-agent and task-id headers.
 */
package com.netease.ntunisdk.aas.request;

import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.AasHelper;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.JFGasSignHandler;
import com.netease.ntunisdk.aas.wigdet.ErrorLogger;
import com.netease.ntunisdk.aas.wigdet.Tracker;
import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.core.model.ApiError;
import com.netease.ntunisdk.core.model.Request;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AasRequest<AASResponse> extends Request<AASResponse> {

	protected String baseUrl;
	protected String gameId;
	protected String path;


	/**
	 * Only one trailing slash is stripped, so a base ending in "/api/" joined with "/client_enter"
	 * yields "/api/client_enter" without a double slash.
	 */
	public AasRequest(String baseUrl, String gameId, String path) {
		if (!TextUtils.isEmpty(baseUrl) && baseUrl.endsWith("/")) {
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		}
		this.baseUrl = baseUrl;
		this.gameId = gameId;
		this.path = path;
	}

	@Override
	public final ArrayList<KeyValuePair> createData() {
		return null;
	}

	@Override
	public HashMap<String, String> createHeaders() {
		return null;
	}

	@Override
	public final boolean isJSON() {
		return true;
	}

	@Override
	public ArrayList<KeyValuePair> createQueries() {
		return null;
	}

	@Override
	public AASResponse parseResponse(UrlResponse response) {
		return null;
	}

	@Override
	public UrlMethod getMethod() {
		return UrlMethod.GET;
	}

	@Override
	public String getUrl() {
		return baseUrl + path;
	}

	@Override
	public void prepareFetch() {

	}

	/**
	 * Subclasses return true to try the JFGas signature before X-Client-Sign.
	 */
	protected boolean shouldUseJFGasSign() {
		return false;
	}

	@Override
	protected UrlRequest.XSignHandler createXSignHandler() {
		return new UrlRequest.XSignHandler() {

			@Override
			public void handleXSign(HashMap<String, String> headers, String url, String payload) {

				boolean handled = false;
				if (shouldUseJFGasSign()) {
					JFGasSignHandler signHandler = AntiAddiction.getInstance().getJFGasSignHandler();
					if (null != signHandler) {
						handled = signHandler.addJFGasSign(headers, getMethod().getValue(), url, payload);
					}

					ErrorLogger.log("addJFGasSign succeed:" + handled + ", headers:" + headers.toString());
				}

				// Falls back to X-Client-Sign when JFGas is not requested, no handler is
				// registered, or addJFGasSign returns false.
				if (!handled) {
					headers.put("X-Client-Sign", buildSign(url, payload));
				}
			}
		};
	}

	/**
	 * Signs the method value, then the URL from the first '/' after the host, then any non-empty
	 * payload. For example, after a host followed by ":8080/v1/client_enter", the '/' is at index
	 * 5, so "/v1/client_enter" is signed. A URL with no '/' after the host makes substring(-1)
	 * throw, which is logged, and that part is skipped. Any other failure returns null.
	 */
	protected final String buildSign(final String url, final String payload) {
		try {
			StringBuilder value = new StringBuilder();
			value.append(getMethod().getValue());

			String host = new URL(url).getHost();
			// method + url + payload
			try {
				String urlTmp = url.substring(url.indexOf(host) + host.length());
				int index = urlTmp.indexOf("/");
				urlTmp = (0 == index) ? urlTmp.substring(0) : urlTmp.substring(index);
				value.append(urlTmp);
			} catch (Exception e) {
				ErrorLogger.logError(e);
			}

			if (!TextUtils.isEmpty(payload)) {
				value.append(payload);
			}

			ErrorLogger.log("X-Client-Sign:" + value);

			return hmacSha256Hex(value.toString().getBytes("UTF-8"),
					AntiAddiction.getInstance().getApiKey().getBytes("UTF-8"));
		} catch (Throwable t) {
			ErrorLogger.logError(t);
		}
		return null;
	}

	/**
	 * Each digest byte becomes two lowercase hex digits, high nibble first, so the 32-byte digest
	 * gives 64 characters; crypto failures are rethrown unchecked and caught by buildSign.
	 */
	private static String hmacSha256Hex(byte[] value, byte[] key) {
		try {
			SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signingKey);
			byte[] digest = mac.doFinal(value);
			byte[] HEX_DIGITS = {
					'0', '1', '2', '3',
					'4', '5', '6', '7',
					'8', '9', 'a', 'b',
					'c', 'd', 'e', 'f'
			};
			byte[] hexDigest = new byte[digest.length * 2];
			int v;
			for (int i = 0; i < digest.length; i++) {
				v = digest[i] & 0xFF;
				hexDigest[i * 2] = HEX_DIGITS[v >>> 4];
				hexDigest[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
			}
			return new String(hexDigest);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A null response throws ApiCallException with code -1, and any status other than 200 or 201
	 * throws with code -2.
	 */
	protected static void checkResponse(UrlResponse response) {
		if (null == response) {
			throw new ApiCallException(new ApiError(-1, "response null"));
		}
		if (!isSuccessCode(response.code)) {
			throw new ApiCallException(new ApiError(-2, "response code != 200 or 201"));
		}
	}

	private static boolean isSuccessCode(int code) {
		return 200 == code || 201 == code;
	}

	/**
	 * Produces a User-agent with a leading space, e.g. " Anti-Addiction/1.10.0 (MODEL;SDK_INT)",
	 * with the model cut to 50 characters; on error a fixed value is used. X-TASK-ID is added only
	 * when a transaction id exists.
	 */
	protected static void addCommonHeaders(HashMap<String, String> headers) {
		try {
			String deviceName = android.os.Build.MODEL;
			String osVersion = String.valueOf(Build.VERSION.SDK_INT);
			String value = " " + new StringBuilder().append("Anti-Addiction")
					.append("/")
					.append("1.10.0").toString()
					+ " " +
					new StringBuilder("(")
							.append((deviceName.length() > 50) ? AasHelper.limitLength(deviceName) : deviceName)
							.append(";")
							.append(osVersion).append(")").toString();
			headers.put("User-agent", value);
		} catch (Exception e) {
			ErrorLogger.logError(e);
			headers.put("User-agent", "Anti-Addiction/a1.10.0");
		}

		String transId = Tracker.getInstance().getTransId();
		String uniTransactionId = Tracker.getInstance().getLoginUniTransactionId();
		if (!TextUtils.isEmpty(transId)) {
			headers.put("X-TASK-ID",
					String.format("transid=%s,uni_transaction_id=%s", transId, uniTransactionId));
		}
	}
}
