/*
 * Feeds a list of SignAgreementInfo entries to an AdapterView, and each row shows only the entry's
 * agreementTitle. The list reference is held as given, and setDatas swaps it and refreshes the
 * view.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.ArrayList;

public class ServiceListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SignAgreementInfo> mServiceList;

    public ServiceListAdapter(Context context, ArrayList<SignAgreementInfo> list) {
        mContext = context;
        mServiceList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return mServiceList != null ? mServiceList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mServiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, without attaching it to the parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.epaysdk_item_service, null);
        TextView tvServiceName = view.findViewById(R.id.tv_service_item);
        tvServiceName.setText(mServiceList.get(position).agreementTitle);
        return view;
    }

    /**
     * The new list replaces the old reference; notifyDataSetChanged then makes the view query
     * getCount and getView again.
     */
    public void setDatas(ArrayList<SignAgreementInfo> list) {
        mServiceList = list;
        this.notifyDataSetChanged();
    }
}
