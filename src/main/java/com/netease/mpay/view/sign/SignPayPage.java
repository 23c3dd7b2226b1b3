/*
 * Drives the confirm screen for a signing order: the header shows the app icon, product name and
 * price from OrderInit, and the channel area is then filled by showSelectedMethod, showSignedState
 * or showUnsignedState. The confirm button is rebound by the selected and signed calls, to
 * onConfirmMethod with the chosen method or to onConfirmSigned with the signed item. The
 * switch-method frame is made clickable only by showUnsignedState when channels exist, and
 * showSignedState removes that handler again.
 */
package com.netease.mpay.view.sign;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.ItemListResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.view.login.BaseView;
import com.netease.mpay.view.login.PageCallback;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

public class SignPayPage extends BaseView<OrderInit, SignPayPage.SignPayCallback> {

    public SignPayPage(Activity activity, OrderInit order, SignPayCallback listener) {
        super(activity, order, listener, R.layout.netease_mpay__sign_pay);
    }


    @Override
    protected void initContent() {
        // Back is hidden on this page.
        showGoBack(false);
        ImageView icon = (ImageView) activity.findViewById(R.id.netease_mpay__game_icon);
        // Any failure loading the application icon hides the image instead of stopping the page.
        try {
            Drawable iconDrawable = ViewUtils.getDrawableCompat(activity.getResources(), activity.getApplicationInfo().icon);
            icon.setImageDrawable(iconDrawable);
            icon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            icon.setVisibility(View.GONE);
        }

        ((TextView) activity.findViewById(R.id.netease_mpay__sign_pay_product)).setText(data.productName);

        ((TextView) activity.findViewById(R.id.netease_mpay__sign_pay_price))
                .setText(PluginHelper.getText(activity, R.string.netease_mpay__price_unit_rmb) + data.amount);
    }

    /**
     * A null method leaves the channel row and the confirm button's previous handler untouched.
     * Otherwise the default icon comes from getFallbackIconRes on the method id, the same rule
     * method rows use in the channel list.
     */
    public void showSelectedMethod(final SignMethodsResp.SignMethod signMethod) {
        if (signMethod != null) {
            ((TextView) activity.findViewById(R.id.netease_mpay__channel_name)).setText(signMethod.title);
            ImageView icon = (ImageView) activity.findViewById(R.id.netease_mpay__channel_icon);
            listener.loadMethodIcon(icon, signMethod.payUrl, SignMethodsResp.SignMethod.getFallbackIconRes(signMethod.id),
                    activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_15));
            activity.findViewById(R.id.netease_mpay__confirm_pay).setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    if (listener != null) {
                        listener.onConfirmMethod(signMethod);
                    }
                }
            }.withClickAction());
        }
    }

    /**
     * Switches to the signed wording and makes the channel row inert: the enter arrow is hidden
     * and the switch frame loses its click handler, so the signed item cannot be changed here.
     * item must be non-null because its name is read at once.
     */
    public void showSignedState(final ItemListResp.Item item) {

        ((TextView) activity.findViewById(R.id.netease_mpay__title))
                .setText(R.string.netease_mpay__signed_pay);
        ((TextView) activity.findViewById(R.id.netease_mpay__sign_state_text)).setText(R.string.netease_mpay__signed);
        ((TextView) activity.findViewById(R.id.netease_mpay__sign_pay_description))
                .setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__signed_pay_description, item.name));

        activity.findViewById(R.id.netease_mpay__channel_enter).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__sign_switch_method_frame).setOnClickListener(null);

        ((TextView) activity.findViewById(R.id.netease_mpay__channel_name)).setText(item.name);
        ImageView icon = (ImageView) activity.findViewById(R.id.netease_mpay__channel_icon);
        // Signed items use item.value as the icon URL and getIconRes on the item id as the
        // default, matching SignedChannel.
        listener.loadMethodIcon(icon, item.value, SignMethodsResp.SignMethod.getIconRes(item.itemId),
                activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_15));
        activity.findViewById(R.id.netease_mpay__confirm_pay).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (listener != null) {
                    listener.onConfirmSigned(item);
                }
            }
        }.withClickAction());
    }

    /**
     * hasChannel decides whether the switch frame is tappable; without channels the enter arrow is
     * hidden. The confirm button is not rebound here.
     */
    public void showUnsignedState(boolean hasChannel) {
        ((TextView) activity.findViewById(R.id.netease_mpay__title)).setText(R.string.netease_mpay__sign_and_pay);
        ((TextView) activity.findViewById(R.id.netease_mpay__sign_state_text)).setText(R.string.netease_mpay__sign_method);
        ((TextView) activity.findViewById(R.id.netease_mpay__sign_pay_description))
                .setText(PluginHelper.getText(activity, R.string.netease_mpay__not_sign_pay_description));

        View switchMethodFrame = activity.findViewById(R.id.netease_mpay__sign_switch_method_frame);
        View enterView = activity.findViewById(R.id.netease_mpay__channel_enter);
        ThrottledClickListener switchListener = null;
        if (hasChannel) {
            enterView.setVisibility(View.VISIBLE);
            switchListener = new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    if (listener != null) {
                        listener.onSwitchMethod();
                    }
                }
            }.withClickAction();
        } else {
            enterView.setVisibility(View.GONE);
        }
        // When no channels exist switchListener is still null, so this clears any handler an
        // earlier call set.
        switchMethodFrame.setOnClickListener(switchListener);
    }

    public interface SignPayCallback extends PageCallback {
        void onSwitchMethod();

        void loadMethodIcon(ImageView icon, String url, int defaultIcon, int size);

        void onConfirmMethod(SignMethodsResp.SignMethod method);

        void onConfirmSigned(ItemListResp.Item item);
    }
}
