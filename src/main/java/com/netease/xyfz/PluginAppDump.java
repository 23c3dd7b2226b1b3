/*
 * Sets up the crash-reporting kit from a host activity. onCreate initialises it, picks the project
 * and appkey pair from the launch state and fills placeholder user fields. It then installs empty
 * crash and pre-upload callbacks, starts hunting and binds an "activate" condition. Later calls
 * update user fields, upload script errors as attachments, and upload then delete a crash record
 * file kept under the watcher directory. Among the IPlugin callbacks, only onCreate and getName do
 * any work.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginAppDump  implements IPlugin {

	public static final String TAG = "AppDump";
	/**
	 * Set in onCreate; getCrashRecord and checkUploadCrashRecord read files through it, so they
	 * need onCreate to have run.
	 */
	private Activity activity = null;

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// The kit is initialised before any setParam call and started only at the end, after its
		// parameters and callbacks are set.
		NTCrashHunterKit.sharedKit().init(activity);
		
		this.activity = activity;
		
		String gamekey = Utils.getLaunchState(activity, "s1");
		setLaunchState(gamekey);
		
		// 用户当前用户名
		NTCrashHunterKit.sharedKit().setParam("username", "unknow");
		// 用户当前 ID
		NTCrashHunterKit.sharedKit().setParam("uid", "unknow");
		// 当前服务器名
		NTCrashHunterKit.sharedKit().setParam("server_name", "unknow");
		// 游戏引擎版本号
		NTCrashHunterKit.sharedKit().setParam("engine_version", UniSdkUtils.getAppVersionName(activity));
		// 游戏资源（本地）版本号
		NTCrashHunterKit.sharedKit().setParam("res_version", "unknow");
		
		// 初始化 java 层异常回调发生后异步调用处理函数
		NTCrashHunterKit.sharedKit().setJavaCrashCallBack(new JavaCrashCallBack() {
			
			@Override
			public void crashCallBack(Throwable throwable) {
			}
		});
		
		// 在SDK 检测到崩溃或捕捉到卡顿后，SDK 上报附件文件之前，回调该函数
		NTCrashHunterKit.sharedKit().setIPrePostCallBack(new IPrePostCallBack() {
			
			@Override
			public void prePostHandle() {
			}
		});
		
        NTCrashHunterKit.sharedKit().startHuntingCrash();
		// Binds the "activate" condition once hunting has started.
		bindCondition("activate", "dump插件启动");
	}
	
	public void setLaunchState(String gamekey) {
		// Any key other than "s2" selects the s1 pair.
		if (gamekey.equals("s2"))
			setParam_s2();
		else
			setParam_s1();
	}

	private void setParam_s1() {
		NTCrashHunterKit.sharedKit().setParam("project", "YOUR_PROJECT_S1");
		NTCrashHunterKit.sharedKit().setParam("appkey", "YOUR_APPKEY_S1");
	}
	
	private void setParam_s2() {
		NTCrashHunterKit.sharedKit().setParam("project", "YOUR_PROJECT_S2");
		NTCrashHunterKit.sharedKit().setParam("appkey", "YOUR_APPKEY_S2");
	}
	
	public void bindCondition(String key, String value) {
		NTCrashHunterKit.sharedKit().safelyBindCondition(key, value);
	}
	
	public void unbindConditon(String key, String value) {
		NTCrashHunterKit.sharedKit().safelyUnbindCondition(key, value);
	}
	
	public void uploadUserInfo(JSONArray jsonArray) {
		try {
			// The user object must sit at index 1. A missing name, uid or hostname stops at that
			// key, leaving earlier fields set and later ones unchanged; for example, [x,
			// {"name":"a","uid":"7","hostname":"h"}] sets all three.
			JSONObject jsonObject = jsonArray.getJSONObject(1);
			
			NTCrashHunterKit.sharedKit().setParam("username", jsonObject.getString("name"));
			NTCrashHunterKit.sharedKit().setParam("uid", jsonObject.getString("uid"));
			NTCrashHunterKit.sharedKit().setParam("server_name", jsonObject.getString("hostname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void postJsScriptError(JSONArray jsonArray) {
		try {
			// Only the first element is sent.
			postJsScriptError(jsonArray.getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void postJsScriptError(String string) {
		NTAssociatedFile jsErrorFile = NTCrashHunterKit.sharedKit().initWithFile("jsError", string, null);
		NTCrashHunterKit.sharedKit().postFile(jsErrorFile, null, "OTHER");
	}
	
	/**
	 * Reads the file line by line into a list; a missing file yields an empty list, and a read
	 * error keeps the lines read so far.
	 */
	private ArrayList<String> getCrashRecord() {
		ArrayList<String> crashRecord = new ArrayList<String>();
		try {
			File filePath = new File(activity.getFilesDir() + "/watcher/crashRecord.txt");
			if(!filePath.exists()) {
				return crashRecord;
			}
			FileReader fileReader = new FileReader(filePath);
			BufferedReader bf = new BufferedReader(fileReader);
			String msg = "";
			while((msg = bf.readLine()) != null){
				crashRecord.add(msg);
			}
			bf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crashRecord;
	}
	
	public void checkUploadCrashRecord() {
		try {
			String path = activity.getFilesDir() + "/watcher/crashRecord.txt";
			File filePath = new File(path);
			if(!filePath.exists()) {
				return;
			}
			
			Log.d(TAG, ">>>>>>>>>>>> has watcher crashRecord, postFile");
			
			// ArrayList.toString joins the lines, so lines "a" and "b" upload as "[a, b]".
			String data = getCrashRecord().toString();
			NTAssociatedFile crashRecordFile = NTCrashHunterKit.sharedKit().initWithFile("watcherCrash.log", data, null, null);
			NTCrashHunterKit.sharedKit().postFile(crashRecordFile, null, "OTHER");
			// The file is deleted only after postFile returns, so an exception there keeps it for
			// the next check.
			filePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The remaining lifecycle callbacks do nothing for this plugin.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onBackPressed(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
	}

}
