/*
 * Static helpers for the channel list UI. They find a channel's index by type, scroll a
 * RecyclerView or its enclosing NestedScrollView to an item, pad text with spaces to fake an
 * indent, and fill or hide TextViews depending on whether the text is empty. Both scroll helpers
 * first check the position against the adapter's item count and only log when it is out of range.
 */
package com.netease.mpay.pay.fragment.util;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.server.response.OrderInit;

import java.util.List;

public class CommonUtil {

    /**
     * Counts how many spaces in the view's current paint cover width pixels, rounded up. The
     * division is done in float, so width 25 with a 10-pixel space gives 2.5, which rounds up to
     * 3.
     */
    public static int spaceCountForWidth(int width, TextView refTextView) {
        return (int)Math.ceil(width / refTextView.getPaint().measureText(" "));
    }

    /**
     * 查找 channelType 在 channels 中的 index
     * @param channels 支付通道列表
     * @param channelType 要找的支付通道
     * @return -1: Not Found; >=0: index
     */
    public static int indexOfChannel(List<OrderInit.PayChannel> channels, String channelType) {
        // A null or empty type never matches and returns -1 before the loop. Null entries are
        // skipped, and the first match wins when types repeat.
        if (TextUtils.isEmpty(channelType)) {
            return -1;
        }
        for (int i = 0; i < channels.size(); i++) {
            OrderInit.PayChannel channel = channels.get(i);

            if (channel == null) {
                continue;
            }
            if (TextUtils.equals(channelType, channel.type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置有缩进效果的文本
     * @param offsetUnit 缩进单位
     * @param text 文本
     * @param view 显示View
     */
    public static void setIndentedText(int offsetUnit, String text, TextView view) {
        //设置模拟左缩进
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < offsetUnit; i++) {
            stringBuilder.append(" ");
        }
        // Prefixes offsetUnit spaces; for example, 2 and "Pay" give "  Pay". Zero or a negative
        // value gives no prefix, and no spans are attached.
        SpannableString ss = new SpannableString(stringBuilder + text);

        view.setText(ss);
    }

    /**
     * 展示 RecyclerView 的某个 item
     * @param scrollView 对应的 NestedScrollView（RecyclerView的父）
     * @param recyclerView 列表
     * @param position item位置
     */
    public static void scrollToItemInNestedScrollView(final NestedScrollView scrollView, final RecyclerView recyclerView, final int position) {
        Logger2.log("CommonUtil: scrollToItemInNestedScrollView: " + position);

        int itemCount = 0;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            itemCount = adapter.getItemCount();
        }

        // With no adapter, itemCount stays 0, so every position is rejected.
        if (position < 0 || position >= itemCount) {
            Logger2.log("CommonUtil: scrollToItemInNestedScrollView: Invalid item position: " + position);
            return;
        }

        // 等待布局刷新
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The target y adds the RecyclerView's top within its parent to the item's top
                // within the RecyclerView; for example, 40 plus 300 scrolls to 340.
                final int baseY = recyclerView.getTop();

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                // 获取对应的view
                View targetView = layoutManager.findViewByPosition(position);
                if (targetView != null) {
                    int itemTop = targetView.getTop();
                    Logger2.log("CommonUtil: scrollToItemInNestedScrollView: " + baseY + " " + itemTop + " " + scrollView.getPaddingTop());
                    scrollView.smoothScrollTo(0, baseY + itemTop);
                }
            }
        }, 100);
    }

    /**
     * Jumps without animation. The offset is passed as-is to
     * LinearLayoutManager.scrollToPositionWithOffset, which measures it from the list's start
     * edge, and other layout managers are left alone.
     */
    public static void scrollToPositionWithOffset2(final RecyclerView recyclerView, final int position, final int baseOnBottom) {
        Logger2.log("CommonUtil: scrollToPositionWithOffset: " + position + " " + baseOnBottom);

        int itemCount = 0;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            itemCount = adapter.getItemCount();
        }

        if (position < 0 || position >= itemCount) {
            Logger2.log("CommonUtil: scrollToPositionWithOffset: Invalid item position: " + position);
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, baseOnBottom);
        }
    }

    /**
     * 设置渠道名称
     * @param info 支付通道信息
     * @param view 显示控件
     */
    public static void setChannelTitle(OrderInit.PayChannel info, TextView view) {
        String title = info.getName();
        int visibility = View.VISIBLE;

        // An empty name hides the view and leaves its previous text in place; setTextOrHide and
        // setDescOrHide below behave the same way.
        if (!TextUtils.isEmpty(title)) {
            view.setText(title);
        }
        else {
            visibility = View.GONE;
        }

        view.setVisibility(visibility);
    }

    /**
     * 设置文本或隐藏
     * @param text 文本
     * @param view 显示控件
     */
    public static void setTextOrHide(String text, TextView view) {
        int visibility = View.VISIBLE;

        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
        else {
            visibility = View.GONE;
        }

        view.setVisibility(visibility);
    }

    /**
     * Shows the tip only when the caller allows it and the channel either has tip text or is a QR
     * or polling channel. For example, empty tips on a polling channel still give true when
     * needShowTip is true.
     */
    public static boolean shouldShowTip(OrderInit.PayChannel channel, boolean needShowTip) {
        boolean isEmptyTip = TextUtils.isEmpty(channel.tips);
        boolean isQrOrPoll = PayChannelUtils.isQrChannel(channel.type)||channel.polling;
        return needShowTip && (!isEmptyTip || isQrOrPoll);
    }

    /**
     * 设置支付通道说明或隐藏
     * @param info 支付通道信息
     * @param view 显示控件
     */
    public static void setChannelDesc(OrderInit.PayChannel info, TextView view) {
        setDescOrHide(info.hint, view);
    }

    /**
     * 设置说明或隐藏
     * @param text 文本
     * @param view 显示控件
     */
    public static void setDescOrHide(String text, TextView view) {
        int visibility = View.VISIBLE;

        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
        else {
            visibility = View.GONE;
        }

        view.setVisibility(visibility);
    }
}
