/*
 * Static helpers for the anti-addiction module: mapping status codes to strings, shortening and
 * URL-encoding request values, putting a window into immersive full screen, checking whether the
 * SDK base class or an activity is still usable, opening a URL through a resolved view intent, and
 * detecting landscape orientation. The methods share no state. openUrl is the only caller of the
 * private startIntentSafely. Most methods catch failures and return a fallback value instead of
 * throwing, and several report the failure to ErrorLogger.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.aas.wigdet.ErrorLogger;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.others.Utils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public final class AasHelper {

	/**
	 * Codes 1 and 2 map to themselves, 0 and 4 both map to "0", and any other value, such as 3 or
	 * -5, maps to "-1".
	 */
	public static String codeToString(int i) {
		switch (i) {
			case 1:
				return "1";

			case 2:
				return "2";

			case 0:
			case 4:
				return "0";

			default:
				return "-1";
		}
	}

	/**
	 * Keeps the first 50 characters; a shorter string makes substring throw, so it comes back
	 * unchanged, e.g. a 12-character name is returned as is.
	 */
	public static String limitLength(String s) {
		try {
			return s.substring(0, 50);
		} catch (StringIndexOutOfBoundsException e) {
			return s;
		}
	}

	/**
	 * Joins pairs as name=value separated by '&', encoding both sides as UTF-8, e.g.
	 * ("a","1"),("b","x y") gives "a=1&b=x+y". An empty list gives "", and null is returned only
	 * if UTF-8 encoding is unsupported.
	 */
	public static String buildQuery(ArrayList<KeyValuePair> data) {
		try {
			StringBuilder buffer = new StringBuilder();
			KeyValuePair item;
			for (int i = 0; i < data.size(); i++) {
				item = data.get(i);
				if (i != 0) {
					buffer.append("&");
				}
				buffer.append(URLEncoder.encode(item.getName(), "UTF-8"));
				buffer.append("=");
				buffer.append(URLEncoder.encode(item.getValue(), "UTF-8"));
			}
			return buffer.toString();
		} catch (UnsupportedEncodingException ignored) {
		}
		return null;
	}

	/**
	 * Enable immersive full screen
	 * @param window window to update
	 */
	public static void setImmersive(Window window) {
		if (null == window) {
			return;
		}

		try {
			View view = window.getDecorView();
			// Only API levels strictly between Honeycomb and KitKat get the single raw flag 8;
			// every other level gets the full immersive-sticky flag set.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				view.setSystemUiVisibility(8);
			} else {
				view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
						View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		} catch (Throwable t) {
			ErrorLogger.logError(t);
		}
	}

	public static boolean isSdkMissing() {
		return !Utils.isClassInstalled("com.netease.ntunisdk.base.SdkBase");
	}

	/**
	 * A null or finishing activity counts as gone; isDestroyed is only consulted from API 17,
	 * where it exists.
	 */
	public static boolean isActivityGone(Activity activity) {
		if (null == activity || activity.isFinishing()) {
			return true;
		}
		// 17  ===  Build.VERSION_CODES.JELLY_BEAN_MR1
		if (17 <= Build.VERSION.SDK_INT && activity.isDestroyed()) {
			return true;
		}
		return false;
	}

	/**
	 * Any exception while parsing the URL or starting the intent is logged and yields false.
	 */
	public static boolean openUrl(Activity activity, String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			intent.setData(Uri.parse(url));
			return startIntentSafely(activity, intent);
		} catch (NullPointerException e) {
			ErrorLogger.logError(e);
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}

		return false;
	}

	/**
	 * Compares the default display's width with its height, so a square display gives false; if
	 * the lookup throws, the method logs it and assumes landscape.
	 */
	public static boolean isLandscape(Context context) {
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);

			return size.x > size.y;
		} catch (Throwable t) {
			ErrorLogger.logError(t);
		}
		return true;
	}

	/**
	 * Starts the activity only when the package manager resolves a default handler, so a missing
	 * handler or null context returns false instead of throwing.
	 */
	private static boolean startIntentSafely(Context context, Intent intent) {
		if (null == context) {
			return false;
		}

		if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			try {
				HookManager.startActivity(context, intent);
				return true;
			} catch (ActivityNotFoundException e) {
				ErrorLogger.logError(e);
			} catch (Exception e) {
				ErrorLogger.logError(e);
			}
		}
		return false;
	}

	public static HashMap<String, String> realnameParams(String realnameStatus) {
		HashMap<String, String> rsp = new HashMap<>();
		rsp.put("realname_status", realnameStatus);
		return rsp;
	}
}
