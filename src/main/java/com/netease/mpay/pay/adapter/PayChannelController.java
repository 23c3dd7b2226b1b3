/*
 * Sets up a RecyclerView as a pay channel grid and creates a PayChannelAdapter over a trimmed page
 * of channels. In MAIN_PAY_CHANNEL scope only the first few channels are shown, capped by screen
 * size and by maxVisible, while ALL_PAY_CHANNEL shows every channel. The layout manager, spacing
 * decoration and scroll listener are installed only the first time each scope is bound, so
 * rebinding a scope does not stack decorations. The last adapter and scope are kept for
 * getSelectedChannel and updateChannels. A smooth scroll whose target lies below the screen stores
 * that target in a view tag, and the scroll listener finishes aligning it.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.pay.decoration.EdgeSpacingDecoration;
import com.netease.mpay.pay.decoration.GridOffsetDecoration;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PayChannelController {

    public enum ChannelScope {
        MAIN_PAY_CHANNEL,
        ALL_PAY_CHANNEL,
    }

    public interface OnOverScrollListener {
        void onOverScroll();
    }

    public interface OnBottomListener {
        void onBottomChanged(boolean isBottom);
    }

    /**
     * One screen's worth of channels: the first countVisible entries plus the id to select.
     * selectedId is kept only if it names a visible channel; otherwise defaultChannel is used. For
     * example, in main scope with three visible channels, a selectedId matching the fifth channel
     * is replaced by the default.
     */
    private class ChannelPage {
        List<OrderInit.PayChannel> channels = new ArrayList<>();
        String selectedId;

        ChannelPage(List<OrderInit.PayChannel> pages, ChannelScope scope, String selectedId, String defaultChannel) {
            int count = countVisible(pages, scope);
            for (int i = 0; i < count; i++) {
                OrderInit.PayChannel channel = pages.get(i);
                channels.add(channel);
                if (null != selectedId && selectedId.equals(channel.type))
                    this.selectedId = selectedId;
            }
            if (TextUtils.isEmpty(this.selectedId))
                this.selectedId = defaultChannel;
        }
    }

    private PayChannelAdapter adapter;
    private ChannelScope scope;
    /**
     * Scopes whose RecyclerView setup this controller has already done.
     */
    private ArrayList<ChannelScope> scopesAdded;
    private boolean largeScreen;
    /**
     * Extra cap for main scope, where 0 or less means no cap; countVisible reads it, so it must be
     * set before a ChannelPage is built.
     */
    private int maxVisible;

    public PayChannelController(Context context) {
        adapter = null;
        scope = ChannelScope.MAIN_PAY_CHANNEL;
        scopesAdded = new ArrayList<>();
        largeScreen = SdkAvailability.isLandscapeResource(context);
    }

    /**
     * Main scope shows 3 channels, or 4 on large screens, limited by the list size and by a
     * positive maxVisible. For example, 5 channels on a small screen with maxVisible 2 gives
     * min(3, 2) = 2. Other scopes show all channels.
     */
    private int countVisible(List<OrderInit.PayChannel> channels, ChannelScope scope) {
        switch (scope) {
            case MAIN_PAY_CHANNEL:
                int count = largeScreen ? 4 : 3;
                if (count > channels.size())
                    count = channels.size();
                if (maxVisible > 0)
                    count = Math.min(count, maxVisible);
                return count;
            default:
                return channels.size();
        }
    }

    /**
     * Targets the item just after the last fully visible one; if none is fully visible the index
     * is -1 + 1 = 0.
     */
    public static void scrollToNextPage(RecyclerView recyclerView) {
        if (null == recyclerView)
            return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int position = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() + 1;
            smoothScrollToItem(recyclerView, position);
        }
    }

    /**
     * Aligns the item at position to the top of the list, taking one of three paths depending on
     * where it lies relative to the visible range.
     */
    public static void smoothScrollToItem(RecyclerView recyclerView, int position) {
        if (null == recyclerView)
            return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int firstPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (position <= firstPosition) {
                recyclerView.smoothScrollToPosition(position);
            } else if (position <= lastPosition) {
                // For a visible target, its child index is its offset from the first visible item,
                // and scrolling by its top moves it to the top edge.
                int top = recyclerView.getChildAt(position - firstPosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            } else {
                // This call only brings a target below the screen into view. The position is
                // therefore stored for the scroll listener, which bindChannelList installs when a
                // bottom listener is given, to finish the alignment.
                recyclerView.smoothScrollToPosition(position);
                recyclerView.setTag(-61526, position);// 滚动后在onScrolled中继续定位
            }
        }
    }

    public PayChannelAdapter bindChannelList(Context context, String biChannel, final ChannelScope scope, RecyclerView recyclerView, List<OrderInit.PayChannel> channels, String selectedId, String defaultId, int maxVisible, PayChannelAdapter.OnChannelSelectListener listener, final OnOverScrollListener overScrollListener, final OnBottomListener bottomListener) {
        final Resources resources = context.getResources();
        boolean added = false;
        for (ChannelScope channelScope : scopesAdded) {
            if (channelScope == scope) {
                added = true;
                break;
            }
        }
        if (!added) {
            // Two columns on large screens, matching the wideLayout flag passed to the adapter.
            final GridLayoutManager layoutManager = new GridLayoutManager(context, largeScreen ? 2 :  1);
            recyclerView.setLayoutManager(layoutManager);
            int verticalSpacing = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
            int horizontalSpacing = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
            // Large screens get spacing on both axes for two columns; otherwise only edge spacing
            // is applied.
            recyclerView.addItemDecoration(largeScreen ? new GridOffsetDecoration(verticalSpacing, horizontalSpacing, 2) : new EdgeSpacingDecoration(horizontalSpacing));
            if (null != bottomListener) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        Logger2.log("dx = " + dx + ", dy = " + dy);

                        // Reports the bottom state on every scroll event, not only when it
                        // changes.
                        boolean isBottom = ViewUtils.isScrolledToVerticalEnd(recyclerView);
                        Logger2.log("isInBottom = " + isBottom + "\n" + layoutManager.findFirstCompletelyVisibleItemPosition() + " " + layoutManager.findFirstVisibleItemPosition() + "\n" + layoutManager.findLastCompletelyVisibleItemPosition() + " " + layoutManager.findLastVisibleItemPosition() );
                        bottomListener.onBottomChanged(isBottom);

                        // 处理延迟的定位请求
                        if (recyclerView.getTag(-61526) instanceof Integer) {
                            int position = (int) recyclerView.getTag(-61526);
                            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                            int childIndex = position - firstItemPosition;
                            // Acts only once the stored target has a child on screen; the -1
                            // written below still passes the Integer check but gives a negative
                            // index, so it is ignored.
                            if (childIndex >= 0 && childIndex < recyclerView.getChildCount()) {
                                // The tag is kept until the target is on screen, then cleared
                                // before acting, so a stored request is handled only once, even
                                // when the correction scroll fires this callback again.
                                recyclerView.setTag(-61526, -1);
                                int top = recyclerView.getChildAt(childIndex).getTop();
                                recyclerView.smoothScrollBy(0, top);
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        Logger2.log("newState = " + newState);
                    }
                });
            }
            scopesAdded.add(scope);
        }
        // Remembered for updateChannels, which rebuilds pages in this scope.
        this.scope = scope;
        this.maxVisible = maxVisible;
        ChannelPage page = new ChannelPage(channels, scope, selectedId, defaultId);
        // The fling hook is installed only when main scope hides some channels. A fling whose
        // velocityY exceeds the space_30 pixel size reports an over-scroll, and returning false
        // lets the normal fling proceed.
        if (null != overScrollListener && countVisible(channels, ChannelScope.MAIN_PAY_CHANNEL) < countVisible(channels, ChannelScope.ALL_PAY_CHANNEL)) {
            int space = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_30);
            recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    if (velocityY > space)
                        overScrollListener.onOverScroll();
                    return false;
                }
            });
        }
        // A new adapter is created on each bind and replaces the stored one.
        adapter = new PayChannelAdapter(context, biChannel, recyclerView, page.channels, page.selectedId, largeScreen, listener);
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    public OrderInit.PayChannel getSelectedChannel() {
        if (null != adapter)
            return adapter.getSelectedChannel();
        return null;
    }

    /**
     * Rebuilds the page for the last bound scope with no selection id or default, so the adapter
     * carries its previous selection over by channel type; it does nothing before the first bind.
     */
    public void updateChannels(List<OrderInit.PayChannel> channels) {
        if (null != adapter && null != scope && null != channels) {
            ChannelPage page = new ChannelPage(channels, scope, null, null);
            adapter.setChannels(page.channels);
        }
    }
}
