/*
 * Returns a screenshot to the page as base64. The image path comes from the Intent that started
 * the hosting Activity. Decoding, compressing and encoding run on a background thread, and the
 * callback is then confirmed back on the UI thread. Without a path, the callback is confirmed at
 * once with no result set.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.hybrid.msg.SetClipboardMsg;
import com.netease.epay.sdk.base.image.EpayBitmapUtil;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取启动Activity时传入的截图文件，压缩后以base64形式返回给h5
 */
public class GetScreenshotHandler extends FinanceHandler<BaseMsg> {
    /**
     * Passed as both size bounds when the file is decoded.
     */
    private static final int LIMIT_SIZE = 960;
    /**
     * Target in kilobytes passed to the compressor.
     */
    private static final int LIMIT_KB = 100;
    /**
     * Written on the calling thread and read later by the background task.
     */
    private String picFilePath;

    @Override
    protected BaseMsg buildMsgFromJson(JSONObject json) {
        return new SetClipboardMsg(json);
    }

    @Override
    protected void handleRequest(WebView wv, Context context, BaseMsg runtime, JsCallback jsCallback) {
        final FinanceRep financeRep = createRep(0, null);
        // Cleared on each call so a path from an earlier request is not reused when the current
        // Intent has none.
        picFilePath = null;
        // Only an Activity has a launching Intent; any other Context leaves the path null.
        if (context instanceof Activity) {
            Intent it = ((Activity) context).getIntent();
            if (it != null) {
                picFilePath = it.getStringExtra("epay_screenshot_file_path");
            }
        }
        if (picFilePath != null) {
            BackgroundDispatcher.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Decodes within 960 per side, compresses toward 100 KB, then base64-encodes.
                    // Because all of this is bitmap and file work, it runs off the UI thread.
                    String picBase64 = EpayBitmapUtil.convertIconToString2(EpayBitmapUtil.compressImage2(EpayBitmapUtil.getimage(picFilePath, LIMIT_SIZE, LIMIT_SIZE), LIMIT_KB));
                    JSONObject imageBase64 = new JSONObject();
                    try {
                        imageBase64.put("imageBase64", picBase64);
                    } catch (JSONException e) {
                        // If the put fails, the result is still set, to an object without
                        // imageBase64.
                        ExceptionUtil.handleException(e, "EP0116");
                    }
                    financeRep.result = imageBase64;

                    // Reply delivery is handed back to the UI thread.
                    UIDispatcher.runOnUiThread(null, new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.confirm(financeRep);
                        }
                    });
                }
            });
        } else {
            jsCallback.confirm(financeRep);
        }
    }
}
