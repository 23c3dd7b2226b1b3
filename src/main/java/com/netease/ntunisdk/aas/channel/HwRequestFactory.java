/*
 * Builds the server request for each game event on the HW channel, which relies on the server
 * rather than on local timing or checks. For ENTER and TIMING events, it first queries the
 * player's accumulated duration through HWChannelApi. It then waits on a BlockingResult,
 * configured by withTimeout, until the callback sets the outcome, and sends the duration in
 * seconds with the request. A blocked outcome suppresses the request. QUIT and CHECK_ENTER
 * requests are built directly, and replayed history events other than QUIT are dropped.
 * DurationResult and its two subclasses carry the callback outcome.
 */
package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.EventType;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.hw.GetPlayerDurationCallback;
import com.netease.ntunisdk.aas.hw.HWChannelApi;
import com.netease.ntunisdk.aas.hw.HwEnterRequest;
import com.netease.ntunisdk.aas.hw.HwQuitRequest;
import com.netease.ntunisdk.aas.hw.HwTimingRequest;
import com.netease.ntunisdk.aas.request.AasRequest;
import com.netease.ntunisdk.aas.request.AasResponse;
import com.netease.ntunisdk.aas.request.CheckEnterRequest;
import com.netease.ntunisdk.aas.wigdet.BlockingResult;
import com.netease.ntunisdk.aas.wigdet.ErrorLogger;

/**
 * 1.查询累计时长信息
 * 2.生成进入游戏信息请求
 * 3.生成定时发送心跳请求
 * 4.生成退出游戏信息请求
 */
public final class HwRequestFactory implements ChannelHandler {

	/**
	 * Channel API used for the duration query, fixed by the package-private constructor.
	 */
	private final HWChannelApi api;

	HwRequestFactory(HWChannelApi hwChannelApi) {
		this.api = hwChannelApi;
	}

	/**
	 * The caller's thread waits in await; if no callback result is set by then, the outcome
	 * becomes FailedDuration(0), which is not blocked and reports -2.
	 */
	private DurationResult requestDuration(GameEvent gameEvent) {
		ErrorLogger.log("call duration api");

		final BlockingResult<DurationResult> blocker = new BlockingResult<>();
		blocker.withTimeout();

		api.getPlayerDuration(gameEvent.loginSN, gameEvent.aid, gameEvent.sdkUid, gameEvent.roleId, gameEvent.hostId,
				new GetPlayerDurationCallback() {
					@Override
					public void onSuccess(int statusCode, int duration) {
						ErrorLogger.log(String.format("callback duration success, %d, %d", statusCode, duration));
						blocker.setResult(new SuccessDuration(statusCode, duration));
					}

					@Override
					public void onFailure(int statusCode) {
						ErrorLogger.log("callback duration failed, " + statusCode);
						blocker.setResult(new FailedDuration(statusCode));
					}
				});
		blocker.await();

		DurationResult duration = blocker.result;
		if (null == duration) {
			duration = new FailedDuration(0);
		}
		ErrorLogger.logValue("get duration api result", duration);

		return duration;
	}

	@Override
	public boolean usesLocalTiming() {
		return false;
	}

	@Override
	public boolean usesLocalCheck() {
		return false;
	}

	@Override
	public AasRequest<AasResponse> generateRequest(AASConfig config, GameEvent gameEvent) {
		System.out.println(">>>>>HWChannel<<<<<:generateRequest");
		// From history only QUIT events are resent; any other replayed event produces no request.
		if (gameEvent.fromHistory && EventType.QUIT != gameEvent.type) {
			return null;
		}

		switch (gameEvent.type) {
			case ENTER: {
				DurationResult durationRet = requestDuration(gameEvent);
				// Only a failure with status code 2 blocks; a success or any other failure still
				// builds the request, a failure passing -2 as the duration.
				if (durationRet.isBlocked()) {
					return null;
				}

				return new HwEnterRequest(
						config.getMainApiPrefix(), config.gameId, gameEvent,
						durationRet.getDuration()
				);
			}
			case TIMING: {
				DurationResult durationRet = requestDuration(gameEvent);
				if (durationRet.isBlocked()) {
					return null;
				}

				return new HwTimingRequest(
						config.getMainApiPrefix(), config.gameId, gameEvent,
						durationRet.getDuration()
				);
			}
			case QUIT:
				return new HwQuitRequest(config.getMainApiPrefix(), config.gameId, gameEvent);
			case CHECK_ENTER:
				return new CheckEnterRequest(config.getMainApiPrefix(), config.gameId, gameEvent);
		}
		return null;
	}

	static final class SuccessDuration extends DurationResult {

		int code;
		long durationSeconds;

		/**
		 * Positive values are minutes and become seconds, e.g. 5 becomes 300; zero and negative
		 * values pass through unchanged.
		 */
		SuccessDuration(int code, int duration) {
			this.code = code;
			// minutes to seconds
			this.durationSeconds = duration > 0 ? 60 * duration : duration;
		}

		@Override
		boolean isBlocked() {
			return false;
		}

		@Override
		public long getDuration() {
			return durationSeconds;
		}
	}

	static final class FailedDuration extends DurationResult {

		int code;

		FailedDuration(int code) {
			this.code = code;
		}

		@Override
		boolean isBlocked() {
			// Blocked only for status code 2; codes such as 0 or 1 let the request proceed.
			return 2 == code;
		}

		@Override
		long getDuration() {
			// Always -2, whatever the failure code.
			return -2;
		}
	}

	/**
	 * Outcome of the duration query: isBlocked decides whether generateRequest returns null, and
	 * getDuration supplies the value sent.
	 */
	abstract static class DurationResult {
		abstract boolean isBlocked();

		abstract long getDuration();
	}
}
