/*
 * Shows a QR code for a signing method with its scanner icon and title, and overlays a mask and
 * status text as the code moves between not scanned, scanned and expired. initContent finds the
 * views, wires the refresh view to onRefresh and starts in NO_SCAN; showQrBitmap puts in a new
 * image and resets to NO_SCAN. setQrState dereferences the views initContent found, so it works
 * only after initContent has run.
 */
package com.netease.mpay.view.sign;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.view.login.BaseView;
import com.netease.mpay.view.login.PageCallback;
import com.netease.mpay.widget.ThrottledClickListener;

public class SignQrCodePage extends BaseView<SignMethodsResp.SignMethod, SignQrCodePage.SignQrCodeCallback> {

    private ImageView qrImage;
    private TextView scannerText;
    private View maskView;
    private View freshView;

    public enum QrState {
        NO_SCAN, SCANNED, EXPIRED,
    }

    public SignQrCodePage(Activity activity, SignMethodsResp.SignMethod method, SignQrCodeCallback listener) {
        super(activity, method, listener, R.layout.netease_mpay__sign_qr_code);
    }

    @Override
    protected void initContent() {
        // Back shows only while the callback reports isQrVisible; the SCANNED state later hides it
        // and no state shows it again.
        goBackButton.setVisibility((null != listener && listener.isQrVisible()) ? View.VISIBLE : View.GONE);
        qrImage = (ImageView) activity.findViewById(R.id.netease_mpay__img_qr_code);
        ImageView scanner = (ImageView) activity.findViewById(R.id.netease_mpay__icon_qr_code_scanner);
        listener.loadScannerIcon(scanner, data.payUrl, SignMethodsResp.SignMethod.getFallbackIconRes(data.id),
                activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__icon_qr_code_scanner_size));
        maskView = activity.findViewById(R.id.netease_mpay__qr_code_mask);
        freshView = activity.findViewById(R.id.netease_mpay__qr_code_fresh);
        freshView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }.withClickAction());
        scannerText = (TextView) activity.findViewById(R.id.netease_mpay__qr_code_scanner_text);
        // Runs last because setQrState reads maskView and scannerText, assigned above.
        setQrState(QrState.NO_SCAN);
    }

    public void showQrBitmap(Bitmap bitmap) {
        // A new bitmap always clears the scanned or expired mask first.
        setQrState(QrState.NO_SCAN);
        if (qrImage != null) {
            qrImage.setImageBitmap(bitmap);
            qrImage.setVisibility(View.VISIBLE);
        }
    }

    public void setQrState(QrState state) {
        switch (state) {
            // Unmasked, with the method title as the prompt.
            case NO_SCAN: {
                maskView.setVisibility(View.GONE);
                scannerText.setText(data.title);
                break;
            }
            case SCANNED: {
                // Hides back once scanned; the other states do not restore it.
                goBackButton.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
                scannerText.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__sign_qr_code_scanned, data.title));
                break;
            }
            case EXPIRED: {
                // Expired shows the mask with the expired text and leaves the back button as it
                // was.
                maskView.setVisibility(View.VISIBLE);
                scannerText.setText(PluginHelper.getText(activity, R.string.netease_mpay__sign_qr_code_expired));
                break;
            }
        }
    }

    /**
     * Pixel size of the QR image dimension resource, read from resources on each call.
     */
    public int getQrSize() {
        return activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_size);
    }

    public interface SignQrCodeCallback extends PageCallback {
        boolean isQrVisible();

        void onRefresh();

        void loadScannerIcon(ImageView icon, String url, int defaultIcon, int size);
    }
}
