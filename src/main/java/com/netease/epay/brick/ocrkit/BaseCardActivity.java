/*
 * Base activity that records the screen width and the model and license paths from the launching
 * intent. It forwards billing and data-collection calls to the network caller held by
 * OCRCallBackKeeper when one is registered.
 */
package com.netease.epay.brick.ocrkit;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.ocrkit.open.BizNetCaller;

import java.util.HashMap;
import java.util.Map;

public class BaseCardActivity extends FragmentActivity {


    protected int screenWidth;
    protected String pathModel, pathLic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.screenWidth = OCRUtils.getScreenWidth(this);
        if (getIntent() != null) {
            // Either path is null when the intent lacks that extra.
            pathModel = getIntent().getStringExtra("extra_ocr_model_path");
            pathLic = getIntent().getStringExtra("extra_ocr_lic_path");
        }
    }

    protected void billCount(String stRequestId, String scanType) {
        // Without a registered caller nothing is sent; otherwise scanType and stRequestId go to it
        // under the name st_ocr_addbill.data.
        if (OCRCallBackKeeper.getNetCaller() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("scanType", scanType);
            params.put("stRequestId", stRequestId);
            OCRCallBackKeeper.getNetCaller().call(this, "st_ocr_addbill.data", params);
        }
    }

    public void dataCollect(String name, String nameKey, String nameValue, Map result) {
        BizNetCaller caller = OCRCallBackKeeper.getNetCaller();
        if (caller != null) {
            caller.dataCollect(name, nameKey, nameValue, result);
        }
    }

}
