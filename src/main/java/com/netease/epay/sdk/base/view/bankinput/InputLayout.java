/*
 * Holds the add-card form's extra rows. add builds a row right away from a kind's default item and
 * keys it by kind. inflate then places the rows in the order they were asked for. Because rows
 * exist before inflate, getItem, getContent and bindButton work on them even while they are not
 * yet shown.
 */
package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.util.EditBindButtonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-card form's extra rows, asked for by kind (add, which builds the row that getItem reads),
 * then shown (inflate).
 */
public class InputLayout extends LinearLayout {
    public static final int TYPE_CARD_NO = 1;
    public static final int TYPE_CERT_NO = 2;
    public static final int TYPE_NAME = 4;
    public static final int TYPE_CVV2 = 5;
    public static final int TYPE_PERIOD = 6;

    /**
     * Keeps the order rows were asked for; views maps each kind to its built row.
     */
    private final List<InputItem> items = new ArrayList<>();
    private final SparseArray<InputItemLayout> views = new SparseArray<>();

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** A row of a known kind with its title and hint; null for an unknown kind. */
    public InputItem createItem(int type) {
        // Known kinds are 1, 2, 4, 5 and 6; any other value, such as 3, returns null.
        switch (type) {
            case TYPE_CARD_NO:
                return new InputItem(type, "卡号", "请输入银行卡号");
            case TYPE_CERT_NO:
                return new InputItem(type, "身份证", "请输入身份证号");
            case TYPE_NAME:
                return new InputItem(type, "姓名", "请输入持卡人姓名");
            case TYPE_CVV2:
                return new InputItem(type, "安全码", "卡背面后三位数字");
            case TYPE_PERIOD:
                return new InputItem(type, "有效期", "月/年");
            default:
                return null;
        }
    }

    public void add(int type) {
        // An unknown kind yields null, which the next overload ignores.
        add(createItem(type));
    }

    /** Asks for a row; it is built at once (getItem sees it) and shown by inflate. */
    public void add(InputItem item) {
        if (item != null) {
            items.add(item);
            InputItemLayout row = new InputItemLayout(getContext());
            row.bind(item);
            // The security-code row gets a numeric keyboard with its digits masked.
            if (item.type == TYPE_CVV2) {
                row.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
            // Rows are keyed by kind, so getItem and getContent find one row per kind.
            views.put(item.type, row);
        }
    }

    public void clear() {
        items.clear();
        // views is cleared as well as items, so getItem returns null for every kind afterwards.
        views.clear();
        removeAllViews();
    }

    /** Shows the rows asked for. */
    public void inflate() {
        // Removing first lets inflate be called again without adding the rows twice.
        removeAllViews();
        for (InputItem item : items) {
            addView(views.get(item.type), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The built row of a kind, or null. */
    public InputItemLayout getItem(int type) {
        // Null if the kind was never added or after clear.
        return views.get(type);
    }

    /** The typed content of a kind's row, or null when there is no such row. */
    public String getContent(int type) {
        InputItemLayout row = views.get(type);
        return row == null ? null : row.getContent();
    }

    /** The next button is enabled only while every typed row has content. */
    public void bindButton(EditBindButtonUtil util) {
        for (int i = 0; i < views.size(); i++) {
            // Every built row is registered, including pick-only rows such as the validity date.
            util.addEditText(views.valueAt(i).getEditText());
        }
    }
}
