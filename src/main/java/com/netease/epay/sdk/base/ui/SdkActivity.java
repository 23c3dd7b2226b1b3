/*
 * Base activity. Before super.onCreate it requests an orientation from BaseData; it registers with
 * FrameworkActivityManager on create and unregisters on destroy, and can make the status bar
 * transparent. When the BaseData bus is gone it finishes at once; otherwise it calls
 * onCreateSdkActivity, where subclasses build their content. It tracks resumed and background
 * flags from the lifecycle, and runs a one-permission request that ends in the granted, denied or
 * canceled hooks.
 */
package com.netease.epay.sdk.base.ui;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.core.EpayHelper;

/**
 * Base of the SDK's screens: joins the SDK's activity stack, follows the host's orientation, and
 * asks for runtime permissions for its subclasses.
 */
public abstract class SdkActivity extends FragmentActivity {
    /**
     * True between onResume and onPause, as isSdkActivityResumed reports.
     */
    private boolean resumed;
    /** True while the screen is stopped (another screen or the home screen over it). */
    protected boolean isBackground;
    /**
     * Code of the latest request made through requestSDKPermission; results carrying any other
     * code are ignored.
     */
    private int permissionRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (shouldLockScreenOrientation()) {
            // Only portrait or landscape from the host is copied. Any other value, such as sensor
            // or unspecified, becomes BEHIND, which follows the activity underneath.
            setRequestedOrientation(BaseData.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || BaseData.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ? BaseData.screenOrientation : ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
        super.onCreate(savedInstanceState);
        // Registration happens even when the screen then finishes for lost data; onDestroy still
        // unregisters, so the calls stay paired.
        FrameworkActivityManager.onActivityCreate(this);
        // setStatusBarColor exists from Lollipop on, and the system draws the bar colour only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (isTransparentStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (checkBasicDataLost()) {
            finish();
            // Returning here skips onCreateSdkActivity, so subclasses never build their content
            // without the bus data.
            return;
        }
        onCreateSdkActivity(savedInstanceState);
    }

    protected void onCreateSdkActivity(Bundle savedInstanceState) {
    }

    /** True when the process was restarted under this screen and the SDK's call data is gone. */
    protected boolean checkBasicDataLost() {
        return BaseData.getBus() == null;
    }

    protected boolean isTransparentStatusBar() {
        return false;
    }

    protected boolean shouldLockScreenOrientation() {
        return UiUtil.shouldLockScreenOrientation(this);
    }

    protected boolean isLandScape() {
        return UiUtil.isLandScape(this);
    }

    /** The back button of the screen's title bar. */
    public void back(View view) {
        onBackPressed();
    }

    /** In landscape a dialog keeps to the middle of the screen instead of its full width. */
    public void adjustLandLayout(Window window) {
        if (window == null || !UiUtil.isLandScape(this)) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: on a 2000 px wide landscape screen where 450 dp converts to 1350 px, the dialog
        // is 1350 px wide; a screen narrower than that keeps its full width.
        lp.width = Math.min(getResources().getDisplayMetrics().widthPixels, UiUtil.dp2px(this, 450));
        window.setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isBackground is false from onStart to onStop.
        isBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isBackground = true;
    }

    public boolean isSdkActivityResumed() {
        return resumed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.onActivityDestroy(this);
    }

    /** Asks for a permission; the answer comes to onSDKPermissionGranted / Denied. */
    protected void requestSDKPermission(int requestCode, String permission) {
        // When the permission is already held, the granted hook runs at once. No observer call,
        // toast or system dialog follows, and permissionRequestCode is left unchanged.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onSDKPermissionGranted(requestCode);
            return;
        }
        EpayHelper.RequestPermissionsObserver observer = EpayHelper.getRequestPermissionsObserver();
        // The host's observer is told before the system dialog appears.
        if (observer != null) {
            observer.onRequestPermissions(new String[]{permission});
        }
        String info = getPermissionWarmingInfo();
        String desc = getSDKPermissionDesc(permission);
        if (!TextUtils.isEmpty(desc)) {
            // Example: info "A" and desc "B" make "AB"; with no info, desc alone is shown.
            info = TextUtils.isEmpty(info) ? desc : info + desc;
        }
        if (!TextUtils.isEmpty(info)) {
            ToastUtil.show(this, info);
        }
        // Stored before the request so onRequestPermissionsResult can match the answer to it.
        permissionRequestCode = requestCode;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != permissionRequestCode) {
            return;
        }
        // Empty results come back when the request was interrupted, which is reported as a cancel
        // rather than a denial.
        if (grantResults == null || grantResults.length == 0) {
            onSDKPermissionCanceled();
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first entry is read, because requestSDKPermission always asks for a single
            // permission.
            onSDKPermissionGranted(requestCode);
        } else {
            onSDKPermissionDenied(requestCode, permissions[0]);
        }
    }

    protected void onSDKPermissionGranted(int requestCode) {
    }

    protected void onSDKPermissionDenied(int requestCode, String permission) {
    }

    protected void onSDKPermissionCanceled() {
    }

    /** More text on the permission (e.g. the agreement it falls under); none by default. */
    protected String getSDKPermissionDesc(String permission) {
        return null;
    }

    /** Button texts a screen gives its permission explanation (refuse / agree); none by default. */
    protected String getSDKPermissionDescLeftBtn() {
        return null;
    }

    protected String getSDKPermissionDescRightBtn() {
        return null;
    }

    /** Text telling the user why the permission is asked for; none by default. */
    protected String getPermissionWarmingInfo() {
        return null;
    }

    /** Focuses the input and shows the soft keyboard once the view is laid out. */
    protected void forceShowKeyboard(final View input) {
        // postDelayed runs on the UI thread after 100 ms, so this can be called while the screen
        // is still being set up.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                LogicUtil.showSoftInput(input, true);
            }
        }, 100);
    }
}
