/*
 * Hosts one page of an H5C flow. intent() packs the url, page config, controller id and optional
 * init data into extras, and onCreateSdkActivity reads them back and builds a title bar above a
 * content frame that holds an H5CWebViewFragment. The bridge handlers reach this activity through
 * the context they are given, to change the title bar, merge page results or set a finish reason.
 * Back presses go first to a page's intercept action, then to web history. On a real finish,
 * onDestroy hands the page to the controller registered under "h5c".
 */
package com.netease.epay.sdk.h5c.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.Constants;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The H5 container page: one web page of an H5C flow, tagged with its controller's id. Pages the
 * page opens (openH5cWebView) are started for a result; what a page sets with setPageResult goes
 * back to its opener. When the last page of the flow closes normally the controller reports.
 */
public class H5CWebViewActivity extends SdkActivity {
    /**
     * Extra key for the init data, which travels as a JSON string because an Intent extra cannot
     * hold a JSONObject.
     */
    private static final String KEY_PAGE_INIT_DATA = "page_init_data";
    /**
     * Request code that OpenH5cWebViewHandler uses when it starts a child page; results come back
     * through onActivityResult below.
     */
    public static final int REQUEST_OPEN_PAGE = 0x5C01;
    /**
     * View id of the frame that the fragment is added into; it must stay fixed so a restored
     * fragment finds its container again.
     */
    private static final int CONTENT_ID = 0x5C0F;

    private String h5cControllerId;
    private H5cPageConfig pageConfig;
    private JSONObject pageInitData;
    /**
     * Result fields built up by mergePageResult; null until the first merge.
     */
    private JSONObject pageResult;
    private FragmentTitleBar titleBar;
    private H5CWebViewFragment fragment;
    /**
     * Stays NORMAL unless setFinishReason or a start without a url changes it; read back through
     * getFinishReason.
     */
    private Constants.ActivityFinishReason finishReason = Constants.ActivityFinishReason.NORMAL;

    /**
     * Starts a page with no init data from any context.
     */
    public static void launch(String h5cControllerId, Context context, String url, H5cPageConfig config) {
        context.startActivity(intent(h5cControllerId, context, url, config, null));
    }

    public static Intent intent(String h5cControllerId, Context context, String url, H5cPageConfig config, JSONObject pageInitData) {
        Intent intent = new Intent(context, H5CWebViewActivity.class);
        intent.putExtra(Constants.Extra.KEY_URL, url);
        intent.putExtra(Constants.Extra.KEY_PAGE_CONFIG, config);
        intent.putExtra(Constants.Extra.KEY_H5C_CONTROLLER_ID, h5cControllerId);
        if (pageInitData != null) {
            intent.putExtra(KEY_PAGE_INIT_DATA, pageInitData.toString());
        }
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra(Constants.Extra.KEY_URL);
        h5cControllerId = intent.getStringExtra(Constants.Extra.KEY_H5C_CONTROLLER_ID);
        Object config = intent.getSerializableExtra(Constants.Extra.KEY_PAGE_CONFIG);
        // A missing or unexpected config extra falls back to NO_TITLE, so pageConfig is never null
        // after this line.
        pageConfig = config instanceof H5cPageConfig ? (H5cPageConfig) config : H5cPageConfig.NO_TITLE;
        String initData = intent.getStringExtra(KEY_PAGE_INIT_DATA);
        // Init data that cannot be parsed is reported and left null, and the page still opens.
        if (!TextUtils.isEmpty(initData)) {
            try {
                pageInitData = new JSONObject(initData);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP5C01");
            }
        }
        // Without a url there is nothing to load. ERROR_PARAM is set before finish so it is in
        // place when onDestroy runs, and the view setup below is skipped, which leaves titleBar
        // and fragment null.
        if (TextUtils.isEmpty(url)) {
            finishReason = Constants.ActivityFinishReason.ERROR_PARAM;
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new FragmentTitleBar(this);
        titleBar.setBackShow(true);
        titleBar.setCloseShow(false);
        // The back arrow goes through onBackPressed, so it follows the same intercept and history
        // rules as the hardware key.
        titleBar.setBackListener(v -> onBackPressed());
        // A null preset title is passed unchanged; onPageTitle fills the bar later only when the
        // preset title is null or empty.
        titleBar.setTitle(pageConfig.title);
        titleBar.setVisibility(pageConfig.showTitleBar ? View.VISIBLE : View.GONE);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        // Height 0 with weight 1 lets the content take all the space left under the title bar.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // On a restore the fragment manager has already re-added the fragment, so it is looked up
        // by tag instead of being added twice; commitNow makes it present before this method
        // returns.
        if (savedInstanceState == null) {
            fragment = H5CWebViewFragment.newInstance(url);
            getSupportFragmentManager().beginTransaction().add(CONTENT_ID, fragment, H5CWebViewFragment.TAG).commitNow();
        } else {
            fragment = (H5CWebViewFragment) getSupportFragmentManager().findFragmentByTag(H5CWebViewFragment.TAG);
        }
    }

    public String getH5cControllerId() {
        return h5cControllerId;
    }

    public JSONObject getPageInitData() {
        return pageInitData;
    }

    public Constants.ActivityFinishReason getFinishReason() {
        return finishReason;
    }

    public void setFinishReason(Constants.ActivityFinishReason finishReason) {
        this.finishReason = finishReason;
    }

    /**
     * Returns false before the title bar exists, for example after the early finish for a missing
     * url.
     */
    public boolean isTitleBarVisible() {
        return titleBar != null && titleBar.getVisibility() == View.VISIBLE;
    }

    /** setH5CWebViewOptions: shows or hides the native title bar and sets its title. */
    public void setTitleBar(boolean visible, String title) {
        // Does nothing before the bar is built; a null title leaves the current text in place.
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (title != null) {
                titleBar.setTitle(title);
            }
        }
    }

    /**
     * Called for each title the web page reports. It only takes effect when the config set no
     * title, so a preset title is never replaced by the page's own title.
     */
    void onPageTitle(String title) {
        if (titleBar != null && pageConfig != null && TextUtils.isEmpty(pageConfig.title)) {
            titleBar.setTitle(title);
        }
    }

    public H5cWebView getWebView() {
        // Null before the fragment exists and after an early finish.
        return fragment == null ? null : fragment.getWebView();
    }

    /** Adds the page's result fields; they go back to the opener when this page closes. */
    public void mergePageResult(JSONObject data) {
        // A null merge changes nothing, and keys merged later replace earlier ones: merging {a:1}
        // and then {a:2,b:3} gives {a:2,b:3}.
        if (data == null) {
            return;
        }
        if (pageResult == null) {
            pageResult = new JSONObject();
        }
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                pageResult.put(key, data.opt(key));
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP5C02");
            }
        }
        // The whole accumulated result is set again on every merge, so the opener receives every
        // merged key with RESULT_OK and KEY_PAGE_HAS_RESULT true, whichever merge came last.
        Intent result = new Intent();
        result.putExtra("data", pageResult.toString());
        result.putExtra(Constants.Extra.KEY_PAGE_HAS_RESULT, true);
        setResult(RESULT_OK, result);
    }

    @Override
    public void onBackPressed() {
        // The order is: the intercept action first, then web history, then the inherited back
        // handling.
        H5cWebView webView = getWebView();
        if (webView != null) {
            H5CBackKeyInterceptAction action = webView.getH5CBackKeyInterceptAction();
            if (action != null) {
                action.onBackPressed();
                return;
            }
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the web view's page-result callback
        // when one is set; handleResult receives requestCode and resultCode to sort them out.
        super.onActivityResult(requestCode, resultCode, data);
        H5cWebView webView = getWebView();
        if (webView != null && webView.getPageResultCallback() != null) {
            webView.getPageResultCallback().handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing tells a real close apart from a destroy for a configuration change, so the
        // controller is told only on a real close, and only while a controller is registered under
        // "h5c".
        if (isFinishing()) {
            H5CController controller = ControllerRouter.getController("h5c");
            if (controller != null) {
                controller.handlePageFinish(this);
            }
        }
        super.onDestroy();
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }
}
