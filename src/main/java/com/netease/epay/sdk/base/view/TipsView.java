/*
 * Tappable icon that shows a TitleMessageFragment built from the title and text stored by
 * setContent. The fragment is shown through LogicUtil in the hosting FragmentActivity; with any
 * other context, a tap does nothing.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * A "?" icon beside a form field: tapping it explains the field in a titled message.
 */
public class TipsView extends ImageView implements View.OnClickListener {
    private String title;
    private String content;

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setContent(String title, String content) {
        this.title = title;
        // Read only when tapped, so the text can change at any time; if never set, both values are
        // null.
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        // The fragment needs a FragmentActivity host; other contexts are ignored silently.
        if (getContext() instanceof FragmentActivity) {
            LogicUtil.showFragmentInActivity(new TitleMessageFragment.Builder().setTitle(title).setMsg(content).build(),
                    (FragmentActivity) getContext());
        }
    }
}
