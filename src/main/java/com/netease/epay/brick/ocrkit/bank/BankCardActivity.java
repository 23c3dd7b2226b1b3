/*
 * Concrete bank card scan screen driven by BankCardApi. It logs an enter event and then
 * initializes the SDK in onPostCreate with the inherited license and model paths and its listener.
 * Each preview frame is forwarded with the preview size, the overlay frame converted to camera
 * coordinates, and the rotation. On success the listener returns the card fields with RESULT_OK,
 * logs the result, reports billing and finishes. Retryable failures show a retry dialog, and other
 * failures finish with a code mapped from the SDK's ResultCode.
 */
package com.netease.epay.brick.ocrkit.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.brick.ocrkit.ActivityUtils;
import com.netease.epay.brick.ocrkit.OCRConstants;
import com.netease.epay.brick.ocrkit.R;
import com.sensetime.senseid.sdk.ocr.bank.BankCardApi;
import com.sensetime.senseid.sdk.ocr.bank.BankCardInfo;
import com.sensetime.senseid.sdk.ocr.bank.CloudInfo;
import com.sensetime.senseid.sdk.ocr.bank.OnBankCardScanListener;
import com.sensetime.senseid.sdk.ocr.bank.ResultStatus;
import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 扫描银行卡
 */
public class BankCardActivity extends AbstractBankCardActivity {

    static {
        try {
            // A missing native library is only printed, so the class still loads and the activity
            // still starts.
            System.loadLibrary("ocr_bankcard_fortified");
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
        }
    }

   private OnBankCardScanListener mListener = new OnBankCardScanListener() {
       // The retry dialog is created on first need and reused for later retryable failures.
       private Dialog dialog = null;
        /**
         *  onFailResult 统计结果
         * @param resultCode 识别错误结果
         */
        private void onFailResult(ResultCode resultCode) {
            Map<String, String> infoMap = new HashMap<>();
            infoMap.put(OCRConstants.DataC.RESULT, OCRConstants.DataC.FAIL);
            if(resultCode != null){
                // The description takes the form mapped code, then &, then the enum name.
                infoMap.put(OCRConstants.DataC.RESULT_DESC, ActivityUtils.convertResultCode(resultCode) + "&" + resultCode.name());
            }else{
                infoMap.put(OCRConstants.DataC.RESULT_DESC, OCRConstants.Error.BUSINESS_ERROR + "&" + "ResultCode is null");
            }

            dataCollect(OCRConstants.DataC.CATEGORY_BANK_OCR, OCRConstants.DataC.EVENT_BANK_OCR_DEC_RESULT,
                    OCRConstants.DataC.LABEL_BANK_OCR_DEC_RESULT, infoMap);

            // The activity result code is derived from the SDK code by
            // ActivityUtils.convertResultCode.
            setResult(ActivityUtils.convertResultCode(resultCode));
            finish();
        }

        /**
         * 创建一个dialogwithTwoButton
         * @param title 标题
         * @param msg 内容
         * @param btnLeftName 左侧按钮文字
         * @param btnRightName 右侧按钮文字
         * @param btnLeftClickListener 左侧按钮点击事件
         * @param btnRightClickListener 右侧按钮点击事件
         */
        private Dialog createDialog(String title, String msg, String btnLeftName,String btnRightName,
                                    View.OnClickListener btnLeftClickListener,
                                    View.OnClickListener btnRightClickListener) {
            LayoutInflater inflater = LayoutInflater.from(BankCardActivity.this);
            Dialog dialog = new Dialog(BankCardActivity.this, R.style.popup_dialog_style);
            //通过布局文件装载dialog
            View view = inflater.inflate(R.layout.epayocr_dialog_with_two_button, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The dialog cannot be cancelled, so the user has to pick one of the buttons.
            dialog.setCancelable(false);

            //标题
            TextView titleTV = view.findViewById(R.id.tv_title);
            // Title, message and each button are hidden when their text is empty.
            if (TextUtils.isEmpty(title)) {
                titleTV.setVisibility(View.GONE);
            } else {
                titleTV.setVisibility(View.VISIBLE);
                titleTV.setText(title);
            }
            //内容
            TextView messageTV = view.findViewById(R.id.tv_msg);
            if (TextUtils.isEmpty(msg)) {
                messageTV.setVisibility(View.GONE);
            } else {
                messageTV.setVisibility(View.VISIBLE);
                messageTV.setText(msg);
            }
            //左按钮
            Button btnLeft = view.findViewById(R.id.btn_left);
            if (!TextUtils.isEmpty(btnLeftName)) {
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setText(btnLeftName);
                btnLeft.setOnClickListener(btnLeftClickListener);
            } else {
                btnLeft.setVisibility(View.GONE);
            }
            //右按钮
            Button btnRight = view.findViewById(R.id.btn_right);
            if (!TextUtils.isEmpty(btnRightName)) {
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setText(btnRightName);
                btnRight.setOnClickListener(btnRightClickListener);
            } else {
                btnRight.setVisibility(View.GONE);
            }
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            return dialog;
        }

        /**
         *  弹出重试dialog
         * @param resultCode 识别错误结果
         */
        private void showResultDialog(ResultCode resultCode) {

            // Built lazily; both button handlers dismiss this same cached instance.
            if (null == dialog) {
                dialog = createDialog("提示", "银行卡号识别失败，是否重试？",
                        "手动输入卡号", "再试一次",
                        view -> {
                            // Manual entry ends the scan as cancelled, unless the screen is
                            // already finishing.
                            dialog.dismiss();
                            if (!isFinishing()) {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        },
                        view -> {
                            dialog.dismiss();
                            // Retry restarts the SDK that onFailure stopped.
                            BankCardApi.start();
                        });
            }

            // The isShowing check keeps a second retryable failure from showing the dialog twice.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        @Override
        public void onFailure(ResultStatus resultStatus, CloudInfo cloudInfo) {
            ResultCode resultCode = resultStatus.getResultCode();
            // The SDK is stopped before the failure is handled; only the retry button starts it
            // again.
            BankCardApi.stop();

            switch (resultCode) {
                // Timeouts, detection failures and server errors count as retryable and show the
                // dialog.
                case STID_E_TIMEOUT:
                case STID_E_DETECT_FAIL:
                case STID_E_SERVER_ACCESS:
                case STID_E_SERVER_DETECT_FAIL:
                case STID_E_SERVER_TIMEOUT:
                    showResultDialog(resultCode);
                    break;
                default:
                    // Any other code logs the failure and finishes with its mapped result code.
                    onFailResult(resultCode);
                    break;
            }
        }

        @Override
        public void onOnlineCheckBegin() {
        }

        @Override
        public void onSuccess(BankCardInfo info, CloudInfo cloudInfo) {
            Map<String, String> infoMap = new HashMap<>();
            // A success callback with no card info is reported as BUSINESS_ERROR, with the reason
            // in INTENT_DESC.
            if (info == null) {
                infoMap.put(OCRConstants.DataC.RESULT, OCRConstants.DataC.FAIL);
                infoMap.put(OCRConstants.DataC.RESULT_DESC, OCRConstants.Error.BUSINESS_ERROR + "&" + "BankCardInfo is null");
                Intent data = new Intent();
                data.putExtra(OCRConstants.INTENT_DESC, "BankCardInfo is null");
                setResult(OCRConstants.Error.BUSINESS_ERROR, data);
            } else {
                infoMap.put(OCRConstants.DataC.RESULT, OCRConstants.DataC.SUCC);
                Intent data = new Intent();
                data.putExtra(EXTRA_CARD_NUMBER, info.getCardNumber());
                data.putExtra(EXTRA_BANK_NAME, info.getBankName());
                data.putExtra(EXTRA_BANK_ID, info.getBankId());
                data.putExtra(EXTRA_CARD_NAME, info.getCardName());
                data.putExtra(EXTRA_CARD_TYPE, info.getCardType());
                data.putExtra(EXTRA_CARD_TYPE, info.getCardType());
                // Also returns the location of the card number within the image.
                data.putExtra(EXTRA_CARD_IMAGE_RECT, info.getNumberRect());
                setResult(Activity.RESULT_OK, data);
            }

            dataCollect(OCRConstants.DataC.CATEGORY_BANK_OCR, OCRConstants.DataC.EVENT_BANK_OCR_DEC_RESULT,
                    OCRConstants.DataC.LABEL_BANK_OCR_DEC_RESULT, infoMap);

            // Billing is reported only when both the card info and the cloud info are present.
            if(cloudInfo != null && info != null){
                String requestId = cloudInfo.getRequestId();
                billCount(requestId, OCRConstants.SCAN_TYPE_BANKCARD);
            }
            // The screen finishes in both branches.
            finish();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This event is logged even when super.onCreate has already finished the screen for lack
        // of camera permission.
        dataCollect(OCRConstants.DataC.CATEGORY_BANK_OCR, OCRConstants.DataC.EVENT_ENTER,
                OCRConstants.DataC.LABEL_BANK_OCR_COLLECT, null);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The SDK is initialized with the license and model paths and the listener that receives
        // its results.
        BankCardApi.init(this, pathLic, pathModel, mListener);
    }


    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // 送入 sdk 图像数据
        BankCardApi.inputData(bytes, mCamera.getPreviewSize(),
                mCameraPreview.convertViewRectToCameraPreview(mOverlayView.getMaskBounds()), mCamera.getRotationDegrees());
    }

}
