/*
 * Base bank card scan screen. onCreate checks camera permission, reads the keeper name and
 * orientation, sizes the overlay and the preview to the screen width at a 4:3 height, and
 * positions the tips once the overlay has been laid out. onResume starts the camera preview,
 * registers this activity for preview frames and starts BankCardApi. onPause stops and releases
 * both and finishes the screen as cancelled. Subclasses supply onPreviewFrame. The back button and
 * the torch button share a single click listener.
 */
package com.netease.epay.brick.ocrkit.bank;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.epay.brick.ocrkit.BaseCardActivity;
import com.netease.epay.brick.ocrkit.CardOverlayView;
import com.netease.epay.brick.ocrkit.OCRConstants;
import com.netease.epay.brick.ocrkit.OcrKitsHelper;
import com.netease.epay.brick.ocrkit.R;
import com.netease.epay.brick.ocrkit.camera.SenseCamera;
import com.netease.epay.brick.ocrkit.camera.SenseCameraPreview;
import com.netease.epay.brick.ocrkit.util.UiUtil;
import com.sensetime.senseid.sdk.ocr.bank.BankCardApi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 扫描银行卡
 */
abstract class AbstractBankCardActivity extends BaseCardActivity implements Camera.PreviewCallback, SenseCameraPreview.StartListener {
    public static final String EXTRA_CARD_KEEPER = "extra_card_keeper";
    public static final String EXTRA_CARD_TYPE = "extra_card_type";
    public static final String EXTRA_CARD_NUMBER = "extra_card_number";
    public static final String EXTRA_BANK_NAME = "extra_bank_name";
    public static final String EXTRA_BANK_ID = "extra_bank_id";
    public static final String EXTRA_CARD_NAME = "extra_card_name";
    public static final String EXTRA_CARD_ORIENTATION = "extra_card_orientation";
    public static final String EXTRA_CARD_IMAGE_RECT = "extra_card_image_rect";
    /**
     * Here 1 means vertical and 2 horizontal, the reverse of CardOverlayView's constants, so
     * onCreate maps between the two sets instead of passing the value through.
     */
    public static final int CARD_ORIENTATION_VERTICAL = 1;
    public static final int CARD_ORIENTATION_HORIZONTAL = 2;
    /**
     * Requested camera preview of 1280x960, the same 4:3 shape that setScanViewSize gives the
     * views.
     */
    protected static final int DEFAULT_PREVIEW_WIDTH = 1280;
    protected static final int DEFAULT_PREVIEW_HEIGHT = 960;
    protected View btnBack;
    /**
     * Torch state, changed only after new camera parameters have been applied.
     */
    protected View btnLight = null;
    /**
     * 灯光是否打开
     */
    private boolean isLightOpen = false;
    protected SenseCameraPreview mCameraPreview;
    protected SenseCamera mCamera;
    protected CardOverlayView mOverlayView = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == btnBack) {
                AbstractBankCardActivity.this.onBackPressed();
            } else if (v == btnLight) {
                flashlightUtils();
                TextView lightText = findViewById(R.id.lightText);
                if (lightText != null) {
                    // The label is chosen from the torch state after the toggle.
                    lightText.setText(isLightOpen ? R.string.epayocr_light_off : R.string.epayocr_light_on);
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without camera permission the screen returns result code 2 and finishes before inflating
        // any views.
        if (!checkPermission(Manifest.permission.CAMERA)) {
            setResult(OcrKitsHelper.REQUEST_CODE_BANK);
            finish();
            return;
        }

            /*
             *  get parameter
             */
        String bankKeeper = null;
        // Horizontal is used when there is no intent or no orientation extra.
        int bankOrientation = CARD_ORIENTATION_HORIZONTAL;

        if (getIntent() != null) {
            bankKeeper = getIntent().getStringExtra(EXTRA_CARD_KEEPER);
            bankOrientation = getIntent().getIntExtra(EXTRA_CARD_ORIENTATION, CARD_ORIENTATION_HORIZONTAL);
        }

        setContentView(R.layout.epayocr_act_bankcard);
        mOverlayView = findViewById(R.id.overlay);
        // Translates the intent's orientation value into the overlay's numbering.
        mOverlayView.setOrientation(bankOrientation == CARD_ORIENTATION_VERTICAL ? CardOverlayView
                .ORIENTATION_VERTICAL : CardOverlayView.ORIENTATION_HORIZONTAL);
        if (!TextUtils.isEmpty(bankKeeper)) {
            mOverlayView.setTopText(null, getString(R.string.epayocr_keep_name, bankKeeper));
        }
        mCameraPreview = findViewById(R.id.camera_preview);
        mCameraPreview.setStartListener(this);

        // The camera is built here but only started in onResume.
        mCamera = new SenseCamera.Builder(this).setRequestedPreviewSize(DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT)
                .build();

        // Overlay and preview receive the same size, so they cover the same area.
        setScanViewSize(mOverlayView);
        setScanViewSize(mCameraPreview);
        setTipsViewMarginSize();

        btnBack = findViewById(R.id.btnBack);
        btnLight = findViewById(R.id.btnLight);
        btnBack.setOnClickListener(clickListener);
        btnLight.setOnClickListener(clickListener);
    }


    /**
     * 设置扫描框的大小
     */
    private void setScanViewSize(View targetView) {
        // Height is four thirds of the screen width: 1080 gives 1440.
        int height = screenWidth * 4 / 3;
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        params.width = screenWidth;
        params.height = height;
        targetView.setLayoutParams(params);
    }

    private void setTipsViewMarginSize() {
        // Deferred with post so it runs after the current layout pass; if the overlay frame is
        // still empty by then, the dimension fallback is used.
        mOverlayView.post(() -> {
            try {
                TextView tipsView = findViewById(R.id.tips);
                View overlay = mOverlayView;
                if (tipsView == null || overlay == null) {
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsView.getLayoutParams();
                // Places the tips 18dp below the frame's bottom edge: a bottom of 990 on a 3x
                // density screen gives a top margin of 1044.
                params.topMargin = (int) mOverlayView.getRectBottomMarginTop() + UiUtil.dp2px(this, 18);
                tipsView.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // An IOException here is only printed, and BankCardApi is still started.
            mCameraPreview.start(mCamera);
            mCamera.setOnPreviewFrameCallback(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        BankCardApi.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases the SDK before the camera preview.
        BankCardApi.stop();
        BankCardApi.release();
        mCameraPreview.stop();
        mCameraPreview.release();

        // Leaving the screen always ends the scan as cancelled unless the screen is already
        // finishing.
        setResult(Activity.RESULT_CANCELED);
        if (!isFinishing()) {
            finish();
        }

    }


    /**
     * 检查权限，支持多个权限
     */
    protected boolean checkPermission(String... permission) {
        boolean check = true;
        // Null or empty input counts as granted.
        if (permission == null || permission.length < 1) {
            return check;
        }
        // Below Android M no runtime check is made, so the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String s : permission) {
                if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return check;
    }

    @Override
    public void onFail() {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put(OCRConstants.DataC.RESULT, OCRConstants.DataC.FAIL);
        infoMap.put(OCRConstants.DataC.RESULT_DESC, "3" + "&" + "CAMERA_ERROR");

        dataCollect(OCRConstants.DataC.CATEGORY_BANK_OCR, OCRConstants.DataC.EVENT_BANK_OCR_DEC_RESULT,
                OCRConstants.DataC.LABEL_BANK_OCR_DEC_RESULT, infoMap);
        setResult(3);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        dataCollect(OCRConstants.DataC.CATEGORY_BANK_OCR, OCRConstants.DataC.EVENT_BACK_BUTTON_CLICKED,
                OCRConstants.DataC.LABEL_BANK_OCR_COLLECT,null);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * 灯光切换
     */
    private void flashlightUtils() {
        // Each call flips the torch according to the current flag.
        if (isLightOpen) {
            closeShoudian();
        } else {
            openShoudian();
        }
    }

    /**
     * 手电筒打开
     */
    private void openShoudian() {
        Camera camera = mCamera.getCamera();
        // If there is no open camera, nothing changes and the flag keeps its value.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        isLightOpen = true;
    }

    /**
     * 手电筒关闭
     */
    private void closeShoudian() {
        Camera camera = mCamera.getCamera();
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        isLightOpen = false;
    }

}
