/*
 * Builds a native alert dialog with two number pickers, month 1–12 and year from the current
 * calendar year to nineteen years later. On confirm it gives the listener the choice in two
 * formats. A null or finishing activity gets no dialog, and cancel reports nothing.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Month/year picker of a credit card's validity (this year and the next nineteen).
 */
public class CreditCardDatePickDialog {

    public static void show(Activity activity, final CreditDatePickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The year range follows the device clock, so the first year offered is always the
        // device's current year.
        final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        final NumberPicker month = new NumberPicker(activity);
        month.setMinValue(1);
        month.setMaxValue(12);
        final NumberPicker year = new NumberPicker(activity);
        year.setMinValue(thisYear);
        year.setMaxValue(thisYear + 19);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(month);
        layout.addView(year);
        new AlertDialog.Builder(activity)
                .setTitle("选择有效期")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (listener != null) {
                        // Locale.US keeps the digits ASCII whatever the device locale. Example:
                        // month 3 and year 2031 give mm "03" and yy "31", so the listener receives
                        // "03/31" and "3103".
                        String mm = String.format(Locale.US, "%02d", month.getValue());
                        String yy = String.format(Locale.US, "%02d", year.getValue() % 100);
                        listener.onDateSet(mm + "/" + yy, yy + mm);
                    }
                })
                .show();
    }
}
