/*
 * Extends the email field for an AutoCompleteTextView. After every edit it rebuilds the dropdown
 * from the text after the first '@', offering each listed domain that starts with what was typed,
 * except one already typed in full. Picking a suggestion calls nextListener.onNext, moving on to
 * the next step. The cast below requires the email box's field to be an AutoCompleteTextView.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

/**
 * The email field for layouts whose email box holds an AutoCompleteTextView: after the '@' it
 * offers the common mail domains, and choosing one moves on (OnNextListener).
 */
public class AutoCompleteEmailView extends EmailInputView {
    /**
     * The fixed domain list. Suggestions appear in this order.
     */
    private static final String[] DOMAINS = {"163.com", "126.com", "yeah.net", "qq.com", "gmail.com", "outlook.com"};

    public interface OnNextListener {
        void onNext();
    }

    public AutoCompleteEmailView(final Activity activity, View emailBox, final OnNextListener nextListener, View.OnClickListener nextClick, int inputStyle) {
        super(emailBox, nextClick, inputStyle);
        final AutoCompleteTextView view = (AutoCompleteTextView) emailInput;
        // A threshold of 1 lets the dropdown show once a single character has been typed.
        view.setThreshold(1);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int at = text.indexOf('@');
                ArrayList<String> list = new ArrayList<String>();
                // at > 0 needs at least one character before the '@'. A leading '@' or no '@'
                // gives an empty list.
                if (at > 0) {
                    // For example, "a@1" leaves typed as "1". Only the two domains starting with
                    // "1" match, and each is offered prefixed with "a@". "a@" alone offers all
                    // six.
                    String typed = text.substring(at + 1);
                    for (String domain : DOMAINS) {
                        // A domain already typed in full is skipped, so a complete address yields
                        // no suggestions.
                        if (domain.startsWith(typed) && !domain.equals(typed)) {
                            list.add(text.substring(0, at + 1) + domain);
                        }
                    }
                }
                // A fresh adapter replaces the old list on every change. An empty list leaves
                // nothing to show.
                view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, list));
            }
        });
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The chosen text is filled in by the AutoCompleteTextView itself; this handler
                // only moves on.
                nextListener.onNext();
            }
        });
    }
}
