/*
 * Extends ZoneListView with an edit mode held in one flag: the footer row and its divider show
 * only while editing, and switching into edit mode removes the list's last item. Pages add and
 * remove rows while the window is open through appendItem and removeItem, each of which redraws
 * through the inherited refresh. onContentCreated binds the footer once the content view exists
 * and sizes it for the current state; items and contentView are inherited from ZoneListView.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The saved-accounts drop-down: a ZoneListView whose rows can be added and removed while it is
 * open, with a footer row (leave edit mode) and a lower last row (add / manage).
 */
public abstract class PopupListWindow<T> extends ZoneListView<T> {
    /**
     * A non-null config marks the list's last item as the special row that entering edit mode
     * drops.
     */
    public static class LastItemConfig {
        public final int heightRes;

        public LastItemConfig(int heightRes) {
            this.heightRes = heightRes;
        }
    }

    /**
     * Ids of the footer and divider views inside the content, and dimension resources for their
     * heights; a height resource of 0 keeps the layout's own height.
     */
    public static class FooterConfig {
        public final int footerId;
        public final int heightRes;
        public final int dividerId;
        public final int dividerHeightRes;

        public FooterConfig(int footerId, int heightRes, int dividerId, int dividerHeightRes) {
            this.footerId = footerId;
            this.heightRes = heightRes;
            this.dividerId = dividerId;
            this.dividerHeightRes = dividerHeightRes;
        }
    }

    private final LastItemConfig lastItemConfig;
    private final FooterConfig footerConfig;
    /**
     * Starts false, so the footer stays hidden until updateItems is called with editing true.
     */
    private boolean editing;

    public PopupListWindow(List<T> items, int listLayout, int listId, int itemLayout, int itemHeightRes, int dividerRes,
                           int maxRows, int width, LastItemConfig lastItemConfig, FooterConfig footerConfig,
                           View anchor, int yOffsetRes, int xOffsetRes, int shadowId) {
        super(items, listLayout, listId, itemLayout, itemHeightRes, dividerRes, maxRows, width, anchor, yOffsetRes, xOffsetRes, shadowId);
        this.lastItemConfig = lastItemConfig;
        this.footerConfig = footerConfig;
    }

    /** Binds the footer row (shown while editing). */
    public abstract void bindFooter(View footer);

    @Override
    protected void onContentCreated(Activity activity, View content) {
        // With no config or no footer view, bindFooter is skipped, but showFooter still runs (it
        // returns at once when there is no config).
        View footer = footerConfig != null ? content.findViewById(footerConfig.footerId) : null;
        if (footer != null) {
            bindFooter(footer);
        }
        showFooter(content);
    }

    /** Redraws the rows for the edit state (the footer shows only while editing). */
    public void updateItems(Activity activity, boolean editing) {
        // Entering edit mode drops the last row (add / manage); leaving it, the caller appends a
        // new one.
        if (editing && !this.editing && lastItemConfig != null && !items.isEmpty()) {
            // Example: items [A, B, Add] with updateItems(activity, true) become [A, B]. A second
            // call with true removes nothing, because this.editing is already true.
            items.remove(items.size() - 1);
        }
        this.editing = editing;
        // Before the content exists only the flag changes; onContentCreated applies it when the
        // content is built.
        if (contentView != null) {
            showFooter(contentView);
        }
        refresh(activity);
    }

    public void appendItem(Activity activity, T item, boolean editing) {
        items.add(item);
        // The item is added before updateItems runs, so if this call switches into edit mode with
        // a LastItemConfig set, the appended item is the last row and is dropped: [A, B] plus x
        // with editing true, from not editing, ends as [A, B].
        updateItems(activity, editing);
    }

    public T removeItem(Activity activity, int position) {
        // The position must lie in 0 to getCount() - 1, because List.remove throws for any other
        // index; this method does no range check of its own.
        T removed = items.remove(position);
        refresh(activity);
        return removed;
    }

    /** Null for a position the list does not hold (the page asks for row 0 of an emptied list). */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getCount() {
        return items.size();
    }

    private void showFooter(View content) {
        if (footerConfig == null) {
            return;
        }
        View footer = content.findViewById(footerConfig.footerId);
        View divider = content.findViewById(footerConfig.dividerId);
        if (footer != null) {
            footer.setVisibility(editing ? View.VISIBLE : View.GONE);
            sizeTo(footer, footerConfig.heightRes);
        }
        if (divider != null) {
            divider.setVisibility(editing ? View.VISIBLE : View.GONE);
            sizeTo(divider, footerConfig.dividerHeightRes);
        }
    }

    /**
     * Converts the dimension resource to pixels. A view without layout params, or a resource id of
     * 0, keeps its current height.
     */
    private static void sizeTo(View view, int heightRes) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && heightRes != 0) {
            params.height = view.getResources().getDimensionPixelSize(heightRes);
            view.setLayoutParams(params);
        }
    }
}
