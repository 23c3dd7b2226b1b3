/*
 * Shows a login QR code with an optional centre icon, a scan guide text and a link to other
 * accounts. The guide text comes from the server info when it is non-empty. Otherwise it is one of
 * two default strings, chosen by useNeteaseChannel and filled in with the customer service value.
 * The link asks the callback for other accounts.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.QrCodeInfo;
import com.netease.mpay.widget.AgeTipsView;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ThrottledClickListener;

public class QrCodeLoginPage extends BaseView<QrCodeInfo, QrCodeLoginPage.QrCodeLoginCallback> {

    /**
     * Chooses both the default guide string and the label of the other-accounts link.
     */
    private final boolean useNeteaseChannel;
    /**
     * Decides whether the back control is shown.
     */
    private final boolean showSwitch;

    public interface QrCodeLoginCallback extends PageCallback {
        void onOtherAccounts();
    }

    public QrCodeLoginPage(Activity activity, QrCodeInfo data, QrCodeLoginCallback listener, boolean useNeteaseChannel, boolean showSwitch, AgeTipsView.AgeTipsConfig config) {
        super(activity, data, listener, R.layout.netease_mpay__login_qrcode, config);
        this.useNeteaseChannel = useNeteaseChannel;
        this.showSwitch = showSwitch;
    }

    @Override
    protected void initContent() {
        String formattedText = null;
        showGoBack(showSwitch);
        ImageView qrcodeView = (ImageView) activity.findViewById(R.id.netease_mpay__img_qr_code);
        qrcodeView.setImageBitmap(data.qrCodeImage);
        qrcodeView.setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) activity.findViewById(R.id.netease_mpay__icon_qr_code);
        // When no icon bitmap is given, the icon view is hidden and only the QR code shows.
        if (data.qrCodeIcon != null) {
            iv.setImageBitmap(data.qrCodeIcon);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        TextView tv = (TextView) activity.findViewById(R.id.netease_mpay__qr_code_tips);
        // TextUtils.isEmpty treats null and empty alike, so either case falls back to a default
        // text.
        if (!TextUtils.isEmpty(data.info.scannerGuideText)) {
            formattedText = data.info.scannerGuideText;
        } else {
            String kefu = Base64Util.getCustomerService(activity);
            formattedText = useNeteaseChannel ? PluginHelper.getFormattedText(activity, R.string.netease_mpay__login_qr_code_login_scan_tips_default, kefu)
                    : PluginHelper.getFormattedText(activity, R.string.netease_mpay__login_qr_code_login_scan_tips_default2, kefu);
        }
        tv.setText(formattedText);
        tv = (TextView) activity.findViewById(R.id.netease_mpay__login_with_netease_channel);
        tv.setText(useNeteaseChannel ? R.string.netease_mpay__login_qr_code_login_other_accounts : R.string.netease_mpay__login_with_other_accounts);
        tv.setOnClickListener(new ThrottledClickListener() {
            protected void onViewClick(View v) {
                // With a null listener, the tap does nothing.
                if (listener != null) {
                    listener.onOtherAccounts();
                }
            }
        }.withClickAction());
    }
}
