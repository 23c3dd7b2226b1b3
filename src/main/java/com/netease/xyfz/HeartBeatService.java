/*
 * Runs a background heartbeat. On creation it starts and binds WatcherService, then a Timer
 * repeatedly sends a JSON message to the watcher's HeartBeatAidl proxy, skipping beats until the
 * connection callback has set that proxy. sendMsgToWatcher uses the same envelope for other
 * messages, and in-process clients reach the instance through HeartBeatBinder. onDestroy undoes
 * the setup: it runs the onStopService hook, unbinds and stops the watcher, then cancels the
 * timer.
 */
package com.netease.xyfz;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HeartBeatService extends Service
{
	private static final String TAG = "-->HeartBeatService";
	private Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, and an exception escaping run would end that thread and
	 * every later beat.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run()
		{
			try {
				onHeartBeat();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Written by the connection callback on the main thread and read on the timer thread; while it
	 * is null, heartbeats and sendMsgToWatcher messages are dropped.
	 */
	private HeartBeatAidl watcher = null;
	private final HeartBeatAidl aidl = new HeartBeatAidl.Stub() {
		@Override public void startService() throws RemoteException
		{
			Log.d(TAG, "aidl startService()");
		}

		@Override public void stopService() throws RemoteException
		{
			Log.e(TAG, "aidl stopService()");
		}

		@Override public String handleMsg(String data) throws RemoteException
		{
			doHandleMsg(data);
			return "";
		}
	};

	private final ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder)
		{
			Log.d(TAG, "onServiceConnected() 已绑定");
			try {
				watcher = HeartBeatAidl.Stub.asInterface(iBinder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			Log.e(TAG, "onServiceDisconnected() 已解绑");
			try {
				aidl.stopService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override public void onBindingDied(ComponentName name)
		{
			onServiceDisconnected(name);
		}
	};

	private void startBindService()
	{
		try {
			// Starting before binding keeps WatcherService running as a started service after the
			// binding ends; BIND_IMPORTANT asks the system to rank it as important to this client.
			final Intent service = new Intent(HeartBeatService.this, WatcherService.class);
			startService(service);

			final Intent bindIntent = new Intent(HeartBeatService.this, WatcherService.class);
			bindService(bindIntent, serviceConnection, BIND_IMPORTANT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopBindService()
	{
		try {
			unbindService(serviceConnection);
			final Intent intent = new Intent(this, WatcherService.class);
			stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        // The hook runs first and the watcher bind is requested next. A non-positive period such
        // as -1 skips scheduling, since Timer rejects it. With the defaults the first beat fires
        // at once and then every 2000 ms.
        onStartService();
		startBindService();
		if (getHeartBeatMillis() > 0) {
			timer.schedule(timerTask, getDelayExecutedMillis(), getHeartBeatMillis());
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flag, int startId)
    {
    	Log.d(TAG, "onStartCommand()");
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
		Log.d(TAG, "onBind()");
		return new HeartBeatBinder();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
		Log.e(TAG, "onDestroy()");

		onStopService();
        stopBindService();

		try {
			timer.cancel();
			timer.purge();
			timerTask.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * 建议在onCreate()中初始化一些资源
	 */
	public void onStartService()
	{
		Log.d(TAG, "onStartService");
	}

	public void onStopService()
	{
		Log.d(TAG, "onStopService");
	}

	public void onHeartBeat() throws RemoteException
	{
		Log.d(TAG, ">>>>>>>>>> onHeartBeat");
		try {
			if (watcher != null) {
				// The watcher receives {"name":"MSG_HEART_BEAT","args":"{}"}, where args is an
				// empty object sent as a string.
				final JSONObject jObject = new JSONObject();
				jObject.put("name", "MSG_HEART_BEAT");
				jObject.put("args", new JSONObject().toString());
				watcher.handleMsg(jObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过handleMsg(String msg)回调发来的消息，目前不做处理
	 * @param msg 是JSON字符串
	 */
	private void doHandleMsg(final String msg)
	{
	}

	public void sendMsgToWatcher(String name, JSONObject args)
	{
		try {
			if (watcher != null) {
				// A null args becomes an empty object; for example, name "X" with {"a":1} yields
				// {"name":"X","args":"{\"a\":1}"}.
				if (args == null)
					args = new JSONObject();
				final JSONObject jObject = new JSONObject();
				jObject.put("name", name);
				jObject.put("args", args.toString());
				watcher.handleMsg(jObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//1、首次心跳延迟
	public long getDelayExecutedMillis()
	{
		// 单位：毫秒，0：第一次心跳立马执行
		return 0;
	}
	//2、心跳频率
	public long getHeartBeatMillis()
	{
		// 单位：毫秒，2秒1次心跳，-1：不会执行心跳
		return 2000;
	}

	public class HeartBeatBinder extends Binder
	{
		public HeartBeatService getService()
		{
			return HeartBeatService.this;
		}
	}
}
