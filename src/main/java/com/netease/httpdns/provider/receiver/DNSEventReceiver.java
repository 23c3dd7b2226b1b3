/*
 * Sends and receives app broadcasts that carry a BroadcastRequest, and runs each received request
 * on a small background pool through the handler registered for its type. register fills the
 * handler map with two handlers keyed by type string, then registers the single static receiver
 * for a permission-guarded action prefixed with the app name. The two send methods build the
 * matching request objects and broadcast them under that permission. onReceive only checks the
 * action and queues the Intent, and syncProcessData later finds the handler. Requests that arrive
 * before register, or after unregister has cleared the map, find no handler and are dropped.
 */
package com.netease.httpdns.provider.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.provider.receiver.handler.IReceiveHandler;
import com.netease.httpdns.provider.receiver.handler.RefreshDNSItemsBroadcastReceiveHandler;
import com.netease.httpdns.provider.receiver.handler.RefreshServerIpBroadcastReceiveHandler;
import com.netease.httpdns.provider.receiver.request.BroadcastRequest;
import com.netease.httpdns.provider.receiver.request.RefreshDNSItemsBroadcastRequest;
import com.netease.httpdns.provider.receiver.request.RefreshServerIpBroadcastRequest;
import com.netease.httpdns.util.NAppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.netease.httpdns.util.S.LOG;

@Deprecated
public class DNSEventReceiver extends BroadcastReceiver {

	private static final String ACTION_EVENT_BROADCAST = "ACTION_EVENT_BROADCAST";

	private static final String PERMISSION_EVENT_BROADCAST = "com.netease.httpdns.PERMISSION_EVENT_BROADCAST";

	private static final String PARAM_REQUEST = "PARAM_REQUEST";
	
	/**
	 * Uses one core thread and grows to at most three, with extra threads ending after 2 seconds
	 * idle. The queue holds 10 tasks; when it is full and all three threads are busy, the oldest
	 * queued task is discarded to admit the new one.
	 */
	private static final ExecutorService SYNC_EXECUTOR_SERVICE = new ThreadPoolExecutor(1, 3, 2, TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(10), new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "HTTPDNS-PROCESS-SYNC-THREAD-" + mCount.getAndIncrement());
		}
	}, new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * Keys must equal the getType() value of incoming requests, for example "TYPE_REFRESH_SERVER".
	 */
	private static final HashMap<String,IReceiveHandler<? extends BroadcastRequest>> RECEIVER_HANDLERS
			= new HashMap<String,IReceiveHandler<? extends BroadcastRequest>>();

	private static BroadcastReceiver receiver = new DNSEventReceiver();

	public static void register(Context context) {
		if(LOG.showLog()){
			LOG.i("[DNSEventReceiver]register");
		}
		try{
			// Clearing first means each register call ends with exactly these two entries.
			if(!RECEIVER_HANDLERS.isEmpty()){
				RECEIVER_HANDLERS.clear();
			}
			RECEIVER_HANDLERS.put("TYPE_REFRESH_SERVER", new RefreshServerIpBroadcastReceiveHandler());
			RECEIVER_HANDLERS.put("TYPE_REFRESH_DNS_ITEMS", new RefreshDNSItemsBroadcastReceiveHandler());
			
			IntentFilter filter = new IntentFilter(getActionEventBroadcast());
			// Only broadcasts from senders that hold this permission are delivered. A null
			// scheduler means onReceive runs on the main thread.
			context.registerReceiver(receiver, filter, PERMISSION_EVENT_BROADCAST, null);
		}catch(Throwable e){
			 LOG.e("[DNSEventReceiver]register, error", e);
		}
	}

	public static void unregister(Context context){
		if(receiver != null){
			try{
				RECEIVER_HANDLERS.clear();
				context.unregisterReceiver(receiver);
			}catch(Throwable e){
				LOG.e("[DNSEventReceiver]unregister, error", e);
			}
		}
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		if (LOG.showLog()) {
			LOG.i("[DNSEventReceiver]onReceive, intent: " + intent);
		}
		String action = intent.getAction();
		if (!getActionEventBroadcast().equals(action)) {
			return;
		}
		// Handling is moved off the main thread onto the pool. The Intent parameter is final so
		// the anonymous Runnable can capture it.
		SYNC_EXECUTOR_SERVICE.submit(new Runnable() {
			@Override
			public void run() {
				syncProcessData(intent);
			}
		});

	}

	private static void syncProcessData(Intent intent) {
		BroadcastRequest broadcastRequest = intent.getParcelableExtra(PARAM_REQUEST);
		if (LOG.showLog()) {
			LOG.i("[DNSEventReceiver]syncProcessData, broadcastRequest: "+ broadcastRequest);
		}
		if (broadcastRequest == null) {
			return;
		}
		// The raw type lets handle accept the base BroadcastRequest whatever handler subtype the
		// map returns. An unknown type is logged and ignored.
		IReceiveHandler handler = RECEIVER_HANDLERS.get(broadcastRequest.getType());
		if (handler == null) {
			LOG.w("[DNSEventReceiver]syncProcessData, receiveHandler is not found.");
			return;
		}
		try {
			handler.handle(broadcastRequest);
		} catch (Throwable e) {
			LOG.e("[DNSEventReceiver]syncProcessData, receiveHandler.handle error: ", e);
		}
	}

	/**
	 * Needs HttpDnsService to already hold a context; the request is sent with the same permission
	 * that register requires of senders.
	 */
	public static void sendRefreshServerAction(String networkType) {
		Intent intent = new Intent(getActionEventBroadcast());
		RefreshServerIpBroadcastRequest data = new RefreshServerIpBroadcastRequest(networkType);
		intent.putExtra(PARAM_REQUEST, data);
		Context context = HttpDnsService.getInstance().getContext();
		context.sendBroadcast(intent,PERMISSION_EVENT_BROADCAST);
	}

	public static void sendRefreshHostDNSAction(String networkType, List<String> hosts) {
		Intent intent = new Intent(getActionEventBroadcast());
		RefreshDNSItemsBroadcastRequest data = new RefreshDNSItemsBroadcastRequest(networkType);
		data.setHosts(hosts);
		intent.putExtra(PARAM_REQUEST, data);
		Context context = HttpDnsService.getInstance().getContext();
		context.sendBroadcast(intent,PERMISSION_EVENT_BROADCAST);
	}

	/**
	 * With app name "demo" this returns "demoACTION_EVENT_BROADCAST". An empty or null name falls
	 * back to the bare constant. Senders and the receiver both call this method, so they match
	 * only when they see the same app name.
	 */
	public static String getActionEventBroadcast() {
		String appName = NAppUtil.getAppNameLazy();
		if (TextUtils.isEmpty(appName)) {
			return ACTION_EVENT_BROADCAST;
		}
		return appName + ACTION_EVENT_BROADCAST;
	}
}
