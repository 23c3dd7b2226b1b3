/*
 * Hosts a WebView page whose address comes from the "url" intent extra, and closes with a toast if
 * that extra is missing or empty. setDefaultWebViewSetting applies JavaScript, zoom, storage,
 * cache and user-agent settings before the first load. A WebViewClient then routes links:
 * neteasegl: links go to an external activity, .apk links go to a view intent, and other http(s)
 * links load in place. GLWebChromeClient feeds page titles back through a WebViewCallback. Its
 * pending value callbacks are answered from onActivityResult with a Uri. On destroy the WebView is
 * detached and torn down.
 */
package com.netease.glfacedetect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.utils.FileUtil;
import com.netease.glfacedetect.web.GLWebChromeClient;
import com.netease.glfacedetect.web.WebViewCallback;

import java.io.File;

public class WebActivity extends BaseActivity {
    /**
     * Intent extra key for the page address; onCreate reads the same literal "url", so the two
     * must stay equal.
     */
    public static final String URL = "url";

    private WebView webView;
    private GLWebChromeClient glWebChromeClient;
    /**
     * Set after the first neteasegl: link is handled, whether or not an activity was found, so
     * only later failed launches show the install toast.
     */
    private boolean firstSchemeDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_facedetect_web);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web);
        // A missing intent and a missing or empty url extra both show the same toast and close the
        // activity before any WebView setup happens.
        if (getIntent() == null) {
            ToastUtil.showToast(this, "链接有误");
            finish();
            return;
        }
        final String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(this, "链接有误");
            finish();
            return;
        }
        // Settings and the user agent are applied before any client is attached and before the
        // first loadUrl, so the initial request already carries them.
        setDefaultWebViewSetting(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if(!url.startsWith("http:") && !url.startsWith("https:")) {
                        Uri uri = Uri.parse(url);
                        if(url != null && uri.getScheme() != null && uri.getScheme().equals("neteasegl")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                WebActivity.this.startActivity(intent);
                            } catch (Exception e) {
                                if (firstSchemeDone) {
                                    ToastUtil.showToast(WebActivity.this, "请先安装大神");
                                }
                            }
                            firstSchemeDone = true;
                            return true;
                        }
                        return false;
                    } else if(url.endsWith(".apk")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            WebActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.loadUrl(url);
                        }
                    } else {
                        // Other http(s) links are loaded explicitly in this WebView.
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                }
                // Every http(s) path, and any exception thrown above, ends here with false.
                return false;
            }
        });

        glWebChromeClient = new GLWebChromeClient(this);
        webView.setWebChromeClient(glWebChromeClient);
        // Only onReceivedTitle acts: it shows the page title in tv_title when that view exists,
        // while the other three callbacks do nothing.
        glWebChromeClient.setWebViewCallback(new WebViewCallback() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                TextView tvTitle = (TextView) findViewById(R.id.tv_title);
                if (tvTitle != null) {
                    tvTitle.setText(title);
                }
            }

            @Override
            public void onHandleOverrideUrl(boolean has) {

            }

            @Override
            public void onPageStarted(WebView webView, String url) {

            }

            @Override
            public void onPageFinished(boolean isSuccess, String url) {
            }
        });

        // Loading starts only after both clients and the callback are attached, so the first
        // page's title and links already go through them.
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first; the activity closes only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Static so any WebView can get the same configuration; a null view is ignored. It ends by
     * calling setGodLikeUA, so each call appends the identity suffix to the current user agent
     * again.
     */
    public static void setDefaultWebViewSetting(WebView webView) {
        if (null == webView) {
            return;
        }
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLightTouchEnabled(true);
        webSetting.setSavePassword(false);
        // Mixed-content mode is only set from API 21; older versions keep their default.
        if(Build.VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSaveFormData(false);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        // Database and app cache share the one directory returned by FileUtil.webView.
        webSetting.setDatabasePath(FileUtil.webView(webView.getContext()));
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCachePath(FileUtil.webView(webView.getContext()));
        webSetting.setAppCacheMaxSize(6164480L);

        // Images load automatically only from API 19; below that automatic image loading is
        // switched off.
        if(Build.VERSION.SDK_INT >= 19) {
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }
        setGodLikeUA(webView);
    }

    public static void setGodLikeUA(WebView webView) {
        if (null == webView) {
            return;
        }
        if (webView.getSettings() == null) {
            return;
        }
        // Appends " gl_Identify/1.2" to whatever user agent is set now, so calling this twice
        // yields the suffix twice.
        String UA = webView.getSettings().getUserAgentString()  + " gl_Identify/1.2";
        webView.getSettings().setUserAgentString(UA);
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before super.onDestroy runs.
        destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 1 and 2 are handled: 1 reads a picked Uri from the result intent, and
        // 2 uses the photo file at mCurrentPhotoPath.
        if (requestCode != 1 && requestCode != 2) {
            return;
        }

        if (glWebChromeClient == null) {
            return;
        }

        // When neither pending callback is set there is nothing to answer, so the result is
        // dropped.
        if (glWebChromeClient.mValueCallbackBelowL == null && glWebChromeClient.mValueCallbackAboveL == null) {
            return;
        }

        Uri result = null;

        // On any result other than RESULT_OK, result stays null and is still passed to
        // callValueCallback, so the pending callback is answered either way.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // picked file
                case 1:
                    if (data != null) {
                        result = data.getData();
                    }
                    break;

                // photo taken into mCurrentPhotoPath
                case 2:
                    if (!TextUtils.isEmpty(glWebChromeClient.mCurrentPhotoPath)) {
                        File imgFile = new  File(glWebChromeClient.mCurrentPhotoPath);
                        Uri imgUri = Uri.fromFile(imgFile);
                        // The media scanner broadcast makes the new photo visible to other apps,
                        // and the page receives a Uri for the same file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri));

                        result = Uri.fromFile(imgFile);
                    }
                    break;
            }
        }

        glWebChromeClient.callValueCallback(result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    /**
     * Detaches the view from its parent first, then stops loading, disables JavaScript, clears
     * history and cache and destroys it; a null view does nothing.
     */
    public void destroyWebView(WebView webView) {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
