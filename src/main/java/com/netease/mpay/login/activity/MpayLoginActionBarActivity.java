/*
 * Places every view set as content inside a fixed action-bar layout, and gives activityDelegate
 * the first chance to create each inflated view.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.BaseActivity;
import com.netease.mpay.R;

public class MpayLoginActionBarActivity extends BaseActivity {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        // A non-null view from the delegate is used as is; null falls back to the platform's
        // default creation.
        View view = activityDelegate.createView(name, context, attrs);
        if(view != null) {
            return view;
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params){
        // The layout resource replaces the content first, and the caller's view is then added as
        // the first child of its content container with the caller's params.
        super.setContentView(R.layout.netease_mpay__actionbar_activity);

            ViewGroup viewGroup = findViewById(R.id.netease_mpay__activity_content);
            viewGroup.addView(view, 0, params);
    }
}
