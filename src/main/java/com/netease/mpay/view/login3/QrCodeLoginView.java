/*
 * Connects a QR-code login page to the caller's QR flow. bindViews does nothing. Each show()
 * installs a fresh QrLoginHandler on the callback, and every method of that handler delegates back
 * to the callback. A request starts QR login when the callback reports ready and falls back
 * otherwise, and an explicit fallback goes straight to fallbackLogin.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.login.activity.QrLoginHelper;

public class QrCodeLoginView extends BaseLoginPage<Void, QrCodeLoginView.QrCodeCallback> {

    public interface QrCodeCallback extends ScreenListener {
        void setQrLoginHandler(QrLoginHelper.QrLoginHandler handler);

        boolean isQrLoginReady();

        void startQrLogin();

        void fallbackLogin();
    }

    public QrCodeLoginView(Activity activity, Void initData, QrCodeCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_qrcode_login), initData, callback);
    }

    @Override
    void bindViews() {

    }

    @Override
    public void show() {
        super.show();
        bindQrCodeListener();
    }

    private void bindQrCodeListener() {
        viewCallback.setQrLoginHandler(new QrLoginHelper.QrLoginHandler() {
            @Override
            public boolean isReady() {
                return viewCallback.isQrLoginReady();
            }

            @Override
            public void onRequest() {
                // Readiness is queried again on each request, so the state at request time, not at
                // show time, picks the path.
                if (isReady()) {
                    viewCallback.startQrLogin();
                } else {
                    viewCallback.fallbackLogin();
                }
            }

            @Override
            public void onFallback() {
                viewCallback.fallbackLogin();
            }
        });
    }
}
