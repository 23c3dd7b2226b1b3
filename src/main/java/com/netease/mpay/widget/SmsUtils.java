/*
 * Opens the system SMS composer addressed to a phone number with a prefilled body. It shows an
 * alert if no activity could be started and returns whether one was.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;

public class SmsUtils {

    public static boolean sendSms(Context context, String body, String phone) {
        Uri smsUriData = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUriData);
        intent.putExtra("sms_body", body);

        boolean result = ViewUtils.startActivitySafely(context, intent, true);
        if (!result) {
            new Alerter2(context).showMessage(PluginHelper.getText(context, R.string.netease_mpay__send_sms_failed));
        }

        return result;
    }
}
