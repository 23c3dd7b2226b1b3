/*
 * Writes debug messages under one fixed Android log tag, but only while a static flag, off by
 * default and set through setDebugLog, is on. The varargs log prints a banner holding the caller's
 * tag, then each object: null as "null", strings as-is, and anything else as its class name plus
 * its public field values.
 */
package com.netease.mpay.widget.webview.js;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

public class Logging {

	private static boolean debugLog = false;

	private static void logObject(Object obj) {
		if (!isDebugLog()) {
			return;
		}
		if (obj == null) {
			Log.d("Mpay-Webview-Js", "null");
			return;
		}
		if (obj instanceof String) {
			Log.d("Mpay-Webview-Js", obj + "");
		} else {
			StringBuffer sb = new StringBuffer();
			Class<?> c;
			c = obj.getClass();
			sb.append(obj.getClass().getName() + LF);
			try {
				// getFields returns only public fields, inherited ones included, so private state
				// never appears in the dump.
				Field[] fs = c.getFields();
				for (Field f : fs) {
					sb.append(f.getName() + ": " + f.get(obj) + "\t");
				}
				Log.d("Mpay-Webview-Js", sb.toString());
			} catch (SecurityException | IllegalArgumentException | IllegalAccessException e) {
				logStackTrace(e);
			}
		}
	}

	private static boolean isDebugLog() {
		return debugLog;
	}

	public static void log(String message) {
		if (isDebugLog()) {
			Log.d("Mpay-Webview-Js", message);
		}
	}

	public static void log(String tag, Object... obj) {
		log(MUL_LF + "=========== " + tag + " ===========" + LF);

		for (Object o : obj) {
			logObject(o);
		}
	}

	public static void logStackTrace(Throwable throwable) {
		if (isDebugLog()) {
			StringWriter sw = new StringWriter();
			PrintWriter writer = new PrintWriter(sw);
			throwable.printStackTrace(writer);
			// Flushing pushes the buffered trace text into the StringWriter before it is read.
			writer.flush();
			log(sw.toString());
		}
	}

	public static void setDebugLog(boolean debugLog) {
		Logging.debugLog = debugLog;
	}

	public static final String LF = "\n";
	public static final String MUL_LF = LF + LF + LF;
}
