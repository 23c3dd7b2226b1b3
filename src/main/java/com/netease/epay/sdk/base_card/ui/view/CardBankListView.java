/*
 * A bank list built on ListView that adds two header rows, keeps two search fields in step,
 * filters the banks and keeps a letter sidebar and a floating section-letter overlay matched to
 * the scroll position. The call order matters. setAdapter and setOnCardBankListViewChangedListener
 * come first. setOverlayView then builds the headers and wires the outer views.
 * updateRecommendBanks must run before updateListData does more than update the adapter. The
 * isFilter flag, set by updateListData, decides whether the overlay may show. recommendBanks keeps
 * the last recommendation list between calls.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.CardBankAdapter;
import com.netease.epay.sdk.base_card.ui.CardBankListAdapter;

import java.util.ArrayList;

/**
 * setOverlayView adds the header row first (list position 0) and the search/recommend bar second
 * (position 1); onScroll picks its branch from those positions.
 */
public class CardBankListView extends ListView{

    private View mHeaderView;
    private View mTopBarView;

    /**
     * The outside field comes from the view given to setOverlayView and the inside one from the
     * top bar; SearchTextWatcher keeps their text equal.
     */
    private EditText searchTextOutside;
    private EditText searchTextInside;

    private TextView tvInputCardHint;
    private View overLayView;
    private TextView overLayLetterView;

    private View recommendView;

    private CardBankAdapter mAdapter;

    /**
     * Set by updateListData; while it is true the letter overlay stays invisible whatever
     * visibility is asked for.
     */
    private boolean isFilter;

    private OnCardBankListViewChangedListener mOnCardBankListViewChangedListener;

    /**
     * Shared by both search fields: a white background when focused and a gray one when not; the
     * inside field is given the gray state when it is created.
     */
    private View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {
        if(hasFocus){
            view.setBackground(view.getResources().getDrawable(R.drawable.epaysdk_bg_edittext_white_shape));
        }else{
            view.setBackground(view.getResources().getDrawable(R.drawable.epaysdk_bg_container_gray));
        }
    };

    private SidebarView sidebarView_main;
    private View noDataView;
    /**
     * The last non-null list passed to updateRecommendBanks, kept so that a later call with null
     * draws the same banks again.
     */
    private ArrayList<SupportAllBank> recommendBanks;

    public CardBankListView(Context context) {
        super(context);
    }

    public CardBankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardBankListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void addListViewHeader(){
        initHeaderView();
        initTopBarView();
    }

    /**
     * Both fields exist only after setOverlayView has run. The touch listener calls this on every
     * touch of the list.
     */
    public void clearSearchFocus(){
        if(searchTextInside.hasFocus()){
            searchTextInside.clearFocus();
        }
        if(searchTextOutside.hasFocus()){
            searchTextOutside.clearFocus();
        }
    }

    /**
     * Empty text shows the adapter's data, with isFilter taken from the listener's filter() (false
     * without a listener). Text made only of characters from the pattern's CJK ideograph range
     * keeps the banks whose name contains it, skips those indexed "#" and shows the rest as a
     * filtered list. Other text, such as card digits or Latin letters, leaves the list as it is.
     * The sidebar is reset in every case.
     */
    private void filterData(String text){

        ArrayList<SupportAllBank> mFilterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(text)) {
            mFilterDateList = mAdapter.getData();
            boolean isVip = mOnCardBankListViewChangedListener != null &&  mOnCardBankListViewChangedListener.filter();
            updateListData(mFilterDateList, isVip);
        } else {
            if(text.matches("[\u4E00-\u9FA5]+")) {
                for(SupportAllBank supportAllBank : mAdapter.getData()){
                    if (supportAllBank.bankName.contains(text) && !supportAllBank.index.equals("#")) {
                        mFilterDateList.add(supportAllBank);
                    }
                }
                updateListData(mFilterDateList, true);
            }
        }

        sidebarView_main.reset();
    }

    private void initHeaderView() {
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_frag_listview_header, this, false);
        addHeaderView(mHeaderView);
    }

    /**
     * The scan row gets its visibility and click handler only if a listener is already set, so the
     * listener must be set before setOverlayView.
     */
    private void initTopBarView(){
        mTopBarView = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_frag_listview_inside_fixed_bar, this, false);
        View ll_camera_scan = mTopBarView.findViewById(R.id.ll_camera_scan);

        if(mOnCardBankListViewChangedListener != null){
            mOnCardBankListViewChangedListener.setScanViewVisible(ll_camera_scan);
            ll_camera_scan.setOnClickListener(view -> {
                // A tap only sends a local broadcast with this action; this view does no scanning
                // itself.
                Intent intent = new Intent("com.netease.epaysdk.scan.bankcard");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            });
        }

        searchTextInside = mTopBarView.findViewById(R.id.input_card);
        searchTextInside.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_container_gray));
        addHeaderView(mTopBarView);
    }

    /**
     * Any section position above zero is moved down by one before scrolling. For example, a
     * section found at 5 selects row 6, while 0 scrolls to the very top.
     */
    private void scrollToLetter(String letter){

        int position = mAdapter.getPositionForSection(letter);

        if(position > 0){
            position++;
        }

        setSelectionFromTop(position,0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Taking a CardBankAdapter lets filtering, section lookup and onScroll call its methods; this
     * must be set before any search text arrives.
     */
    public void setAdapter(CardBankAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
    }

    /**
     * Setting the inside field mirrors the text into the outside field and filters once. The
     * second call then finds both fields equal, so it filters no more.
     */
    public void setBankCardNumber(String bankCardNumber){
        searchTextInside.setText(bankCardNumber);
        searchTextOutside.setText(bankCardNumber);
    }

    public void setOnCardBankListViewChangedListener(OnCardBankListViewChangedListener listener){
        this.mOnCardBankListViewChangedListener = listener;
    }

    /**
     * filter() supplies isFilter for the empty-search list; the other callbacks handle taps on the
     * recommendation rows and the scan row's visibility.
     */
    public interface OnCardBankListViewChangedListener{
        boolean filter();
        void jumpToRecommendBankList(String data);
        void jumpToAddBankPage(SupportAddBank supportAddBank);
        void setScanViewVisible(View ll_camera_scan);
    }

    /**
     * Each call inflates and adds both header rows again and attaches new watchers and listeners.
     */
    public void setOverlayView(View view ) {
        addListViewHeader();
        noDataView = view.findViewById(R.id.tv_no_bank);
        tvInputCardHint = view.findViewById(R.id.tv_input_card_hint_outside);

        searchTextOutside = view.findViewById(R.id.et_searchText_outside);
        // Each field's watcher writes into the other field; SearchTextWatcher explains how this
        // stops after one round.
        searchTextOutside.addTextChangedListener(new SearchTextWatcher(searchTextInside));
        searchTextOutside.setOnFocusChangeListener(focusChangeListener);


        searchTextInside.addTextChangedListener(new SearchTextWatcher(searchTextOutside));
        searchTextInside.setOnFocusChangeListener(focusChangeListener);

        View dividerSearchView = view.findViewById(R.id.v_divier_footer_search);

        overLayView = view.findViewById(R.id.rl_overlayView);
        overLayLetterView = view.findViewById(R.id.tv_overlayView);

        // The outside copy of the fixed bar; onScroll hides it while the list's own header row is
        // on screen and shows it once that row scrolls off.
        View headerView = view.findViewById(R.id.fl_outside_fixed);
        sidebarView_main = view.findViewById(R.id.sidebarView_main);
        TextView tvTips = view.findViewById(R.id.textView_dialog);
        sidebarView_main.setTextView(tvTips);

        sidebarView_main.setOnLetterClickedListener(new SidebarView.OnLetterClickedListener() {
            @Override
            public void onLetterClicked(String letter) {
                scrollToLetter(letter);
            }
        });

        // Any touch drops search focus. For each historical sample, an upward move of more than 10
        // px (current Y minus old Y below -10) hides an open keyboard 100 ms later. Returning
        // false leaves the touch to the list, so scrolling still works.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                clearSearchFocus();
                int historySize = ev.getHistorySize();
                int i = ev.getActionIndex();
                for (int j = 0; j < historySize; j++) {
                    float historicalY = ev.getHistoricalY(i, j);
                    if (ev.getY(i) - historicalY < -10f) {
                        if (LogicUtil.isSoftInputActive(getContext())) {
                            view.postDelayed(() -> {
                                if (view.getContext() instanceof Activity) {
                                    LogicUtil.hideSoftInput((Activity) view.getContext());
                                }
                            }, 100);
                        }
                    }
                }
                return false;
            }
        });

        // Shrinks the inner search bar margins and keeps the floating section letter in sync while scrolling
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header row is at the top, so the inner bar's side margin is 16dp times the
                // header's visible bottom divided by its height. With 16dp = 48 px and a 200 px
                // header whose bottom is at 100, the margin is 24 px; it reaches 0 as the header
                // leaves.
                if (firstVisibleItem == 0 && visibleItemCount > 1){
                    headerView.setVisibility(View.GONE);

                    View rl_inside_fixed = mTopBarView.findViewById(R.id.rl_inside_fixed);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_inside_fixed.getLayoutParams();

                    int leftOrRightMargin= UiUtil.dp2px(getContext(),16) * view.getChildAt(0).getBottom() / mHeaderView.getHeight();
                    // Set only on a change: setting the same margins again asks for another
                    // layout, which calls onScroll again, without end.
                    if (layoutParams.leftMargin != leftOrRightMargin || layoutParams.rightMargin != leftOrRightMargin) {
                        layoutParams.rightMargin = leftOrRightMargin;
                        layoutParams.leftMargin = leftOrRightMargin;
                        rl_inside_fixed.setLayoutParams(layoutParams);
                    }

                } else if (firstVisibleItem == 1 && visibleItemCount > 1) {
                    headerView.setVisibility(View.VISIBLE);

                    View firstView = view.getChildAt(0);
                    View secondView = view.getChildAt(1);

                    String firstViewSection = getViewSection(firstView);
                    String secondViewSection = getViewSection(secondView);

                    int secondViewTop = secondView.getTop();

                    if (firstViewSection.equals(secondViewSection)) return;

                    updateLetter(secondViewSection,overLayLetterView);

                    if (secondViewTop <= dividerSearchView.getBottom()) {
                        updateLetterOverLayView(View.VISIBLE);
                        sidebarView_main.setSelected(secondViewSection);
                    }else {
                        updateLetterOverLayView(View.INVISIBLE);
                    }

                } else if (firstVisibleItem > 1 && visibleItemCount > 1) {
                    headerView.setVisibility(View.VISIBLE);

                    int count = visibleItemCount - 1;

                    for (int i = 0; i < count; i++) {
                        View firstView = view.getChildAt(i);
                        View secondView = view.getChildAt(i + 1);

                        String firstViewSection = getViewSection(firstView);
                        String secondViewSection = getViewSection(secondView);

                        if (TextUtils.isEmpty(firstViewSection)) continue;
                        if (firstViewSection.equals(secondViewSection)){ continue;}

                        updateLetterOverLayView(View.VISIBLE);

                        int secondViewTop = secondView.getTop();
                        int firstViewBottom = headerView.getHeight();

                        if (secondViewTop <= firstViewBottom - overLayView.getHeight()) {
                            overLayView.setTranslationY(0);
                            updateLetter(secondViewSection,overLayLetterView);
                            sidebarView_main.setSelected(secondViewSection);
                        } else if (secondViewTop < firstViewBottom) {
                            updateLetter(firstViewSection,overLayLetterView);
                            overLayView.setTranslationY(secondViewTop - firstViewBottom);
                        } else {
                            overLayView.setTranslationY(0);
                            updateLetter(firstViewSection,overLayLetterView);
                            sidebarView_main.setSelected(firstViewSection);
                        }

                        break;
                    }
                }
            }
        });
    }


    /**
     * Returns the first-letter text of a bank row's ViewHolder, or "" for null and for rows with
     * other tags, such as the header rows.
     */
    private String getViewSection(View v){
        if(v == null) return "";

        Object tag = v.getTag();

        String result = "";
        if (tag instanceof CardBankAdapter.ViewHolder) {
            result = ((CardBankAdapter.ViewHolder) v.getTag()).tvfirstletter.getText().toString();
        }

        return result;
    }

    /**
     * Also makes the sidebar visible, even if a filtered list had hidden it.
     */
    public void updateArrLetters(String[] strLetters) {
        sidebarView_main.updateArrLetters(strLetters);
        sidebarView_main.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before setOverlayView or without an identified identity; otherwise the hint is
     * formatted with the masked true name.
     */
    public void updateInputCardHint(){

        if(tvInputCardHint == null){
            return;
        }

        IdentityInfo identityInfo = BaseData.identityInfo;
        if(identityInfo != null && identityInfo.identified){
            tvInputCardHint.setText(String.format("\u8f93\u5165\u94f6\u884c\u540d\u79f0\u6216%s\u7684\u94f6\u884c\u5361\u53f7", identityInfo.trueNameMask));
        }
    }


    /**
     * The adapter is always updated. The rest is skipped until noDataView, recommendView and the
     * sidebar all exist, and recommendView is set only by updateRecommendBanks. The no-data view
     * shows only for a non-null empty list; null hides it. A non-filtered list redraws the stored
     * recommendations.
     */
    public void updateListData(ArrayList<SupportAllBank> mFilterDateList,boolean isFilter){

        this.isFilter = isFilter;

        mAdapter.updateData(mFilterDateList, isFilter);

        if(noDataView == null || recommendView == null || sidebarView_main == null) {
            return;
        }

        if (mFilterDateList != null && mFilterDateList.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        }else {
            noDataView.setVisibility(View.GONE);
        }

        sidebarView_main.setVisibility(isFilter ? View.GONE : View.VISIBLE);
        updateLetterOverLayView(View.VISIBLE);

        if(isFilter){
            recommendView.setVisibility(View.GONE);
        }else {
            updateRecommendBanks(null);
        }

    }


    /**
     * Null keeps the previous list, and the top bar must exist. Two or more banks show up to three
     * icons and a count, and a tap sends the list to the listener. A single bank becomes one item
     * row whose tap passes it to jumpToAddBankPage. An empty or absent list hides the row.
     */
    public void updateRecommendBanks(ArrayList<SupportAllBank> mRecommendDataList) {

        if(mRecommendDataList != null){
            recommendBanks = mRecommendDataList;
        }

        recommendView = mTopBarView.findViewById(R.id.rl_cards_recommend);

        if(recommendBanks != null && !recommendBanks.isEmpty()){
            recommendView.setVisibility(View.VISIBLE);

            if(recommendBanks.size() > 1){
                updateBankIcons(recommendView,recommendBanks);

                TextView tvCardsNum = mTopBarView.findViewById(R.id.tv_cards_num);
                tvCardsNum.setText(recommendBanks.size()+"\u5bb6");

                // The list is serialized to JSON at tap time, so it reflects whatever
                // recommendBanks holds then.
                recommendView.setOnClickListener(view -> {
                    if(mOnCardBankListViewChangedListener != null){
                        String data = SdkGson.getGson().toJson(recommendBanks);
                        mOnCardBankListViewChangedListener.jumpToRecommendBankList(data);
                    }
                });
            }else {

                mTopBarView.findViewById(R.id.rl_cards_icons).setVisibility(View.GONE);
                mTopBarView.findViewById(R.id.tv_cards_num).setVisibility(View.GONE);
                mTopBarView.findViewById(R.id.iv_cards_next).setVisibility(View.GONE);
                mTopBarView.findViewById(R.id.v_divier_header).setVisibility(View.VISIBLE);
                mTopBarView.findViewById(R.id.ll_cards_item).setVisibility(View.VISIBLE);
                mTopBarView.findViewById(R.id.ll_cards_item).setOnClickListener(view -> {
                    if(mOnCardBankListViewChangedListener != null){
                        mOnCardBankListViewChangedListener.jumpToAddBankPage(recommendBanks.get(0));
                    }
                });

                // The holder is filled from top-bar views so
                // CardBankListAdapter.updateCardBankItem can draw the single bank like a list row.
                CardBankListAdapter.ViewHolder viewHolder = new CardBankListAdapter.ViewHolder();

                viewHolder.bankIcon = mTopBarView.findViewById(R.id.iv_item_cards_icon);
                viewHolder.txtBankName = mTopBarView.findViewById(R.id.tv_item_cards_card_name);
                viewHolder.txtBankDiscount = mTopBarView.findViewById(R.id.tv_item_cards_card_discount);
                viewHolder.txtTip = mTopBarView.findViewById(R.id.tv_item_cards_card_tip);
                viewHolder.ivNext = mTopBarView.findViewById(R.id.iv_item_cards_next);

                CardBankListAdapter.updateCardBankItem(mTopBarView,viewHolder,recommendBanks.get(0));
            }

        }else {
            recommendView.setVisibility(View.GONE);
        }
    }

    /**
     * While isFilter is true the overlay is forced invisible, so callers may always pass VISIBLE.
     */
    private  void updateLetterOverLayView(int visibility){

          if(isFilter){
              overLayView.setVisibility(View.INVISIBLE);
          }else {
              overLayView.setVisibility(visibility);
          }
    }

    private static void updateLetter(String secondViewSection,TextView letterView) {
        letterView.setText(secondViewSection);
    }


    /**
     * Fills at most three icon slots in order; with five banks only the first three get icons, and
     * the count text covers the rest.
     */
    private static void updateBankIcons(View view, ArrayList<SupportAllBank> supportAllBankList){
        int len = Math.min(supportAllBankList.size(), 3);
        for (int i = 0; i < len; i++) {
            NetLoadImageView bankIcon = null;
            switch (i) {
                case 0:
                    bankIcon = view.findViewById(R.id.iv_item_cards_icon1);
                    break;
                case 1:
                    bankIcon = view.findViewById(R.id.iv_item_cards_icon2);
                    break;
                default:
                    bankIcon = view.findViewById(R.id.iv_item_cards_icon3);
                    break;
            }
            bankIcon.setVisibility(View.VISIBLE);
            bankIcon.setImageUrl(supportAllBankList.get(i).getIconUrl());
        }
    }


    /**
     * Attached to one field; searchText is the other field, kept in step with it.
     */
    public class SearchTextWatcher implements TextWatcher{

        private EditText searchText;

        public SearchTextWatcher(EditText searchText){
            this.searchText = searchText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Both sides are trimmed, so text differing only in outer spaces counts as equal. The
            // equality check ends the mirror loop. For example, typing "6" outside sets the inside
            // field to "6"; the inside watcher then sees "6" in both fields and returns, so
            // filtering runs once.
            String text = s.toString().trim();
            String searchTextStr = searchText.getText().toString().trim();

            if(searchText == null || text.equals(searchTextStr) )return;

            searchText.setText(text);

            filterData(text);

            // Runs only when the target is the inside field, meaning the user typed in the outside
            // one. On the first character it picks a number or text keyboard depending on whether
            // that character is a digit, then moves focus to the inside field with the cursor at
            // the end.
            if(searchText == searchTextInside && text.length() == 1){

                if(Character.isDigit(searchTextInside.getText().charAt(0))){
                    searchTextInside.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                }else{
                    searchTextInside.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }

                searchTextInside.requestFocus();
                searchTextInside.setSelection(text.length());
            }

        }

        /**
         * Runs for whichever field changed; the hint shows only while that field is empty.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.toString().length() == 0){
                tvInputCardHint.setVisibility(VISIBLE);
            }else {
                tvInputCardHint.setVisibility(GONE);
            }
        }

    }
}
