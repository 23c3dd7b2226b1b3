/*
 * Enables a button only while every registered text field is non-empty. Each field gets the one
 * shared TextWatcher, and every text change, added field or new button reruns update.
 */
package com.netease.epay.sdk.base.util;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a button enabled only while all its input fields are filled.
 */
public class EditBindButtonUtil {
    private Button button;
    private final List<TextView> editTexts = new ArrayList<>();
    private final SimpleTextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(android.text.Editable s) {
            update();
        }
    };

    public EditBindButtonUtil(Button button) {
        this.button = button;
        // Runs at once so the button's state matches its fields from the start.
        update();
    }

    public EditBindButtonUtil addEditText(TextView editText) {
        // A field already in the list is neither added nor watched a second time.
        if (editText != null && !editTexts.contains(editText)) {
            editTexts.add(editText);
            editText.addTextChangedListener(watcher);
        }
        update();
        return this;
    }

    public void setButton(Button button) {
        this.button = button;
        update();
    }

    /**
     * Detaches the watcher so the cleared fields stop driving the button.
     */
    public void clearEditTexts() {
        for (TextView e : editTexts) {
            e.removeTextChangedListener(watcher);
        }
        editTexts.clear();
        update();
    }

    private void update() {
        if (button == null) {
            return;
        }
        // With no fields the loop never runs and the button is enabled; a single empty field
        // disables it.
        boolean filled = true;
        for (TextView e : editTexts) {
            if (TextUtils.isEmpty(e.getText())) {
                filled = false;
                break;
            }
        }
        button.setEnabled(filled);
    }
}
