/*
 * Login page that puts a QR code bitmap, given as the page data, into the layout's QR image view
 * and makes that view visible.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.R;
import com.netease.mpay.widget.AgeTipsView;

public class QrCodeLoginView extends BaseView<Bitmap, QrCodeLoginView.QrCodeListener> {
    public interface QrCodeListener extends PageCallback {
    }

    public QrCodeLoginView(Activity activity, Bitmap data, QrCodeListener listener, AgeTipsView.AgeTipsConfig config) {
        super(activity, data, listener, R.layout.netease_mpay__login_wx_qrcode, config);
    }

    @Override
    protected void initContent() {
        // Looked up in initContent() because show() has just set the layout that contains this
        // view.
        ImageView qrIcon = activity.findViewById(R.id.netease_mpay__img_qr_code);
        qrIcon.setImageBitmap(data);

        qrIcon.setVisibility(View.VISIBLE);
    }
}
