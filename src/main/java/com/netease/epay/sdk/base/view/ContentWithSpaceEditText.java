package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input for numbers shown in groups (card, phone, id numbers); getTextWithoutSpace() gives the
 * number without the group spaces.
 */
public class ContentWithSpaceEditText extends EditText {

    public ContentWithSpaceEditText(Context context) {
        super(context);
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextWithoutSpace() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }
}
