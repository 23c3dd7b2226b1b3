/*
 * Web view screen for the H5 face page. launch packs the page parameters into intent extras under
 * fixed keys. getFirstFragment builds a FaceWebFragment from the inherited url, title, back and
 * help fields.
 */
package com.netease.epay.sdk.face_base.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.WebViewActivity;

public class FaceWebViewActivity extends WebViewActivity {

    public static void launch(Context context, String url, String postFormData, boolean isNeedTitle, String titleName, boolean isNeedSecondTitle, String helpAddress, boolean isDemotionH5Face) {
        initStatckTrace();
        final Intent intent = new Intent(context, FaceWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("postFormData", postFormData);
        intent.putExtra("isNeedTitle", isNeedTitle);
        intent.putExtra("isNeedSecondTitle", isNeedSecondTitle);
        intent.putExtra("titleName", titleName);
        intent.putExtra("helpAddress", helpAddress);
        intent.putExtra("isDemotionH5Face",isDemotionH5Face);
        context.startActivity(intent);
    }

    @Override
    public Fragment getFirstFragment() {
        // The page counts as invalid only when both the URL and the POST form data are empty;
        // either one alone is enough. In that case it returns null after handleInvalidUrl.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(postFormData)) {
            handleInvalidUrl();
            return null;
        }

        // launch sets no isNeedBack extra, so this value comes only from the base class.
        return FaceWebFragment.newInstance(isNeedTitle, titleName, isNeedSecondTitle, isNeedBack, helpAddress, url, postFormData, null, null);
    }
}
