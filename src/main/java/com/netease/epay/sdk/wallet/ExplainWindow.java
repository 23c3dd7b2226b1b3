/*
 * Shows a popup below an anchor view with a withdraw amount and an inspect amount, each prefixed
 * with "¥", plus an optional explanation. A Builder collects the three strings, and build() hands
 * the Builder itself to the window. The window reads those strings only when it inflates the
 * popup. The popup is built on the first show() and reused on later calls with the same Context;
 * its horizontal offset is fixed at that time.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.netease.epay.sdk.base.util.LogicUtil;

public class ExplainWindow {
    private PopupWindow window;
    private Builder builder;
    /**
     * Set when the popup is built to 30% of the content width, negated; yOffset stays 0.
     */
    private int xOffset = 0;
    private int yOffset = 0;

    public ExplainWindow(Builder builder) {
        this.builder = builder;
    }

    public void show(Context context, View view) {
        if (window != null) {
            // A cached popup inflated from another Context is dropped so a new one is built for
            // the caller's Context.
            if (window.getContentView().getContext() != context) {
                window = null;
            }
        }
        if (window == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.epaysdk_view_cbg_explain, null);

            ((TextView) contentView.findViewById(R.id.tvWithdrawAmount)).setText("¥" + LogicUtil.getBigDecimalFromString(builder.withdrawMoney).toString());
            ((TextView) contentView.findViewById(R.id.tvInspectAmount)).setText("¥" + LogicUtil.getBigDecimalFromString(builder.inspectMoney).toString());

            // With a null or empty explanation, the text view keeps the visibility given in the
            // layout.
            if (!TextUtils.isEmpty(builder.explain)) {
                contentView.findViewById(R.id.tvExplain).setVisibility(View.VISIBLE);
                ((TextView) contentView.findViewById(R.id.tvExplain)).setText(builder.explain);
            }

            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Inflating with a null parent leaves the root without layout params, so below KitKat
            // explicit wrap-content params are set before measuring.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                contentView.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            contentView.measure(widthSpec, widthSpec);
            double percentage = 0.3;
            // Shifts the popup left by 30% of its own width; for example, a measured width of 200
            // px gives an offset of -60.
            xOffset = (int) (percentage * -contentView.getMeasuredWidth());
            window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Together with the non-null transparent background, this lets a touch outside the
            // popup dismiss it.
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        PopupWindowCompat.showAsDropDown(window, view, xOffset, yOffset, Gravity.BOTTOM);
    }

    public static class Builder {
        private String withdrawMoney;
        private String explain;
        private String inspectMoney;

        public ExplainWindow build() {
            return new ExplainWindow(this);
        }

        public Builder setExplain(String explain) {
            this.explain = explain;
            return this;
        }

        public Builder setInspectMoney(String inspectMoney) {
            this.inspectMoney = inspectMoney;
            return this;
        }

        public Builder setWithdrawMoney(String withdrawMoney) {
            this.withdrawMoney = withdrawMoney;
            return this;
        }
    }
}
