/*
 * Renders one payment-method row. The constructor inflates the row layout into this FrameLayout,
 * caches its child views and hides the label. Callers such as the chooser adapter then fill the
 * row through setters and show/hide pairs. setEnabled also sets the message and arrow visibility,
 * so visibility calls made after it win. showLabel and hideLabel keep the title's right margin in
 * step with the label's width, and setSelected swaps the arrow image only while the row is
 * enabled.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.pay.R;

/**
 * 选择列表中的单项
 */
public class PayChooseItemLayout extends FrameLayout {

    private NetLoadImageView ivIcon;
    private ImageView ivArrow;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvLabel;
    private TextView tvLink;
    private TextView tvCouponInfo;
    private View vDivider;

    public PayChooseItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Inflation has to come first because findViews looks the children up inside this view,
        // and before inflating there are none to find.
        LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_view_pay_choose_item, this);
        findViews();
        configViews();
    }

    private void configViews() {
        tvLabel.setVisibility(View.GONE);
    }

    private void findViews() {
        ivArrow = (ImageView) UiUtil.findById(this, R.id.ivArrow);
        ivIcon = (NetLoadImageView) UiUtil.findById(this, R.id.ivIcon);
        tvTitle = (TextView) UiUtil.findById(this, R.id.tvTitle);
        tvMessage = (TextView) UiUtil.findById(this, R.id.tvMessage);
        tvLabel = (TextView) UiUtil.findById(this, R.id.tvLabel);
        tvLink = (TextView) UiUtil.findById(this, R.id.tvLink);
        tvCouponInfo = (TextView) UiUtil.findById(this, R.id.tvCouponInfo);
        vDivider = UiUtil.findById(this, R.id.vDivider);
    }

    public void hideCouponInfo() {
        tvCouponInfo.setVisibility(View.GONE);
    }

    public void hideLabel() {
        tvLabel.setVisibility(View.GONE);
        // Gives back the space that showLabel reserved, so the title can use the full row width
        // again. The margin is only changed when the title's params are FrameLayout params.
        ViewGroup.LayoutParams params = tvTitle.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams)
            ((FrameLayout.LayoutParams) params).rightMargin = 0;
        tvTitle.setLayoutParams(params);
    }

    public void hideLink() {
        tvLink.setVisibility(View.GONE);
    }

    public void setDividerVisibility(boolean b) {
        vDivider.setVisibility(b ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        tvTitle.setEnabled(enabled);
        if (enabled) {
            ivIcon.setAlpha((int) (255 * 1.0));
            tvLabel.setAlpha(1);
            tvMessage.setVisibility(View.GONE);
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            tvLabel.setAlpha(0.43137255F);
            ivIcon.setAlpha(110);
            ivArrow.setVisibility(View.GONE);
            tvMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setImageResource(String url, int defaultResource) {
        // Only a null or empty url together with a default resource of 0 leaves the icon
        // INVISIBLE, which keeps its space in the row. Every other case shows the icon and passes
        // both the default resource and the url to the image view.
        if (url == null || url.length() == 0) {
            if (defaultResource == 0) {
                ivIcon.setVisibility(INVISIBLE);
            } else {
                ivIcon.setVisibility(VISIBLE);
                ivIcon.defaultRes(defaultResource).setImageUrl(url);
            }
        } else {
            ivIcon.setVisibility(VISIBLE);
            ivIcon.defaultRes(defaultResource).setImageUrl(url);
        }
    }

    public void setMessageVisibility(boolean b) {
        tvMessage.setVisibility(b ? VISIBLE : GONE);
    }

    public void setMessage(CharSequence message) {
        tvMessage.setText(message);
    }

    @Override
    public void setSelected(boolean selected) {
        if (isEnabled()) {
            ivArrow.setImageResource(selected ? R.drawable.epaysdk_icon_checked : 0);
        }

    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void showCouponInfo(CharSequence couponInfo) {
        tvCouponInfo.setVisibility(VISIBLE);
        tvCouponInfo.setText(couponInfo);
    }

    public void showLabel(CharSequence label) {
        tvLabel.setVisibility(VISIBLE);
        tvLabel.setText(label);
        // Measuring with UNSPECIFIED specs gives the label's natural width before layout. The
        // title's right margin becomes that width plus 10dp in pixels. For example, a 60px label
        // with a 20px gap gives an 80px margin, so the title stops short of the label.
        tvLabel.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = tvLabel.getMeasuredWidth() + UiUtil.dp2px(getContext(), 10);
        ViewGroup.LayoutParams params = tvTitle.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams)
            ((FrameLayout.LayoutParams) params).rightMargin = width;
        tvTitle.setLayoutParams(params);
    }

    public void showLink(int res, OnClickListener onClickListener) {
        // The link text comes from a string resource id. The click listener is replaced on every
        // call, so a recycled row does not keep an earlier item's handler.
        tvLink.setVisibility(View.VISIBLE);
        tvLink.setText(res);
        tvLink.setOnClickListener(onClickListener);
    }
}
