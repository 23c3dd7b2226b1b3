/*
 * Holds the rows for a list view and answers count, item and id from them, leaving row views to
 * subclasses.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items set with setDatas; subclasses bind the rows.
 */
public abstract class BaseSDKAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> datas = new ArrayList<>();

    public BaseSDKAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<T> datas) {
        // The given list is kept rather than copied, so the adapter shares it with the caller;
        // null becomes an empty list.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        // Positions out of range give null instead of throwing.
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the data changes.
        return position;
    }
}
