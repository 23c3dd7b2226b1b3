/*
 * Shows the epay block: a header for the default channel above a list of its sub pay methods.
 * onCreateView binds the header, then gives EpayAdapter a copy of the config whose listener marks
 * the root selected before calling the caller's listener. A touch-down outside the list selects
 * the first sub method if none is selected yet. selectChannel is the outside entry point and does
 * nothing before the view exists.
 */
package com.netease.mpay.pay.channelselector;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.EpayAdapter;
import com.netease.mpay.pay.fragment.model.PayParams;
import com.netease.mpay.pay.fragment.util.CommonUtil;
import com.netease.mpay.pay.listener.OnPayMethodSelectListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.image.ImageLoader;

public class LandEpayFragment extends Fragment {
    private EpayAdapter adapter;
    private Context context;
    /**
     * payMode here keeps the caller's listener; the adapter only ever sees a copy holding the
     * wrapping listener.
     */
    private PayParams epayConfig = PayParams.DEFAULT;
    private View rootView;

    public static LandEpayFragment create(PayParams config) {
        LandEpayFragment fragment = new LandEpayFragment();
        fragment.epayConfig = config;
        return fragment;
    }

    /**
     * Only acts when no method is selected; a missing first method or an empty key leaves the
     * selection empty.
     */
    private void selectFirstChannel() {
        if (adapter.getSelectedMethod() == null) {
            OrderInit.SubPayMethod subPayMethod = epayConfig.getFirstOrder();
            String firstType = subPayMethod == null ? null : subPayMethod.key;
            if (!TextUtils.isEmpty(firstType)) {
                selectChannel(firstType);
            }
        }
    }

    private void setupList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setItemAnimator(null);
    }

    public void selectChannel(String epayType) {
        if (rootView == null || adapter == null) {
            return;
        }
        // Passing null clears the selected state, which LandSelectorFragment does when a non-epay
        // channel is picked.
        rootView.setSelected(epayType != null);
        adapter.selectMethod(epayType);
    }

    private void bindHeader(View rootView) {
        ImageView channelIcon = rootView.findViewById(R.id.netease_mpay__channel_icon);
        TextView channelName = rootView.findViewById(R.id.netease_mpay__channel_name);
        // The icon is requested at twice the ic_22 dimension, for example 44 px when that
        // dimension resolves to 22.
        int size = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
        ImageLoader.load(channelIcon, epayConfig.defaultChannel.imageUrl, size, epayConfig.defaultChannel.getIconRes());
        channelName.setText(epayConfig.defaultChannel.name);

        TextView title = rootView.findViewById(R.id.netease_mpay__channel_hot1);
        CommonUtil.setChannelTitle(epayConfig.defaultChannel, title);

        TextView description = rootView.findViewById(R.id.netease_mpay__epay_channel_discount_info);
        CommonUtil.setChannelDesc(epayConfig.defaultChannel, description);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getContext();
        final View rootView = inflater.inflate(R.layout.netease_mpay__pay_v3_land_epay, container, false);
        this.rootView = rootView;

        bindHeader(rootView);

        final RecyclerView list = rootView.findViewById(R.id.netease_mpay__pay_rv_epay_list);
        setupList(list);

        // The wrapper is set on the copy so that epayConfig.payMode still holds the caller's
        // listener, which the wrapper forwards to.
        PayParams config = this.epayConfig.copy();
        config.payMode = new OnPayMethodSelectListener() {
            @Override
            public void onPayMethodSelected(OrderInit.SubPayMethod method) {
                rootView.setSelected(true);
                epayConfig.payMode.onPayMethodSelected(method);
            }
        };
        adapter = new EpayAdapter(context, config);
        list.setAdapter(adapter);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down inside the list returns false so its items handle it; a touch-down
                // outside selects the first method and consumes the event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!ViewUtils.isTouchInView(list, event)) {
                        Logger2.log("LandSelectorV3Fragment: 触摸事件不在recyclerView内部");
                        selectFirstChannel();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        return rootView;
    }
}
