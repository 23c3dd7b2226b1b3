/*
 * Wraps a caller-owned list in a BaseAdapter that inflates one layout per row, reusing recycled
 * rows, and hands each row to an ItemRenderer. AdapterHolder builds that adapter and attaches it
 * to the list view in its constructor.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Binds a list of items to a list view: each row inflated from one layout and filled by an
 * ItemRenderer. The list is the caller's own, so a caller that changes it only notifies the
 * adapter.
 */
public class AdapterBinder {

    public static class ItemBinder<T> extends BaseAdapter {

        /** Fills one row; renderers implement it under one of these names. */
        public interface ItemRenderer<T> {
            /**
             * The three defaults call down a chain, from render to renderItem to bindItem, so a
             * renderer may override any one of them. The adapter always calls render, and a
             * renderer that overrides none leaves its rows unfilled.
             */
            default void render(View item, T data, int position) {
                renderItem(item, data, position);
            }

            default void renderItem(View item, T data, int position) {
                bindItem(item, data, position);
            }

            default void bindItem(View item, T data, int position) {
            }
        }

        private final Context context;
        private final List<T> items;
        private final int layoutId;
        private final ItemRenderer<T> renderer;

        public ItemBinder(Context context, List<T> items, int layoutId, ItemRenderer<T> renderer) {
            this.context = context;
            this.items = items;
            this.layoutId = layoutId;
            this.renderer = renderer;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view never asks getItem for a row of it.
            return items == null ? 0 : items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
            renderer.render(item, getItem(position), position);
            return item;
        }

        public void removeItem(T item) {
            // Removes only the first equal item and notifies the list view only when something was
            // removed; a null list or an absent item changes nothing.
            if (items != null && items.remove(item)) {
                notifyDataSetChanged();
            }
        }
    }

    /** Makes the adapter and sets it on the list view. */
    public static class AdapterHolder<T> {
        private final ItemBinder<T> adapter;

        public AdapterHolder(Context context, AdapterView<ListAdapter> listView, List<T> items, int layoutId, ItemBinder.ItemRenderer<T> renderer) {
            adapter = new ItemBinder<T>(context, items, layoutId, renderer);
            listView.setAdapter(adapter);
        }

        /**
         * getAdapter and build return the same adapter, which is already set on the list view.
         */
        public ItemBinder<T> getAdapter() {
            return adapter;
        }

        public ItemBinder<T> build() {
            return adapter;
        }
    }
}
