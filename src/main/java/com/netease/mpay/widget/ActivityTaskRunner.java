/*
 * Runs tasks on a supplied executor and, for tasks tied to an activity, cancels them once that
 * activity is gone. runCancelable submits the task and hands its Future to a lazily created
 * CancelMonitor. The monitor polls every 2000 ms on a Handler bound to the calling thread's
 * looper. Each poll interrupts unfinished tasks whose activity is null or destroyed and drops
 * finished ones. Polling stops when nothing is left to track and restarts on the next tracked
 * task.
 */
package com.netease.mpay.widget;

import android.app.Activity;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ActivityTaskRunner{
	private ExecutorService executor;
	private CancelMonitor cancelMonitor;
	
	ActivityTaskRunner(ExecutorService executor) {
		this.executor = executor;
		this.cancelMonitor = null;
	}

	public ExecutorService getExecutor(){
		return executor;
	}

	public synchronized void runCancelable(Activity activity, Runnable task) {
		if(cancelMonitor == null){
			cancelMonitor = new CancelMonitor();
		}
		// The monitor is created lazily and kept for the runner's lifetime; the synchronized
		// method stops two threads from creating two monitors.
		cancelMonitor.track(activity, executor.submit(task));
	}
	
	public void submit(Runnable task) {
		executor.submit(task);
	}
	
	private class TrackedTask {
		Activity activity;
		Future future;
	}

	private class CancelMonitor implements Runnable {
		private ArrayList<TrackedTask> tasks;
		/**
		 * True while a check is posted, so track never posts a second check while one is pending.
		 */
		private boolean scheduled;
		CancelMonitor() {
			this.tasks = null;
			this.scheduled = false;
		}
		public synchronized void track(Activity activity, Future future) {
			if(tasks == null){
				tasks = new ArrayList<TrackedTask>();
			}
			TrackedTask t = new TrackedTask();
			t.activity = activity;
			t.future = future;
			tasks.add(t);
			if(!scheduled){
				scheduled = true;
				android.os.Handler h = new android.os.Handler(android.os.Looper.myLooper());
				h.postDelayed(this,2000);
				
			}
		}
		
		@Override
		public synchronized void run() {
			// Despite its name, this collects the entries to drop: finished tasks and tasks just
			// cancelled; unfinished tasks of a live activity stay tracked.
			ArrayList<TrackedTask> left = new ArrayList<TrackedTask>();
			for(TrackedTask t : tasks){
				if(t.future != null && !t.future.isDone()) {
					if(t.activity == null || ViewUtils.isActivityDestroyed(t.activity)){
						Logger2.debug("finished, cancel the job");
						t.future.cancel(true);
						left.add(t);
					}
				}
				else {
					// job finished
					left.add(t);
				}
			}
			
			// clean finished
			for(TrackedTask t : left){
				tasks.remove(t);
			}
			
			// schedule next
			if(tasks != null && tasks.size() > 0) {
				android.os.Handler h = new android.os.Handler(android.os.Looper.myLooper());
				h.postDelayed(this, 2000);
			}
			else {
				Logger2.debug("stop check");
				scheduled = false;
			}
		}	
	}
}
