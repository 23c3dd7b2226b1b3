/*
 * Shows the entrances for login or binding on the more-channel screen. It uses one grid when there
 * are six or fewer entrances, and a swipeable pager of six-slot grids with page dots when there
 * are more. bindViews picks the layout from initData, and every grid goes through
 * bindEntranceList, which attaches an EntranceAdapter and click tracking. The adapter forwards
 * item clicks and item binding to the EntranceListener, so the host decides how each icon and
 * label is filled and what a selection does. The model's mode only switches between showing the
 * logo and showing the bind title.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.netease.mpay.R;
import com.netease.mpay.login.adapter.LoginChannelAdapter;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.view.widget.SpaceDecoration;
import com.netease.mpay.view.widget.ViewListPagerAdapter;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreChannelView extends BaseLoginPage<MoreChannelView.EntranceModel, MoreChannelView.EntranceListener> {
    public enum EntranceMode {
        LOGIN,
        BIND
    }

    /**
     * Page input. mode picks the header view, and entrances is the full ordered list that is split
     * into pages. bindViews treats a null list as empty.
     */
    public static class EntranceModel {
        EntranceMode mode;

        ArrayList<EntranceConfig> entrances;

        public EntranceModel(EntranceMode mode, ArrayList<EntranceConfig> entrances) {
            this.mode = mode;
            this.entrances = entrances;
        }
    }

    /**
     * Callbacks driven by the adapter. onChannelSelected receives the int that LoginChannelAdapter
     * passes on a click. onEntranceItemClick is called while an item is bound, so the host can
     * fill its icon and label.
     */
    public interface EntranceListener extends ScreenListener {
        void onChannelSelected(int type);

        void onEntranceItemClick(View iconView, final TextView text, final EntranceConfig entrance);
    }

    /**
     * Entries per pager page. A list of this size or smaller is shown without a pager, and a short
     * last page is padded up to this size with nulls.
     */
    private final int pageSize = 6;
    /**
     * Span threshold for the grid. A list longer than this gets a span count of 2, otherwise 1.
     */
    private final int columnCount = 3;

    /**
     * The root view is looked up in the activity by id, so the activity's layout must already
     * contain the more-channel view when this page is built.
     */
    public MoreChannelView(Activity activity, EntranceModel initData, EntranceListener viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_more_channel), initData, viewCallback);
    }

    /**
     * Binds one grid. A list of 4 entries gets span count 2 and a list of 3 gets span count 1.
     * Every padded pager page holds 6 slots, so it gets span 2.
     */
    private void bindEntranceList(View page, List<EntranceConfig> entrances) {
        RecyclerView entranceList = page.findViewById(R.id.netease_mpay__login_entrance_list);
        entranceList.setLayoutManager(new GridLayoutManager(activity, entrances.size() > columnCount ? 2 : 1));
        entranceList.setAdapter(new EntranceAdapter(entrances));
        // The tags are built in adapter order, with an empty string for each null padding slot, so
        // tag i always lines up with adapter position i.
        final ArrayList<String> groupTags = new ArrayList<>();
        for (EntranceConfig entrance : entrances) {
            groupTags.add(entrance != null ? MCountTracker.codeToString(entrance.type) : "");
        }
        MCountTracker.getInstance().trackRecyclerViewClick(entranceList, groupTags);
        Resources res = activity.getResources();
        entranceList.addItemDecoration(new SpaceDecoration(res.getDimensionPixelSize(R.dimen.netease_mpay__space_20),
                res.getDimensionPixelSize(R.dimen.netease_mpay__space_8)));
        entranceList.setHasFixedSize(true);
    }

    /**
     * Does nothing once the activity is destroyed or the dot row is missing. Otherwise child i
     * gets the selected drawable when i equals pos and the unselected one otherwise, so dot i must
     * correspond to pager page i.
     */
    private void updateDots(LinearLayout dotSection, int pos) {
        if (ViewUtils.isActivityDestroyed(activity) || dotSection == null) return;
        for (int i = 0; i < dotSection.getChildCount(); i++) {
            View dot = dotSection.getChildAt(i);
            if (dot == null) {
                continue;
            }

            ViewUtils.applyBackground(activity, dot, pos == i ?
                    R.drawable.netease_mpay__dot_icon_page_selected :
                    R.drawable.netease_mpay__dot_icon_page_un_selected, true);
        }
    }

    /**
     * Single-page case. Inflates the plain list layout into the container and binds the whole
     * entrance list to it, with no dots.
     */
    private void showSingleEntrancePage() {
        final ViewGroup parent = rootView.findViewById(R.id.netease_mpay__login_entrance_container);

        final View singleEntrancePage = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_list, null);
        parent.addView(singleEntrancePage);

        bindEntranceList(singleEntrancePage, initData.entrances);
    }

    /**
     * Splits the entrances into pages of pageSize. With 8 entries, page 0 is subList(0, 6) and
     * page 1 copies entries 6 and 7 and adds four nulls, so both grids have 6 slots. index grows
     * by pageSize each pass, so ceil(n / 6) pages are built.
     */
    private void showPagedEntrances() {
        final ViewGroup parent = rootView.findViewById(R.id.netease_mpay__login_entrance_container);

        final View pagedEntrancesPage = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_pager, null);
        parent.addView(pagedEntrancesPage);

        List<View> entrancePages = new ArrayList<>();
        int index = 0;
        while (index < initData.entrances.size()) {
            View page = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_entrance_list_in_page, null);

            List<EntranceConfig> pageData;
            // A full page uses subList directly. That view is backed by initData.entrances, so
            // that list must not be structurally changed while the pages are alive.
            if (initData.entrances.size() - index >= pageSize) {
                pageData = initData.entrances.subList(index, index + pageSize);
            } else {
                // The last page is copied into a new list, so the padding nulls go into the copy
                // and not into initData.entrances through a subList view.
                pageData = new ArrayList<>();
                pageData.addAll(initData.entrances.subList(index, initData.entrances.size()));
                for (int i = pageData.size(); i < pageSize; i++) {
                    pageData.add(null);
                }
            }
            bindEntranceList(page, pageData);

            entrancePages.add(page);

            index += pageSize;
        }

        final ViewPager pager = pagedEntrancesPage.findViewById(R.id.netease_mpay__login_entrance_pager);
        final LinearLayout dots = pagedEntrancesPage.findViewById(R.id.netease_mpay__login_entrance_dots);

        Resources res = activity.getResources();
        int dotSize = res.getDimensionPixelSize(R.dimen.netease_mpay__space_6);
        int dotSpace = res.getDimensionPixelSize(R.dimen.netease_mpay__space_9);
        // Creates one dot per page. Every dot after the first gets a left margin of dotSpace, so
        // space appears only between dots.
        for (int i = 0; i < entrancePages.size(); i++) {
            final View dot = new View(activity);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(i > 0 ? dotSpace : 0, 0, 0, 0);
            dot.setLayoutParams(params);
            dots.addView(dot);
        }

        // Highlights dot 0 before the adapter is set, matching the pager's starting page.
        updateDots(dots, 0);

        pager.setAdapter(new ViewListPagerAdapter<>(entrancePages));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the highlight to the page that has just been selected.
                updateDots(dots, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    void bindViews() {
        // A null list counts as zero. With no entrances nothing is inflated and the mode switch
        // below is skipped, so the logo and bind title keep the visibility set in the layout.
        final int entranceCount = initData.entrances != null ? initData.entrances.size() : 0;
        if (entranceCount < 1) {
            return;
        }

        // Exactly six entrances still take the single-page path. Seven or more take the pager.
        if (entranceCount <= pageSize) {
            showSingleEntrancePage();
        } else {
            showPagedEntrances();
        }

        // If mode is null, neither branch runs and both header views keep their layout visibility.
        if (EntranceMode.BIND == initData.mode) {
            rootView.findViewById(R.id.netease_mpay__login_logo).setVisibility(View.GONE);
            rootView.findViewById(R.id.netease_mpay__bind_title).setVisibility(View.VISIBLE);
        } else if (EntranceMode.LOGIN == initData.mode) {
            rootView.findViewById(R.id.netease_mpay__login_logo).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.netease_mpay__bind_title).setVisibility(View.GONE);
        }
    }

    /**
     * Routes LoginChannelAdapter callbacks to viewCallback. onItemClick forwards its int unchanged
     * to onChannelSelected, and bindItem hands the icon view, name view and config to
     * onEntranceItemClick.
     */
    private class EntranceAdapter
            extends LoginChannelAdapter {
        EntranceAdapter(List<EntranceConfig> channelConfigs) {
            super(MoreChannelView.this.activity, channelConfigs);
        }

        @Override
        public void onItemClick(int item) {
            viewCallback.onChannelSelected(item);
        }

        @Override
        public void bindItem(View channelIcon, TextView channelName, EntranceConfig entranceConfig) {
            viewCallback.onEntranceItemClick(channelIcon, channelName, entranceConfig);
        }
    }
}
