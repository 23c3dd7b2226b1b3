/*
 * Screen where the user types the new phone number. It needs the business uuid passed in by start
 * and finishes at once without one. Tapping the button sends the number, with spaces removed,
 * together with the uuid to BindNewPhonePresenter, which carries the flow on.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.BindNewPhonePresenter;

/**
 * 换绑号码1 输入新手机号码的界面
 */
public class BindNewPhoneActivity extends AbsChangePhoneActivity<BindNewPhonePresenter> implements View.OnClickListener {

    private Button btnNext;
    private ContentWithSpaceEditText edtInputPhone;

    String uuid; // 业务ID

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_bind_new_phone);
        uuid = getIntent().getStringExtra("uuid");
        // A null or empty uuid finishes the screen before setupViews runs, so no view or listener
        // is wired.
        if (TextUtils.isEmpty(uuid)) {
            finish();
            return;
        }
        setupViews();
    }


    private void setupViews() {
        edtInputPhone = (ContentWithSpaceEditText) findViewById(R.id.epaysdk_etPhone);

        btnNext = (Button) findViewById(R.id.epaysdk_btnOk);
        btnNext.setOnClickListener(this);

        // The button's state is tied to the input through EditBindButtonUtil; the number itself is
        // not checked on this screen.
        new EditBindButtonUtil(btnNext).addEditText(edtInputPhone);
        LogicUtil.showSoftInput(edtInputPhone);
    }


    @Override
    public void onClick(View view) {
        // Spaces shown in the field for display are stripped before the number is sent.
        String phone = edtInputPhone.getTextWithoutSpace();
        presenter.startOperation(phone, uuid);
    }

    /**
     * The only shown place that sets the uuid extra that onCreateSdkActivity requires.
     */
    public static void start(Context ctx, String uuid) {
        Intent intent = new Intent(ctx, BindNewPhoneActivity.class);
        intent.putExtra("uuid", uuid);
        ctx.startActivity(intent);
    }
}
