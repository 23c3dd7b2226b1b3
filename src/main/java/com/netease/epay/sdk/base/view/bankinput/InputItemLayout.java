/*
 * Horizontal form row: a title TextView with a minimum width, followed by a
 * ContentWithSpaceEditText that fills the rest. A text watcher forwards each change to the row's
 * listener together with the input itself. The same row can be made pick-only through setListener,
 * or read-only through setModifyMode, where a tap on the row reports onModifyClick. getContent
 * returns the typed text without spaces.
 */
package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;

/**
 * One row of an add-card form: a title and its input. A row with a click listener is picked, not
 * typed; a prefilled masked value is shown read-only until modify mode is turned on.
 */
public class InputItemLayout extends LinearLayout {

    public interface OnInputTextChangeListener {
        void onInputTextChange(ContentWithSpaceEditText editText, String content, int start, int count);

        /** The read-only prefilled value was tapped: the user wants to type another one. */
        void onModifyClick(ContentWithSpaceEditText editText);
    }

    private final TextView tvTitle;
    private final ContentWithSpaceEditText etContent;
    private OnInputTextChangeListener textChangeListener;

    public InputItemLayout(Context context) {
        this(context, null);
    }

    public InputItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tvTitle = new TextView(context);
        // 88 dp minimum width so inputs in a stack of rows line up; at density 2 this is 176 px.
        tvTitle.setMinWidth((int) (88 * context.getResources().getDisplayMetrics().density));
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        etContent = new ContentWithSpaceEditText(context);
        // Width 0 with weight 1 lets the input take all space the title leaves.
        addView(etContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    // Reported from onTextChanged, so start and count describe the changed span in
                    // the new text.
                    textChangeListener.onInputTextChange(etContent, s.toString(), start, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    void bind(InputItem item) {
        tvTitle.setText(item.title);
        etContent.setHint(item.hint);
        // Only rows with a listener become pick-only; typed rows keep their keyboard.
        if (item.listener != null) {
            setListener(item.listener);
        }
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public ContentWithSpaceEditText getEditText() {
        return etContent;
    }

    public String getContent() {
        return etContent.getTextWithoutSpace();
    }

    public void setContent(String content) {
        etContent.setText(content);
    }

    /** Makes the row picked by a click (no typing). */
    public void setListener(View.OnClickListener listener) {
        // Not focusable and no key listener, so no keyboard opens and no typing is accepted.
        etContent.setFocusable(false);
        etContent.setKeyListener(null);
        etContent.setOnClickListener(listener);
        // Set on both the input and the row so a tap anywhere on the row picks.
        setOnClickListener(listener);
    }

    public void setOnInputTextChangeListener(OnInputTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /** true: a prefilled masked value, read-only, that a tap on the row hands to onModifyClick; false: the value is typed. */
    public void setModifyMode(boolean modify) {
        // Disabling alone would still let the input take focus, so focus, click and long-click are
        // all switched with it.
        etContent.setEnabled(!modify);
        etContent.setFocusable(!modify);
        etContent.setFocusableInTouchMode(!modify);
        etContent.setClickable(!modify);
        etContent.setLongClickable(!modify);
        // Passing false sets the row's click listener to null, which also removes one set earlier
        // by setListener.
        setOnClickListener(modify ? v -> {
            if (textChangeListener != null) {
                textChangeListener.onModifyClick(etContent);
            }
        } : null);
    }

    public void setImeOptions(int imeOptions) {
        etContent.setImeOptions(imeOptions);
    }
}
