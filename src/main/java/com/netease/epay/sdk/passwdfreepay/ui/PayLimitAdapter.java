/*
 * Backs a list of limits. Each row shows limitTips and a check mark that is visible only when the
 * row's id equals selectedId. The selection is fixed when the adapter is built, so marking another
 * limit needs a new adapter.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The password-free limits to pick from; the current one is marked.
 */
public class PayLimitAdapter extends BaseAdapter {
    private final Context context;
    private final List<PayLimitInfo> list;
    private final String selectedId;

    public PayLimitAdapter(Context context, List<PayLimitInfo> list, String selectedId) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.list = list == null ? new ArrayList<PayLimitInfo>() : list;
        this.selectedId = selectedId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PayLimitInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the text and the mark are always reset below, so
        // no old state stays.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.epaysdk_passwdfreepay_limit_item, parent, false);
        PayLimitInfo info = getItem(position);
        ((TextView) view.findViewById(R.id.tv_limit_tips)).setText(info.limitTips);
        // TextUtils.equals is null-safe, so a null selectedId marks only rows whose id is also
        // null; INVISIBLE keeps the mark's space so the row text does not shift.
        view.findViewById(R.id.iv_limit_checked).setVisibility(TextUtils.equals(info.id, selectedId) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
