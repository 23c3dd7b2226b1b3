/*
 * Shows the items in a popup window dropped under the anchor, with an internal adapter whose rows
 * the subclass fills in bindItem. show inflates the list layout, sizes the list from dimension
 * resources, then opens the popup, and refresh re-sizes it after the subclass changes items. The
 * popup field is the only record of an open list; it is cleared in the dismiss listener before
 * onDismiss runs.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that drops down under an anchor view (zones, saved accounts): at most maxRows rows show,
 * the rest scroll. The owner binds each row and hears when the list closes.
 */
public abstract class ZoneListView<T> {
    public interface ZoneListCallback {
        void onShow();
    }

    /**
     * A copy of the caller's list made in the constructor, so later changes to the caller's list
     * never reach it. Subclasses change this copy and then call refresh.
     */
    protected final ArrayList<T> items;
    private final int listLayout;
    private final int listId;
    private final int itemLayout;
    private final int itemHeightRes;
    private final int dividerRes;
    private final int maxRows;
    private final int width;
    private final View anchor;
    private final int yOffsetRes;
    private final int xOffsetRes;
    private final int shadowId;
    private PopupWindow popup;
    protected View contentView;
    protected ListView listView;
    /**
     * Applied as outside-touch dismissal when show builds the popup; setCancelable also updates a
     * popup that is already open.
     */
    private boolean cancelable = true;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, so bindItem gets a row that still
            // holds what its last bind set.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            bindItem(view, items.get(position), position);
            return view;
        }
    };

    public ZoneListView(List<T> items, int listLayout, int listId, int itemLayout, int itemHeightRes, int dividerRes,
                        int maxRows, int width, View anchor, int yOffsetRes) {
        this(items, listLayout, listId, itemLayout, itemHeightRes, dividerRes, maxRows, width, anchor, yOffsetRes, 0, 0);
    }

    public ZoneListView(List<T> items, int listLayout, int listId, int itemLayout, int itemHeightRes, int dividerRes,
                        int maxRows, int width, View anchor, int yOffsetRes, int xOffsetRes, int shadowId) {
        this.items = new ArrayList<T>(items);
        this.listLayout = listLayout;
        this.listId = listId;
        this.itemLayout = itemLayout;
        this.itemHeightRes = itemHeightRes;
        this.dividerRes = dividerRes;
        this.maxRows = maxRows;
        this.width = width;
        this.anchor = anchor;
        this.yOffsetRes = yOffsetRes;
        this.xOffsetRes = xOffsetRes;
        this.shadowId = shadowId;
    }

    public abstract void bindItem(View view, T item, int position);

    /** The list closed (picked, cancelled or dismissed by the owner). */
    public void onDismiss() {
    }

    /** A view of the list layout the owner binds once when the list opens. */
    protected void onContentCreated(Activity activity, View content) {
    }

    public void show(Activity activity, ZoneListCallback callback) {
        // Does nothing when the list is already open, the activity is closing, or the anchor has
        // no window token, since a popup cannot be shown against a detached anchor.
        if (isShowing() || activity.isFinishing() || anchor.getWindowToken() == null) {
            return;
        }
        contentView = LayoutInflater.from(activity).inflate(listLayout, null);
        listView = (ListView) contentView.findViewById(listId);
        listView.setAdapter(adapter);
        listView.setDividerHeight(dimen(activity, dividerRes));
        // The subclass hook runs after the adapter is set and before resize, so it can bind views
        // of the list layout first.
        onContentCreated(activity, contentView);
        resize(activity);
        // Width falls back from the given width to the anchor's width and then to wrapping the
        // content. For example, width 0 with an anchor not yet laid out gives WRAP_CONTENT.
        int popupWidth = width > 0 ? width : anchor.getWidth();
        popup = new PopupWindow(contentView, popupWidth > 0 ? popupWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(cancelable);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cleared before the owner's onDismiss, so isShowing already reports false there
                // and show can reopen the list from it.
                popup = null;
                ZoneListView.this.onDismiss();
            }
        });
        popup.showAsDropDown(anchor, dimen(activity, xOffsetRes), dimen(activity, yOffsetRes));
        if (callback != null) {
            callback.onShow();
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (popup != null) {
            popup.setOutsideTouchable(cancelable);
            popup.setFocusable(cancelable);
            popup.update();
        }
    }

    protected void refresh(Activity activity) {
        adapter.notifyDataSetChanged();
        // listView is null until the first show, so before then only the adapter is notified and
        // no sizing happens.
        if (listView != null) {
            resize(activity);
        }
    }

    private void resize(Activity activity) {
        View shadow = shadowId != 0 ? contentView.findViewById(shadowId) : null;
        setListHeight(activity, shadow, listView, items.size(), itemHeightRes, dividerRes, maxRows);
    }

    /**
     * Sizes a list for count rows, at most maxRows (a fraction shows part of the next row as a
     * hint that the list scrolls); a shadow view around the list takes the same height.
     */
    public static void setListHeight(Activity activity, View shadow, View list, int count, int itemHeightRes, int dividerRes, double maxRows) {
        // Example: 10 items, maxRows 4.5, 48 px rows and 1 px dividers give 4.5 rows and ceil(4.5)
        // - 1 = 4 dividers, so 4.5 * 48 + 4 = 220 px. With no items, both terms are 0.
        double rows = Math.min(count, maxRows);
        int height = (int) Math.round(rows * dimen(activity, itemHeightRes) + Math.max(0, Math.ceil(rows) - 1) * dimen(activity, dividerRes));
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // A list that is not yet in a parent may have no layout params; its height is then left
        // unchanged.
        if (params != null) {
            params.height = height;
            list.setLayoutParams(params);
        }
        if (shadow != null && shadow.getLayoutParams() != null) {
            ViewGroup.LayoutParams shadowParams = shadow.getLayoutParams();
            // The shadow is set to wrap its content rather than given a fixed pixel height.
            shadowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            shadow.setLayoutParams(shadowParams);
        }
    }

    private static int dimen(Activity activity, int res) {
        // Resource id 0 or -1 gives 0 px, as does an id the resources lack, so unset offsets and
        // dividers add nothing.
        if (res == 0 || res == -1) {
            return 0;
        }
        try {
            return activity.getResources().getDimensionPixelSize(res);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }
}
