/*
 * Runs the bank-card scan: on create it asks for camera permission, once permission is granted it
 * launches the scanning flow, and it maps the scan's activity result into a BaseEvent for the
 * bank-scan controller. Every scan result and every refused permission ends in controller.deal, or
 * in finish when no controller was found. The controller is looked up once, when the activity
 * instance is created, under the key bankcardScan. Scan results are also reported to tracking,
 * with result fail whenever an error description was set.
 */
package com.netease.epay.sdk.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.epay.brick.ocrkit.ModelCopyTask;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.ocr.R;
import com.netease.epay.sdk.ocr.controller.BankScanController;
import com.netease.epay.sdk.ocr.net.OcrBillRequest;
import com.netease.epay.sdk.ocr.util.SpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 银行卡OCR--结果Activity
 */
public class BankCardResultActivity extends SdkActivity {

    public static final String EXTRA_KEY_KEEPER_NAME = "keeper_name";
    public static final String EXTRA_KEY_ONLY_SCAN= "onlyScan";

    private static final int REQ_CODE_BANKSCAN_CAMERA = 12;
    /**
     * This is resolved during construction, so a controller registered later is not seen. When it
     * is null, every outcome just finishes the activity.
     */
    BankScanController controller = ((BankScanController) ControllerRouter.getController("bankcardScan"));

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // No layout is set yet; the permission outcome decides between scanning and ending with
        // FC0105.
        requestSDKPermission(REQ_CODE_BANKSCAN_CAMERA, Manifest.permission.CAMERA);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void back(View view) {
        DataPointWrapper
                wrapper = new SdkDataPointWrapper();
        wrapper
                .category("bankOCR")
                .eventId("backButtonClicked")
                .label("bankOCRVerify")
                .appendAttrs("bizType", "内嵌epaysdk");
        DataCollect.append(wrapper.build());
        // Back does not leave the screen: after logging the click it starts a new scan.
        go2ScanBank();
    }

    /**
     * Builds the license path for ModelCopyTask from the stored file name, a fixed folder from
     * FileUtil and a fixed suffix. The path falls back to null when no name is stored or the file
     * does not exist, so ModelCopyTask never receives a path to a missing file.
     */
    private void go2ScanBank() {
        String modelPath = null;
        String newLatestLicName = SpUtil.readString(getApplicationContext(), "shared_st_ocr_lic_file_updatetime", "");
        if (!TextUtils.isEmpty(newLatestLicName)) {
            modelPath = FileUtil.getFilePath(getApplicationContext(), "senseTime2") + File.separator + newLatestLicName + "#SenseTime_Ocr.lic";
        }
        if (TextUtils.isEmpty(modelPath) || !new File(modelPath).exists()) {
            modelPath=null;
        }
        // The keeper name comes from the launching intent, so it is null if the activity was
        // started without that extra.
        String keeperName = getIntent().getStringExtra(EXTRA_KEY_KEEPER_NAME);

        new ModelCopyTask(this,modelPath)
                .bizNetCallerClazz(OcrBillRequest.class)
                .bankCardKeeper(keeperName)
                .execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String desc = null;
        String code = null;
        // Only resultCode picks the branch. desc and code stay null on a successful read, which
        // keeps the failure report below from running.
        switch (resultCode) {
            case Activity.RESULT_OK:
                initViews();
                if (data == null) {
                    desc = getString(R.string.epaysdk_ocr_sdk_error_desc, resultCode);
                } else {
                    String number = data.getStringExtra("extra_card_number");
                    if (TextUtils.isEmpty(number)) {
                        desc = getString(R.string.epaysdk_ocr_bank_num_null);
                    } else {
                        // Success is reported with code 000000 and the card number as the message,
                        // handed straight to the controller.
                        BaseEvent event = new BaseEvent("000000", number, this);
                        if (controller != null) {
                            controller.deal(event);
                        } else {
                            finish();
                        }
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                // A user cancel gets its own code, FC0000. Other branches leave code null or use
                // the raw resultCode.
                desc = "用户手动退出该业务";
                code = "FC0000";
                break;
            default:
                // Any other result code is also reported to the monitoring channel. For example,
                // resultCode 3 gives errorCode "3", and "3" also becomes the event code.
                Watch.Builder watch = new SWBuilder();
                watch.action("EPayOCRError")
                        .errorCode(resultCode + "")
                        .errorDes("bankCardOCRError");
                PacManHelper.eat(watch.build());
                desc = getString(R.string.epaysdk_ocr_sdk_error_desc, resultCode);
                code = resultCode + "";
                break;
        }

        // This runs for every branch; a null or empty desc is logged as success.
        trackScanResultData("scanResult", desc);

        if (desc != null) {
            // FC0103 covers the RESULT_OK errors where no code was chosen: missing data or an
            // empty card number.
            if (code == null) {
                code = "FC0103";
            }
            BaseEvent event = new BaseEvent(code, desc, this);
            if (controller != null) {
                controller.deal(event);
            } else {
                finish();
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.epaysdk_actv_bankcard_result);
        DataPointWrapper
                wrapper = new SdkDataPointWrapper();
        wrapper
                .category("bankOCR")
                .eventId("enter")
                .label("bankOCRVerify")
                .appendAttrs("bizType", "内嵌epaysdk");
        DataCollect.append(wrapper.build());
    }

    private void trackScanResultData(String action, String desc) {
        Map<String, String> extra = new HashMap<>();
        if (!TextUtils.isEmpty(desc)) {
            extra.put("result", "fail");
            extra.put("error", desc);
        } else {
            extra.put("result", "success");
        }
        extra.put("bizType", CoreData.biz.getEpayNetReqVal(false));
        DATrackUtil.trackEvent(action, "bankCardOCR", "bankCardScan", extra);
    }


    @Override
    protected void onSDKPermissionGranted(int requestCode) {
        super.onSDKPermissionGranted(requestCode);
        go2ScanBank();
    }

    @Override
    protected void onSDKPermissionDenied(int requestCode, String failedPermission) {
        super.onSDKPermissionDenied(requestCode, failedPermission);
        // Denial and cancel share code FC0105. Only denial carries a message, so a cancel ends
        // with a null msg.
        BaseEvent baseEvent = new BaseEvent("FC0105", "未授予App相关权限", BankCardResultActivity.this);
        if (controller != null) {
            controller.deal(baseEvent);
        } else {
            finish();
        }
    }

    @Override
    protected void onSDKPermissionCanceled() {
        super.onSDKPermissionCanceled();
        BaseEvent baseEvent = new BaseEvent("FC0105", null, BankCardResultActivity.this);
        if (controller != null) {
            controller.deal(baseEvent);
        } else {
            finish();
        }
    }

    @Override
    protected String getPermissionWarmingInfo() {
        return getString(R.string.epaysdk_permission_open_camera_warming);
    }

    @Override
    protected boolean checkBasicDataLost() {
        return false;
    }

}
