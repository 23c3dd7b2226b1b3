/*
 * Runs a bank list that works with a separate overlay layout holding a search box, a floating
 * section-letter header and a letter sidebar. setAdapter has to come first, because the filter,
 * jump and scroll code all read the stored CardBankAdapter. setOverlayView then wires everything
 * up: it adds a spacer header, hooks typing to filterData, hooks sidebar taps to scrollToLetter,
 * hides the soft keyboard on upward swipes and moves the floating letter while scrolling.
 * filterData goes through updateListData, which sets isFilter, and that flag hides both the
 * floating letter and the sidebar while a search result is shown.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.CardBankAdapter;

import java.util.ArrayList;

public class CardTypeListView extends ListView {

    private TextView tvInputCardHint;
    private EditText searchTextOutside;
    private View overLayView;
    private TextView overLayLetterView;
    private SidebarView sidebarView_main;

    private CardBankAdapter adapter;

    /**
     * True only while a Chinese-character search result is shown; updateLetterOverLayView then
     * keeps the floating letter hidden whatever onScroll asks for.
     */
    private boolean isFilter;

    public CardTypeListView(Context context) {
        super(context);
    }

    /**
     * The 10dp spacer takes list position 0, so every adapter row sits one position lower in the
     * ListView. It has no ViewHolder tag, so getViewSection reads it as "". Each call to
     * setOverlayView adds another spacer.
     */
    private void addListViewHeader() {
        View itemFake = new View(getContext());
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtil.dp2px(getContext(), 10));
        itemFake.setLayoutParams(param);
        addHeaderView(itemFake);
    }

    private void filterData(String filterStr) {
        ArrayList<SupportAllBank> mList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            updateListData(adapter.getData(), false);
        } else if (filterStr.matches("[\u4e00-\u9fa5]+")) {
            for (SupportAllBank bean : adapter.getData()) {
                if (bean.bankName.contains(filterStr) && !bean.index.equals("#")) {
                    mList.add(bean);
                }
            }
            updateListData(mList, true);
        }
        sidebarView_main.reset();
    }

    /**
     * The adapter position ignores the spacer header, so a positive result is shifted by one. For
     * example, a section at adapter position 5 becomes list position 6. A result of 0 stays 0, so
     * the spacer stays visible at the top.
     */
    private void scrollToLetter(String moveToLetter) {
        int position = adapter.getPositionForSection(moveToLetter);
        if (position > 0) {
            position++;
        }
        setSelectionFromTop(position, 0);
    }

    private static void updateLetter(String letter, TextView overLayLetterView) {
        overLayLetterView.setText(letter);
    }

    /**
     * Runs on every list touch and needs setOverlayView to have run, since searchTextOutside is
     * set there. Losing focus lets focusChangeListener switch the box back to its gray background.
     */
    public void clearSearchFocus() {
        if (searchTextOutside.hasFocus()) {
            searchTextOutside.clearFocus();
        }
    }

    /**
     * Keeps the typed reference because the filter and jump code call getData, updateData and
     * getPositionForSection, which the plain ListView adapter does not offer.
     */
    public void setAdapter(CardBankAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setOverlayView(View overLayView) {

        addListViewHeader();

        tvInputCardHint = overLayView.findViewById(R.id.tv_input_card_hint_outside);
        searchTextOutside = overLayView.findViewById(R.id.et_searchText_outside);
        searchTextOutside.setOnFocusChangeListener(focusChangeListener);
        searchTextOutside.addTextChangedListener(new SearchTextWatcher());
        overLayView.findViewById(R.id.v_divier_footer_search);
        // The field holds the rl_overlayView child, not the view passed in, so the scroll code
        // moves and hides only that floating letter block.
        this.overLayView = overLayView.findViewById(R.id.rl_overlayView);
        overLayLetterView = overLayView.findViewById(R.id.tv_overlayView);
        sidebarView_main = overLayView.findViewById(R.id.sidebarView_main);
        TextView textView_dialog = overLayView.findViewById(R.id.textView_dialog);
        sidebarView_main.setTextView(textView_dialog);

        sidebarView_main.setOnLetterClickedListener(new SidebarView.OnLetterClickedListener() {
            @Override
            public void onLetterClicked(String moveToLetter) {
                scrollToLetter(moveToLetter);
            }
        });

        // Compares the pointer's current y with each of its historical samples in the event. A
        // drop of more than 10px means the finger moved up, and if the keyboard is showing, hiding
        // it is scheduled.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                clearSearchFocus();
                final int count = event.getHistorySize();
                final int id = event.getActionIndex();
                // 遍历所有轨迹点，判断滑动方向
                for (int i = 0; i < count; i++) {
                    // 获取历史y轴轨迹点
                    float historyY = event.getHistoricalY(id, i);
                    // 获取当前y轴轨迹点
                    float y = event.getY(id);
                    // 判断滑动方向
                    if (y - historyY < -10 && LogicUtil.isSoftInputActive(getContext())) {
                        // The 100ms post runs after this touch has been handled. The keyboard is
                        // hidden only when the view's context is an Activity.
                        v.postDelayed(() -> {
                            if (v.getContext() instanceof Activity) {
                                LogicUtil.hideSoftInput((Activity) v.getContext());
                            }
                        }, 100);

                    }
                }
                // Returning false leaves the event to the ListView, so scrolling still works.
                return false;
            }
        });
        // 设置滑动监听
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //no need to do anything
            }

            // Does nothing with fewer than two visible rows. When firstVisibleItem is 0 the spacer
            // header is on screen, so the floating letter is hidden.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 当ListView滑动的时候，顶部有一个悬浮的字母叠加View，随着分类切换更新其内容和位置
                if (visibleItemCount > 1) {
                    // 第一种情况，在滑动第0个分类的时候，叠加View应该是隐藏的
                    if (firstVisibleItem == 0) {
                        updateLetterOverLayView(View.GONE);
                        return;
                    } else {// 否则叠加View应该是显示的
                        int overLayViewHeight = CardTypeListView.this.overLayView.getHeight();
                        // Walks adjacent visible rows to find the first place where the section
                        // letter changes. Rows with an empty section, or with the same letter as
                        // the next row, are skipped. If the last pair is reached without a change,
                        // that row's letter is shown with no offset.
                        for (int i = 0; i < visibleItemCount - 1; i++) {
                            // 首先获取，当前条目的分类情况，和下一条目的分类情况
                            View currentView = view.getChildAt(i);
                            View nextView = view.getChildAt(i + 1);
                            String firstLetter = getViewSection(currentView);
                            String nextLetter = getViewSection(nextView);

                            if (TextUtils.isEmpty(firstLetter) || firstLetter.equals(nextLetter)) {
                                if (i == visibleItemCount - 2) {// 最后一个条目仍属于同一分类时，直接显示该分类
                                    CardTypeListView.this.overLayView.setTranslationY(0);
                                    updateLetter(firstLetter, overLayLetterView);
                                    sidebarView_main.setSelected(firstLetter);
                                }
                                continue;
                            }
                            updateLetterOverLayView(View.VISIBLE);

                            // This is the top of the first row of the next section. For example,
                            // with an overlay 40px high and that top at 25, translationY becomes
                            // -15, so the new section appears to push the old letter up out of
                            // view.
                            int bottom = nextView.getTop();
                            if (bottom < 0) {
                                // 下一分类已越过顶部
                                CardTypeListView.this.overLayView.setTranslationY(0);
                                updateLetter(nextLetter, overLayLetterView);
                                sidebarView_main.setSelected(nextLetter);
                            } else if (bottom < overLayViewHeight) {
                                // 下一分类正在把叠加View顶上去
                                updateLetter(firstLetter, overLayLetterView);
                                CardTypeListView.this.overLayView.setTranslationY(bottom - overLayViewHeight);
                            } else {
                                CardTypeListView.this.overLayView.setTranslationY(0);
                                updateLetter(firstLetter, overLayLetterView);
                                sidebarView_main.setSelected(firstLetter);
                            }
                            break;
                        }
                        // Row 1 is the first real row after the spacer, and this check runs after
                        // the loop, so it wins. The floating letter is shown only once that row's
                        // top has moved above the list edge; otherwise it is hidden and the row's
                        // own letter shows instead.
                        if (firstVisibleItem == 1) {// 第一个可见条目为1时，根据其位置决定是否显示叠加View
                            View firstView = view.getChildAt(0);
                            String firstLetter = getViewSection(firstView);
                            int top = firstView.getTop();
                            updateLetter(firstLetter, overLayLetterView);
                            if (top < 0) {
                                updateLetterOverLayView(View.VISIBLE);
                                sidebarView_main.setSelected(firstLetter);
                            } else {
                                updateLetterOverLayView(View.GONE);
                            }
                        }
                    }
                }
            }// end onScroll
        });
    }

    /**
     * isFilter always wins over the visibility asked for, so search results never show a floating
     * letter.
     */
    private void updateLetterOverLayView(int visibility) {
        if (isFilter) {
            overLayView.setVisibility(View.GONE);
        } else {
            overLayView.setVisibility(visibility);
        }
    }

    // 根据输入框焦点切换背景
    private OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
        // Swaps the search box to the white edit shape while it is focused and to the gray
        // container when focus is lost.
        if (hasFocus) {
            Resources res = v.getResources();
            v.setBackground(res.getDrawable(R.drawable.epaysdk_bg_edittext_white_shape));
        } else {
            Resources res = v.getResources();
            v.setBackground(res.getDrawable(R.drawable.epaysdk_bg_container_gray));
        }
    };

    /**
     * The sidebar ignores a null or empty array and keeps its old letters, but it is made visible
     * regardless.
     */
    public void updateArrLetters(String[] arrLetters) {
        sidebarView_main.updateArrLetters(arrLetters);
        sidebarView_main.setVisibility(View.VISIBLE);
    }

    /**
     * isFilter is stored before the adapter update so that scroll callbacks fired by the new data
     * already see it. The null check lets this run before setOverlayView, in which case the
     * sidebar is not touched.
     */
    public void updateListData(ArrayList<SupportAllBank> datas, boolean isFilter) {
        this.isFilter = isFilter;
        adapter.updateData(datas, isFilter);
        if (sidebarView_main == null) {
            return;
        }
        sidebarView_main.setVisibility(isFilter ? View.GONE : View.VISIBLE);
    }

    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming makes whitespace-only input count as empty, which restores the full list.
            String filterStr = s.toString().trim();
            filterData(filterStr);
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // This checks the untrimmed length, so input of only spaces hides the hint and shows
            // the clean-up icon even though filterData treated it as empty.
            if (s.toString().length() == 0) {
                tvInputCardHint.setVisibility(View.VISIBLE);
                searchTextOutside.setCompoundDrawables(null, null, null, null);
            } else {
                tvInputCardHint.setVisibility(View.GONE);
                searchTextOutside.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
            }
        }
    }

    /**
     * Reads the section letter from the tvfirstletter view in a row's CardBankAdapter.ViewHolder
     * tag. A null view or any other tag, such as on the untagged spacer, gives "".
     */
    private String getViewSection(View view) {
        if (view == null) {
            return "";
        }
        Object tag = view.getTag();
        if (tag instanceof CardBankAdapter.ViewHolder) {
            return ((CardBankAdapter.ViewHolder) tag).tvfirstletter.getText().toString();
        }
        return "";
    }

    public CardTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardTypeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
