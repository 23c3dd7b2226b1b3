/*
 * Shows the list of signing channels, with already-signed items first and then the signing methods
 * not yet signed, and routes taps to the SignChannelCallback. showSignInfo merges the two server
 * responses into one shared channels list through fillChannelList, then either builds the adapter
 * with a row renderer or tells the existing adapter that the data changed. Tapping a signed row
 * opens a popup over it offering set-priority, unsign and dismiss; tapping a method row hands its
 * code to onSelectChannel. hasMultipleSigned reads the same list to decide whether the priority
 * controls appear.
 */
package com.netease.mpay.view.sign;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.ItemListResp;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.order.SignMethodsTask;
import com.netease.mpay.view.login.BaseView;
import com.netease.mpay.view.login.PageCallback;
import com.netease.mpay.widget.AdapterBinder;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.ArrayList;

public class SignChannelPage extends BaseView<Void, SignChannelPage.SignChannelCallback> {

    /**
     * Created on the first showSignInfo and kept afterwards; the adapter holds this same list, so
     * it is only cleared and refilled in place.
     */
    private ArrayList<SignChannel> channels;

    /**
     * Null until the first showSignInfo builds it; later calls only refresh it.
     */
    private AdapterBinder.AdapterHolder<SignChannel> adapter;

    public SignChannelPage(Activity activity, SignChannelCallback listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_channel);
    }

    /**
     * Overlays a popup the size of the tapped row at the row's own window position, so the options
     * appear in place of the row. It takes no focus but is touchable and closes on an outside
     * touch; the set-priority and unsign options dismiss it before calling back with the channel's
     * methodId.
     */
    private void showSettingsPopup(View anchor, final SignChannel channel) {
        View itemSetting = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__sign_setting_options, null);
        final PopupWindow popup = new PopupWindow(itemSetting, anchor.getWidth(), anchor.getHeight());
        popup.setTouchable(true);
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setClippingEnabled(false);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        View prior = itemSetting.findViewById(R.id.netease_mpay__channel_set_prior);
        prior.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (null != popup) {
                    popup.dismiss();
                }
                if (null != listener) {
                    listener.onSetPriority(channel.methodId);
                }
            }
        }.withClickAction());
        // Set-priority appears only when at least two channels are signed and this row is not
        // already showing the priority label (isSignable, the item's visible flag).
        prior.setVisibility((!channel.isSignable() && hasMultipleSigned()) ? View.VISIBLE : View.GONE);
        View un_sign = itemSetting.findViewById(R.id.netease_mpay__channel_un_sign);
        un_sign.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (null != popup) {
                    popup.dismiss();
                }
                if (null != listener) {
                    listener.onUnsign(channel.methodId);
                }
            }
        }.withClickAction());
        // Dismiss only closes the popup and makes no callback.
        itemSetting.findViewById(R.id.netease_mpay__channel_set_dismiss).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                if (null != popup) {
                    popup.dismiss();
                }
            }
        });

        popup.setAnimationStyle(R.style.NeteaseMpay_FadeAnimation);
        // getLocationInWindow fills x then y; with TOP|LEFT gravity these place the popup's corner
        // on the row's corner.
        int[] anchor_loc = new int[2];
        anchor.getLocationInWindow(anchor_loc);
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, anchor_loc[0], anchor_loc[1]);
    }

    /**
     * Signed items go first in response order, then each method whose id is not among the signed
     * item ids. Example: items with ids 1 and 3 plus methods with ids 1, 2 and 3 give rows
     * Signed(1), Signed(3), Method(2). A null response or a null list inside one adds nothing.
     */
    private void fillChannelList(ArrayList<SignChannel> channels, ItemListResp channelList, SignMethodsResp signMethods) {
        // Clears in place rather than reallocating because the adapter keeps a reference to this
        // list.
        if (channels.size() > 0) {
            channels.clear();
        }
        ArrayList<Integer> signed = new ArrayList<>();
        if (channelList != null && channelList.items != null) {
            for (int i = 0; i < channelList.items.size(); i++) {
                ItemListResp.Item item = channelList.items.get(i);
                channels.add(new SignChannel.SignedChannel(item.itemId, item.name, item.value, item.visible));
                signed.add(item.itemId);
            }
        }
        if (signMethods != null && signMethods.signMethods != null) {
            for (SignMethodsResp.SignMethod method : signMethods.signMethods) {
                // The method's id, not its code, is compared against the signed item ids.
                if (!signed.contains(method.id)) {
                    // The argument order maps code to the row's click id, id to its type, payUrl
                    // to the icon URL, extra to the hint shown as its description, and enabled to
                    // the value isSigned returns, which shows the recommend label.
                    channels.add(new SignChannel.SignMethodChannel(method.code, method.id, method.title, method.payUrl, method.extra, method.enabled));
                }
            }
        }

    }

    /**
     * Returns true as soon as a second channel with the signed field set is seen; for example
     * [signed, method, signed] returns on the third element. Null entries are skipped and a null
     * list gives false.
     */
    private boolean hasMultipleSigned() {
        if (null == channels) {
            return false;
        }
        boolean has_signed = false;
        for (SignChannel channel : channels) {
            if (null == channel) {
                continue;
            }
            if (channel.signed) {
                if (has_signed) {
                    return true;
                } else {
                    has_signed = true;
                }
            }
        }
        return false;
    }

    @Override
    protected void initContent() {
        // Back is offered only when the callback reports that a signed channel already exists.
        goBackButton.setVisibility((listener != null && listener.hasSignedChannel()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call rebuilds the rows from data; after the first call it refreshes the same ListView
     * instead of creating a second adapter.
     */
    public void showSignInfo(SignMethodsTask.SignData data) {
        if (channels == null) {
            channels = new ArrayList<>();
        }
        fillChannelList(channels, data.channelList, data.signMethods);

        // Later calls stop here: the list was refilled in place, so notifying is enough.
        if (adapter != null) {
            adapter.getAdapter().notifyDataSetChanged();
            return;
        }
        ListView channelListView = (ListView) activity.findViewById(R.id.netease_mpay__sign_pay_list);
        AdapterBinder.ItemBinder.ItemRenderer<SignChannel> renderer = new AdapterBinder.ItemBinder.ItemRenderer<SignChannel>() {
            @Override
            public void render(View item, final SignChannel channel, int i) {
                ImageView icon = (ImageView) item.findViewById(R.id.netease_mpay__channel_icon);
                // The stored description is the icon URL and getMethodId supplies the default
                // drawable; listener is used here without a null check, so rows render only with a
                // callback present.
                listener.loadChannelIcon(icon, channel.description, channel.getMethodId(),
                        activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22));
                ((TextView) item.findViewById(R.id.netease_mpay__channel_title)).setText(channel.name);
                TextView desc = (TextView) item.findViewById(R.id.netease_mpay__channel_description);
                String description = channel.getDescription();
                // Signed rows return null here, so their description line is hidden; method rows
                // show their hint when it is non-empty.
                if (TextUtils.isEmpty(description)) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setText(description);
                    desc.setVisibility(View.VISIBLE);
                }

                // The recommend label follows isSigned, true only for a method row whose enabled
                // flag was set, while the signing label and the hidden enter arrow follow the
                // signed field.
                item.findViewById(R.id.netease_mpay__label_recommend).setVisibility(channel.isSigned() ? View.VISIBLE : View.GONE);
                item.findViewById(R.id.netease_mpay__label_signing).setVisibility(channel.signed ? View.VISIBLE : View.GONE);
                // The priority label needs the item's visible flag and at least two signed rows,
                // the reverse of the popup's set-priority rule.
                item.findViewById(R.id.netease_mpay__label_priority).setVisibility((channel.isSignable() && hasMultipleSigned()) ? View.VISIBLE : View.GONE);
                item.findViewById(R.id.netease_mpay__channel_enter).setVisibility(channel.signed ? View.GONE : View.VISIBLE);
                item.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        // Signed rows open the settings popup anchored to the tapped row; method
                        // rows go straight to onSelectChannel with their method code.
                        if (channel.signed) {
                            showSettingsPopup(v, channel);
                        } else {
                            listener.onSelectChannel(channel.methodId);
                        }
                    }
                }.withClickAction());
            }
        };
        adapter = new AdapterBinder.AdapterHolder<>(activity, channelListView, channels,
                R.layout.netease_mpay__sign_channel_item, renderer);
    }

    public interface SignChannelCallback extends PageCallback {
        void onSetPriority(int itemId);

        void loadChannelIcon(ImageView iconView, String url, int defaultIcon, int size);

        boolean hasSignedChannel();

        void onUnsign(int itemId);

        void onSelectChannel(int methodCode);
    }
}
