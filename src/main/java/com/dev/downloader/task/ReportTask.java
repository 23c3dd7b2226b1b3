/*
 * Sends download status reports as JSON POST requests, either through the Messenger when it is
 * ready or asynchronously through the shared DownloadClient. start decides whether to send, using
 * the project's report config and the job type, and for non-start states erases the report copy
 * saved earlier. Each failed asynchronous send is stored through SpUtil as a Base64 record under a
 * numbered key, with a counter holding how many records exist. resendAll replays those records
 * synchronously, newest first, through resend and syncResend. newReportRequest and newRequestBody
 * build the POST with a JSON content type.
 */
package com.dev.downloader.task;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.plugin.Messenger;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Callback;
import com.netease.ntunisdk.okhttp3.MediaType;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.RequestBody;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.BufferedSink;

import java.io.IOException;

import org.json.JSONObject;

/**
 * task for report async
 *
 */
public class ReportTask {
	private static final String TAG = ReportTask.class.getSimpleName();
	public ReportInfo info;
	public ReportTask(ReportInfo info) {
		this.info = info;
	}
	
	public void postOnStart() {
		start(ReportInfo.State.Start);
	}
	
	public void postOnEnd() {
		start(ReportInfo.State.End);
	}
	
	public void postOnIng() {
		start(ReportInfo.State.Ing);
	}
	
	/**
	 * With no groupTask the report is enabled and treated as patch type; with a groupTask but no
	 * report config it is also enabled. The config URL is used only when info.url is empty.
	 */
	private void start(final ReportInfo.State state) {
		//1. check enable from local config
		final boolean patchType;
		boolean reportEnable;
		GroupTask groupTask = info.groupTask;
		if (groupTask != null) {
			// patchType is true only when the base is neither the other type nor the list type.
			// Only patch-type jobs send a Start report; End and Ing are sent for every type.
			patchType = !info.groupTask.base.isOtherType() && !info.groupTask.base.isListType();
			ConfigModel2 configModel2 = ConfigModel2.getInstance(info.project);
			if (configModel2 != null && configModel2.report != null) {
				reportEnable = configModel2.report.enable;
				if (TextUtils.isEmpty(info.url)) info.url = configModel2.report.url;
			} else {
				reportEnable = true;
			}
		} else {
			reportEnable = true;
			patchType = true;
		}
		if (!reportEnable) {
			LogUtil.i(TAG, "reportEnable from config is false, report will not send");
			return;
		}
		
		//2. check enable for type
		if (ReportInfo.State.Start == state && !patchType) {
			LogUtil.i(TAG, "only patch type job will report when start");
			return;
		}

		//3. start request
		final String jsonToSend = info.getJson2Post(state);
		final String url = info.getUrl();
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(jsonToSend)) {
			LogUtil.e(TAG, "invalid report info");
			return;
		}
		LogUtil.i(TAG, "report url - " + url);
		LogUtil.i(TAG, "report info - " + jsonToSend);
		//for redundancy 删除之前保存的log数据
		if (ReportInfo.State.Start != state) {
			info.eraseSelf();
		}

		Messenger messenger = Messenger.getInstance();

		// Only the HTTP path below records failures; a report handed to the Messenger is not
		// tracked after this call.
		if(messenger.ready()){
			messenger.action(url,jsonToSend);
			LogUtil.i(TAG, "Log upload=messenger");
		}else {
			Request request = newReportRequest(url, jsonToSend);

			DownloadClient.getClient(null).newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					LogUtil.e(TAG, "send report fail, " + e);
					appendFailRecord(url, jsonToSend);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (response.isSuccessful()) {
						LogUtil.i(TAG, "send report suc");
					} else {
						LogUtil.e(TAG, "send report fail, " + response);
						appendFailRecord(url, jsonToSend);
					}
					// The response is closed on both the success and the failure branch so its
					// connection is released.
					response.close();
				}
			});
		}
	}

	/**
	 * Adds the target URL, the current time in seconds and a resend flag to the JSON, then
	 * Base64-encodes the result without line breaks. It stores the record at "report_fail_<count>"
	 * and raises the counter in the same append call. For example, with a count of "2" the record
	 * goes to report_fail_2 and the count becomes "3". Any exception, such as a body that is not
	 * valid JSON, is logged and the record is lost.
	 */
	private void appendFailRecord(String url, String jsonToSend) {
		try {
			JSONObject jsonObject = new JSONObject(jsonToSend);
			jsonObject.putOpt("__target_url", url);
			jsonObject.putOpt("original_report_time", System.currentTimeMillis() / 1000);
			jsonObject.putOpt("resend", "true");
			String record = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
			int cnt = Integer.parseInt(SpUtil.getString("report_fail_cnt", "0"));
			SpUtil.append("report_fail_" + cnt, record, "report_fail_cnt", cnt + 1 + "");
		} catch (Exception e) {
			LogUtil.e(TAG, "appendFailRecord: " + e);
		}
	}

	/**
	 * Walks from the highest index down and blocks on each request. After each success the slot is
	 * cleared and the counter is set to i, so the counter stays equal to the number of records
	 * left. For example, with a count of 3, a success at index 2 sets the count to 2; a failure at
	 * index 1 then stops the loop, leaving records 0 and 1 for a later call. An empty slot also
	 * stops the loop.
	 */
	public static void resendAll() {
		try {
			int cnt = Integer.parseInt(SpUtil.getString("report_fail_cnt", "0"));
			if (cnt <= 0) {
				return;
			}
			for (int i = cnt - 1; i >= 0; i--) {
				String record = SpUtil.getString("report_fail_" + i, null);
				if (!TextUtils.isEmpty(record) && resend(new String(Base64.decode(record, Base64.NO_WRAP)))) {
					SpUtil.append("report_fail_" + i, null, "report_fail_cnt", i + "");
				} else {
					return;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "resendAll: " + e);
		}
	}

	public static boolean resend(String record) {
		boolean suc = false;
		try {
			JSONObject jsonObject = new JSONObject(record);
			// The target URL is taken out so it is not sent in the body; original_report_time and
			// resend stay in. A missing URL makes the request build throw, which is caught here
			// and returns false.
			String url = (String) jsonObject.remove("__target_url");
			suc = syncResend(url, jsonObject.toString());
		} catch (Exception e) {
			LogUtil.e(TAG, "resend: " + e);
		}
		return suc;
	}

	private static boolean syncResend(String url, String jsonToSend) throws IOException {
		LogUtil.i(TAG, "resend report url - " + url);
		LogUtil.i(TAG, "resend report info - " + jsonToSend);
		final Request reportRequest = newReportRequest(url, jsonToSend);
		Response response = DownloadClient.getClient(null).newCall(reportRequest).execute();
		boolean suc = response.isSuccessful();
		if (suc) {
			LogUtil.i(TAG, "resend report suc");
		} else {
			LogUtil.e(TAG, "resend report fail, " + response);
		}
		response.close();
		return suc;
	}

	private static Request newReportRequest(final String url, final String jsonToSend) {
		return new Request.Builder()
            .url(url)
            .post(newRequestBody(jsonToSend))
            .build();
	}

	private static RequestBody newRequestBody(final String jsonToSend) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return MediaType.parse("application/json");
			}
			
			@Override
			public void writeTo(BufferedSink bufferedSink) throws IOException {
				bufferedSink.writeUtf8(jsonToSend);
			}
		};
	}
}
