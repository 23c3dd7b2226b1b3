/*
 * A Handler that runs download and report events one at a time on a looper. Three instances are
 * created lazily with double-checked locking: the worker thread, a separate logger thread, and one
 * on the main looper. Other threads post messages through methods such as onFinish, onError, retry
 * and the report methods. handleMessage then dispatches them to ItemTask, FinishedTaskMerger or
 * ReportTask on the looper, and passes each message on to the registered callbacks. The report
 * messages form a cycle: REPORT_SAVE_ING saves the info and reschedules itself every 30 seconds,
 * REPORT_ING sends a progress report after 60 seconds, and REPORT_END cancels both before sending
 * the final report.
 */
package com.dev.downloader.thread;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.adapter.FinishedTaskMerger;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.ReportTask;

import java.util.HashSet;
import java.util.Set;

public class Worker extends Handler {
	public static final int ON_PROGRESS = 1;
	public static final int ON_FINISH = 2;
	public static final int ON_ERROR = 3;
	public static final int ON_CONCLUDE = 4;

	private static final int ON_RETRY = -100;
	private static final int ON_MODE_RETRY = -101;
	private static final int ON_MODE_RETRY_LOW = -102;
	private static final int ON_NETWORK_LOST = -106;
	private static final int ON_SPACE_LOST = -107;

    private static final int REPORT_ING = -304;
    
	private static final int REPORT_START = -301;
	private static final int REPORT_END = -302;
	private static final int REPORT_SAVE_ING = -303;


	private static final String TAG = Worker.class.getSimpleName();
	public static boolean lowMode = false;
	
	private final HandlerThread handlerThread;
	private Worker(HandlerThread handlerThread, android.os.Looper looper) {
		super(looper);
		this.handlerThread = handlerThread;
	}
	
	/**
	 * The set is created on first use and null callbacks are skipped; HashSet ignores a callback
	 * that is already registered.
	 */
	public static void registerCallback(Worker worker, Callback callback)  {
		if(worker.callbackSet == null) {
			worker.callbackSet = new HashSet<>();
		}
		if (callback != null) {
			worker.callbackSet.add(callback);
		}
	}

	public static Worker getWorkerInstance() {
		if (worker == null) {
			synchronized (Worker.class) {
				if (worker == null) {
					HandlerThread thread = new DlHandlerThread(TAG);
					thread.start();
					worker = new Worker(thread, thread.getLooper());
				}
			}
		}
		return worker;
	}

	public static Worker getClientInstance() {
		return getWorkerInstance();
	}

    public static Worker getLoggerInstance() {
        if(logger == null) {
			synchronized(Worker.class) {
				if (logger == null) {
					HandlerThread thread = new DlHandlerThread(TAG+"_logger");
					thread.start();
					logger = new Worker(thread, thread.getLooper());
				}
			}
        }
        return logger;
    }

	public static Worker getMainInstance() {
		if(main == null) {
			synchronized(Worker.class) {
				if(main == null) {
					main = new Worker(null, Looper.getMainLooper());
				}
			}
		}
		return main;
	}
	
	private Set<Callback> callbackSet;
	/**
	 * volatile is needed for the double-checked locking in the getters so another thread never
	 * sees a half-built instance.
	 */
	private static volatile Worker worker;
	private static volatile Worker logger;
	private static volatile Worker main;

	/**
	 * DownloadClient is destroyed only when the mode actually changes, but the CPU-binding flags
	 * are set on every call.
	 */
	public static void changeMode(boolean low) {
		if (lowMode != low) {
			DownloadClient.destroy();
		}
		lowMode = low;
		DlHandlerThread.boundToLowerCpu = low;
		DlThread.boundToLowerCpu = low;
	}

	/**
	 * The old callback set is moved to the new worker so registered callbacks keep receiving
	 * messages after the thread is replaced.
	 */
	private static void destroyAll() {
		Set<Callback> callbackSet = worker.callbackSet;
		worker.destroy();
		worker = null;
		getWorkerInstance();
		worker.callbackSet = callbackSet;
	}

	private void destroy() {
		if (handlerThread != null) {
			// From API 18, quitSafely lets messages that are already due run before the thread
			// stops; quit drops every pending message.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				handlerThread.quitSafely();
			} else {
				handlerThread.quit();
			}
		}
	}

	public void onProgress(ItemTask task)  {
		Message.obtain(this, ON_PROGRESS, task).sendToTarget();
	}

	public void onFinish(ItemTask task)  {
		Message.obtain(this, ON_FINISH, task).sendToTarget();
	}

    /**
     * Runs onFinish on the calling thread right away instead of posting it to the looper.
     */
    public void onSyncFinish(ItemTask task) {
        task.onFinish();
    }

	public void onError(ItemTask task)  {
		Message.obtain(this, ON_ERROR, task).sendToTarget();
	}

	public void onConclude(FinishedTaskMerger taskMerger) {
		sendMessageDelayed(Message.obtain(this, ON_CONCLUDE, taskMerger), taskMerger.getCallbackFinishInterval());
	}

	public void retry(ItemTask task) {
		// The task restarts after a fixed 2000 ms delay.
		sendMessageDelayed(Message.obtain(this, ON_RETRY, task), 2000);
	}

	public void modeRetry(ItemTask task, boolean low) {
		final int mode = low ? ON_MODE_RETRY_LOW : ON_MODE_RETRY;
		sendMessage(Message.obtain(this, mode, task));
	}

	public void onNetworkLost(ItemTask task) {
		Message.obtain(this, ON_NETWORK_LOST, task).sendToTarget();
	}

	public void onSpaceNotEnough(ItemTask task) {
		Message.obtain(this, ON_SPACE_LOST, task).sendToTarget();
	}

	public void reportOnStart(ReportInfo info) {
		Message.obtain(this, REPORT_START, info).sendToTarget();
	}

	public void reportOnEnd(ReportInfo info) {
		// Pending save and progress reports are removed so none of them runs after the end.
		// REPORT_END removes them again when handled, catching any queued in between.
		removeMessages(REPORT_SAVE_ING);
		removeMessages(REPORT_ING);
		Message.obtain(this, REPORT_END, info).sendToTarget();
	}

	static final long REPORT_DELAY = 30 * 1000;
	public void saveIngReportDelay(ReportInfo info) {
		// Removing first keeps at most one pending save message per worker.
		removeMessages(REPORT_SAVE_ING);
	    sendMessageDelayed(Message.obtain(this, REPORT_SAVE_ING, info), REPORT_DELAY);
	}

	public void saveIngReport(ReportInfo info) {
		removeMessages(REPORT_SAVE_ING);
	    Message.obtain(this, REPORT_SAVE_ING, info).sendToTarget();
	}

	static final long REPORT_ING_DELAY = 60 * 1000;
	public void reportOnIngDelay(ReportInfo info) {
	    removeMessages(REPORT_ING);
	    sendMessageDelayed(Message.obtain(this, REPORT_ING, info), REPORT_ING_DELAY);
	}

	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case ON_PROGRESS:
        	((ItemTask)msg.obj).onProgress();
            break;
        case ON_FINISH:
        	((ItemTask)msg.obj).onFinish();
        	break;
        case ON_ERROR:
        	((ItemTask)msg.obj).onError();
        	break;
        case ON_CONCLUDE:
        	((FinishedTaskMerger)msg.obj).conclude();
        	break;
		case ON_RETRY:
            ((ItemTask) msg.obj).restart();
			break;
		case ON_MODE_RETRY_LOW:
		case ON_MODE_RETRY:
			((ItemTask) msg.obj).modeRestart(ON_MODE_RETRY_LOW == msg.what);
			break;
		case ON_NETWORK_LOST:
			((ItemTask) msg.obj).onNetworkLost();
			break;
		case ON_SPACE_LOST:
			((ItemTask) msg.obj).onSpaceNotEnough();
			break;
		case REPORT_START:
			new ReportTask((ReportInfo) msg.obj).postOnStart();
			break;
		case REPORT_END:
			removeMessages(REPORT_SAVE_ING);
			removeMessages(REPORT_ING);
			new ReportTask((ReportInfo) msg.obj).postOnEnd();
			break;
        case REPORT_SAVE_ING:
        	((ReportInfo) msg.obj).saveSelf();
    	    // A copy is needed because the Handler recycles msg after handleMessage returns. The
    	    // copy keeps saving every 30 seconds until REPORT_END or REPORT_ING removes it.
    	    sendMessageDelayed(Message.obtain(msg), REPORT_DELAY);
        	break;

        case REPORT_ING:
        	// Sending a progress report stops the save loop; only saveIngReport or
        	// saveIngReportDelay starts it again.
        	removeMessages(REPORT_SAVE_ING);
			new ReportTask((ReportInfo) msg.obj).postOnIng();
        	break;
        default:
        	break;
        }

        // Callbacks see every message after the built-in handling, including codes that the switch
        // ignores.
        if (callbackSet != null) {
            for (Callback callback : callbackSet) {
            	if (callback != null) {
					callback.handleMessage(msg);
				}
            }
        }
    }
}
