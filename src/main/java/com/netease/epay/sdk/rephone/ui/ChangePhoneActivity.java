/*
 * Shows up to two identity-check options taken from the precheck list and starts the chosen one
 * through ChooseChangePhonePresenter. Each option view keeps its PreCheck as its tag, so a click
 * reads the check type from the view rather than from an index. A missing or empty list shows a
 * customer-service dialog with FC1903 and wires no views. When the only option is a password
 * check, a not-available link is also shown, and it opens the customer-service dialog with FC0000.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.model.QueryBizPrecheck;
import com.netease.epay.sdk.rephone.presenter.ChooseChangePhonePresenter;

import java.util.ArrayList;

/**
 * 换绑号码页面（经过预检查才会进入）
 * 呈现预检查返回的CheckType组合
 */
@SuppressWarnings("rawtypes")
public class ChangePhoneActivity extends AbsChangePhoneActivity<ChooseChangePhonePresenter>
        implements View.OnClickListener {

    public ArrayList<QueryBizPrecheck.PreCheck> validCheckList;

    /**
     * Fixed at two slots, matching epaysdk_line_1 and epaysdk_line_2; checks beyond the second are
     * never shown.
     */
    private TextView[] validateOptionViews = new TextView[2];
    private View tipView;
    private View notAvailableView;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_change_number);
        // Filled by start under the changeNumberType key.
        validCheckList = getIntent().getParcelableArrayListExtra("changeNumberType");

        // Returning early leaves the views null and skips setupActions, so no listener is set.
        if (validCheckList == null || validCheckList.isEmpty()) {
            showCustomerServiceDialog("FC1903", "SDK内部出现错误退出");
            return;
        }
        setupViews();
        setupActions();
    }

    private void setupViews() {

        validateOptionViews[0] = (TextView) findViewById(R.id.epaysdk_line_1);
        validateOptionViews[1] = (TextView) findViewById(R.id.epaysdk_line_2);

        tipView = findViewById(R.id.epaysdk_changePhone_tvTips);
        notAvailableView = findViewById(R.id.epaysdk_changePhone_tvNotAvailable);

        // Example: a list of three checks fills both slots and drops the third; a list of one
        // fills only slot 0.
        int minLen = Math.min(validCheckList.size(), validateOptionViews.length);
        for (int i = 0; i < minLen; i++) {
            initOptionView(validCheckList.get(i), validateOptionViews[i]);
        }

        if (validCheckList.size() == 1) {
            checkAndShowNotAvailableView(validCheckList.get(0).checkType);
        }
    }

    private void setupActions() {
        // Both slots get listeners even when slot 1 was never filled; such a slot has no tag, so a
        // click on it does nothing.
        validateOptionViews[0].setOnClickListener(this);
        validateOptionViews[1].setOnClickListener(this);

        tipView.setOnClickListener(this);
        notAvailableView.setOnClickListener(this);
    }

    /**
     * The tag is set even when the check type has no label; in that case the view's visibility and
     * text are left untouched.
     */
    private void initOptionView(QueryBizPrecheck.PreCheck preCheck, TextView optionView) {
        optionView.setTag(preCheck);
        int route = mapValidateOptionTextContent(preCheck.checkType);
        if (route != -1) {
            optionView.setVisibility(View.VISIBLE);
            optionView.setText(route);
        }
    }

    /**
     * Returns a string resource ID, or -1 for an unknown check type; both password variants share
     * one label.
     */
    private int mapValidateOptionTextContent(String checkType) {
        if (TextUtils.equals(checkType, "SHORT_PAY_PASSWORD&MOBILE_SMS")
                || TextUtils.equals(checkType, "PAY_PASSWORD&MOBILE_SMS")) {
            return R.string.epaysdk_password_phone_pay_and_code;
        } else if (TextUtils.equals(checkType, "FACE_RECOGNITION")) {
            return R.string.epaysdk_password_phone_face;
        }
        return -1;
    }

    /**
     * Called only when the list holds exactly one check; a sole face check shows no such link.
     */
    private void checkAndShowNotAvailableView(String validateType) {
        if (TextUtils.equals("PAY_PASSWORD&MOBILE_SMS",
                validateType)
                || TextUtils.equals("SHORT_PAY_PASSWORD&MOBILE_SMS",
                validateType)) {
            notAvailableView.setVisibility(View.VISIBLE);
        }
    }

    public static void start(Context context, ArrayList<QueryBizPrecheck.PreCheck> validCheckList) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putParcelableArrayListExtra("changeNumberType", validCheckList);
        context.startActivity(intent);
    }

    @Override
    public void back(View view) {
        super.back(view);
        // Backing out reports USER_ABORT through deal after the base back handling.
        deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.epaysdk_line_1) {
            handleClickOptionView(view);
        } else if (id == R.id.epaysdk_line_2) {
            handleClickOptionView(view);
        } else if (id == R.id.epaysdk_changePhone_tvNotAvailable) {
            showCustomerServiceDialog("FC0000", "用户手动退出该业务");
        }
    }

    private void handleClickOptionView(View view) {
        Object tag = view.getTag();
        // A view without a PreCheck tag, such as an unfilled slot, is ignored.
        if (tag instanceof QueryBizPrecheck.PreCheck) {
            QueryBizPrecheck.PreCheck preCheck = (QueryBizPrecheck.PreCheck) tag;
            presenter.startOperation(preCheck.checkType);
        }

    }
}
