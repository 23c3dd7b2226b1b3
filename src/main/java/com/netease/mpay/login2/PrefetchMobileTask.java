/*
 * Prefetches the device's mobile number through the QuickLogin SDK for one-pass login and hands
 * the number and carrier to a listener. start runs a foreground prefetch with a progress dialog;
 * it first skips when stored accounts exist and uses a still-valid cached result at most once.
 * startPrefetch runs a silent prefetch, and its result, or a record with no number, is kept in the
 * static cachedPrefetch for a later start call. doPrefetch blocks the worker thread until the SDK
 * answers or the timeout passes, and onPrefetchDone dismisses the dialog and reports the outcome.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.GlobalConfig;
import com.netease.mpay.Logger;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.login2.task.BaseTask;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.widget.AccountStatusChecker;
import com.netease.mpay.widget.BlockingResult;
import com.netease.mpay.widget.ProgressDialog;
import com.netease.mpay.widget.ViewUtils;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;

public class PrefetchMobileTask extends BaseTask {

	private ProgressDialog progressDialog;

    private final Activity activity;

    private final String account;

    private final int timeoutSeconds;

    private final PrefetchListener listener;

    /**
     * True only for the silent run from startPrefetch. It suppresses the dialog, skips the
     * per-account entrance checks in doPrefetch, and makes the result get cached.
     */
    private boolean fromCache;
    
    /**
     * Set true just before the SDK call and back to false in either listener method. If it is
     * still true when the end is logged, the SDK had not answered before the timeout.
     */
    private boolean prefetching; // 是否调用预取号功能
    
    /**
     * Starts as "fail" and becomes "success" only in the success listener. It is logged together
     * with the elapsed time.
     */
    private String prefetchStatus;
    
    private boolean skipDialog;

	/**
	 * Static, so it is shared by every instance. A silent prefetch fills it, and start clears it
	 * whenever it reads or rejects it.
	 */
	private static PrefetchData cachedPrefetch;
	
    public static class PrefetchData {

        String number;
        
        String token;

        long timestamp = 0;

        public PrefetchData(String number,String token) {
            this.number = number;
            this.token=token;

            timestamp = SystemClock.elapsedRealtime();
            Logger.log("ApiPrefetchMobileTask: " + String.format("PrefetchData currentTimestamp: %s", System.currentTimeMillis()));
        }

        /**
         * Elapsed realtime is measured from creation. A record is valid only with both fields
         * non-empty and under 100000 ms old. For example, created at 50000 and checked at 160000
         * gives 110000, which is invalid.
         */
        boolean isValid() {
            long elapsedRealtime = SystemClock.elapsedRealtime() - timestamp;
            boolean isValid = !TextUtils.isEmpty(number) && !TextUtils.isEmpty(token) && elapsedRealtime < 100000L;
    
            Logger.log("ApiPrefetchMobileTask: " + String.format("PrefetchData isValid: %s, elapsedTimeMillis: %s", isValid, elapsedRealtime));
            
            return isValid;
        }
    }

    public PrefetchMobileTask(Activity activity, String account, int timeoutSeconds, PrefetchListener listener) {
        this.activity = activity;
        this.account = account;
        this.timeoutSeconds = timeoutSeconds;
        this.listener = listener;

        this.fromCache = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Only the foreground path shows a dialog, and skipDialogNow can suppress it there too.
        if (!fromCache && !skipDialog) {
            progressDialog = ProgressDialog.show2(activity, false);
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doPrefetch((Void[]) params);
    }
    
	@Override
	protected void onPostExecute(Object aVoid) {
		onPrefetchDone((PrefetchData)aVoid);
	}

    public static interface PrefetchListener {
        void onResult(boolean prefetchCache, String number, String token);
    }

    /**
     * Returns null when the account status is blocked, on API levels below 19, or when platform 7
     * is unavailable. Otherwise it returns the carrier from the network check, or the configured
     * environment carrier when that check finds none.
     */
    private static String prefetchCarrier(Activity activity) {
        String carrier = null;

        if (AccountStatusChecker.isBlocked()) {
        	return null;
        }
        
        if (Build.VERSION.SDK_INT >= 19 && SdkAvailability.isPlatformAvailable(activity, 7)) {
            carrier = prefetchCarrierNumber(activity);
            // Logs whether the network check alone found a carrier, before any fallback is
            // applied.
            OnePassLoginMgr.getInstance().logShouldQuickLogin(!TextUtils.isEmpty(carrier));

            if (TextUtils.isEmpty(carrier)) {
                if (GlobalConfig.environmentType != null) {
                    carrier = GlobalConfig.environmentType.carrier;
                }
            }
        }
        
        return carrier;
    }
    
    private void notifyResult(boolean prefetchCache, String number, String token) {
        OnePassLoginMgr.getInstance().setSnsapiMobile(number);

        if (listener != null) {
            listener.onResult(prefetchCache, number, token);
        }
    }	

    /**
     * Runs the same entrance and carrier checks as a prefetch, without calling the SDK.
     */
    public static boolean hasPrefetchResult(Activity activity, String account) {
        return fetchPrefetchNumber(activity, account) != null;
    }

	private static String prefetchCarrierNumber(Activity activity) {

		// The SDK's network type decides support. An unsupported network yields null without
		// looking up a carrier.
		int networkType = QuickLogin.getInstance().checkNetWork(activity);
		boolean isSupported = LoginTypeHelper.carrierHelper.isNetworkSupported(networkType);

		Logger.log("ApiPrefetchMobileTask: getCarrier2: yidunNetwork: " + networkType + ", networkSupport: " + isSupported);

		String carrier = null;
		if (isSupported) {
			carrier = LoginTypeHelper.carrierHelper.getCarrier(networkType);
		}

		return carrier;
	}

	/**
	 * Entrance 7 must be enabled and must have prefetch enabled. If either is off, this returns
	 * null before any carrier lookup.
	 */
	private static String fetchPrefetchNumber(Activity activity, String account) {
		AccountTypeChecker atc = AccountTypeChecker.load(activity, account);
		if (!atc.getEntrance(7).enabled) {
			return null;
		}

		if (!atc.getEntrance(7).prefetchEnabled) {
			return null;
		}

		return prefetchCarrier(activity);
	}

    // for background thread
    protected PrefetchData doPrefetch(Void... params) {

        String carrier;
        
        // The silent path skips the per-account entrance checks and goes straight to the carrier
        // check.
        if (fromCache) {
            carrier = prefetchCarrier(activity);
        } else {
            carrier = fetchPrefetchNumber(activity, account);
        }

        PrefetchData result = null;
        // A null carrier skips the SDK entirely and leaves result null.
        if (carrier != null) {
        	String mKey = (String) SdkAvailability.getPlatformParam(activity, 7);
        	
            QuickLogin config = QuickLogin.getInstance(this.activity.getApplicationContext(), mKey);
            config.setPrefetchNumberTimeout(timeoutSeconds);

            final BlockingResult<PrefetchData> blockingResult = new BlockingResult<PrefetchData>();

            Logger.log("ApiPrefetchMobileTask: " + "one prefetch at " + System.currentTimeMillis() + ", version " + config.getSDKVersion() + ", prefetchCache " + fromCache);
            
            OnePassLoginMgr.getInstance().logSnsapiMobileStart();

            final long startTimeMillis = System.currentTimeMillis();

            prefetching = true;
            
            prefetchStatus = "fail";
            
            // The carrier string is what PrefetchData keeps as its token, so listeners receive the
            // carrier in the token argument.
            final String token = carrier;
            
            config.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberError(String operator, String msg) {
                    Logger.log("ApiPrefetchMobileTask: " + String.format("one prefetch error: at %s, %s, %s", System.currentTimeMillis(), operator, msg));

                    prefetching = false;
                    
                    prefetchStatus = "fail";

                    blockingResult.setResult(null);
                }

                @Override
                public void onGetMobileNumberSuccess(String yd, String mobileNumber) {
                    Logger.log("ApiPrefetchMobileTask: " + String.format("one prefetch done: at %s, %s, %s", System.currentTimeMillis(), yd, mobileNumber));

                    prefetching = false;
                    
                    prefetchStatus = "success";

                    blockingResult.setResult(new PrefetchData(mobileNumber,token));
                }
            });

            // Blocks this worker thread until a listener method sets a result or the wait ends.
            // The wait is timeoutSeconds * 1000 ms, so 3 seconds becomes 3000 ms.
            blockingResult.setTimeout(timeoutSeconds * 1000L);

            blockingResult.await();

            result = blockingResult.getResult();
            
            final long elapsedMillis = System.currentTimeMillis() - startTimeMillis;
            OnePassLoginMgr.getInstance().logSnsapiMobileEnd(prefetchStatus, prefetching, elapsedMillis);
        }
        
        if (fromCache) {
        	// A failed silent prefetch still caches a record holding only the carrier. isValid
        	// rejects it because its number is empty, so a later start prefetches again.
        	cachedPrefetch = result != null ? result : new PrefetchData(null, carrier);
        }

        return result;
    }
    
    public PrefetchMobileTask skipDialogNow() {
    	skipDialog = true;
    	return this;
    }

    // ui thread
    protected void onPrefetchDone(PrefetchData result) {
    	super.onPostExecute(result);
    	
        Logger.log("ApiPrefetchMobileTask: one prefetch task done at " + System.currentTimeMillis());

        // Dismisses the dialog only while the activity is not destroyed.
        if (progressDialog != null && progressDialog.isShowing() && !ViewUtils.isActivityDestroyed(activity)) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Every outcome here reports prefetchCache false. A null result falls back to the
        // configured environment number and carrier, or to nulls when no environment is set.
        if (result != null) {
            notifyResult(false, result.number, result.token);
        } else {
            if (GlobalConfig.environmentType != null) {
                notifyResult(false, GlobalConfig.environmentType.number, GlobalConfig.environmentType.carrier);
           } else {
                notifyResult(false, null, null);
           }
        }
    }

    /**
     * With skipIfHasAccounts, existing stored accounts produce an immediate null report. With
     * useCache, a valid cached record is used only if the entrance checks still pass. In all cases
     * the cache ends up cleared before returning or starting a fresh prefetch.
     */
    public void start(boolean skipIfHasAccounts, boolean useCache) {
        fromCache = false;

        if (skipIfHasAccounts && hasAccounts()) {
            notifyResult(false, null, null);
            return;
        }

        if (useCache && cachedPrefetch != null && cachedPrefetch.isValid()) {
         	if (fetchPrefetchNumber(activity, account) != null) {
         		// This is the only path that reports prefetchCache true.
         		notifyResult(true, cachedPrefetch.number, cachedPrefetch.token); 
         	} else {
         		notifyResult(false, null, null);
         	}
            
            cachedPrefetch = null; // 使用一次就清除
            return;
        }

        // A cache that is invalid, or unused because useCache is false, is dropped here so it
        // cannot be served later.
        cachedPrefetch = null;

        start();
    }

    /**
     * Silent variant. It reports nulls when stored accounts exist, and returns without starting
     * when a valid cached record is already waiting.
     */
    public void startPrefetch() {
        fromCache = true;

        if (hasAccounts()) {
            Logger.log("ApiPrefetchMobileTask: account list not empty, ignore");
            notifyResult(false, null, null);
            return;
        }

        if (cachedPrefetch != null && cachedPrefetch.isValid()) {
            return;
        }

        start();
    }
 
    /**
     * Loads the stored account list on each call. A null list or null or empty accounts counts as
     * having no accounts.
     */
    private boolean hasAccounts() {
    	AccountList2 accountList = new PayConfigLoader(activity, account).getAccountStore().load();

        return accountList != null && accountList.accounts != null && accountList.accounts.size() > 0;
    }
}
