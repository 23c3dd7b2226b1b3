/*
 * Shows the long-password entry screen as a mock dialog. The done button passes the typed text
 * through DigestUtil.getMD5 and hands the result to startCheck from the base fragment, and a tap
 * on the forget-password text routes to resetPwd. The text watcher only toggles a trailing cleanup
 * icon, and clearPwd empties the field so the base flow can reset it.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

public class VerifyLongPwdFragment extends VerifyPwdBaseFragment implements View.OnClickListener, IFullScreenDialogFragment {

    private EditText edtPwd;
    /**
     * tvTips is bound to R.id.tv and shows the optional tips argument, while tvForgetPwdTips is
     * bound to R.id.tvTips and opens password reset, so the field names and the view ids are
     * crossed.
     */
    private TextView tvTips, tvForgetPwdTips;


    TextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Null or empty text clears all compound drawables; any other text sets the cleanup
            // icon on the right with its intrinsic bounds, so the icon appears with the first
            // character and goes away once the field is emptied.
            if (s == null || s.length() == 0) {
                edtPwd.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable right = getResources().getDrawable(R.drawable.epaysdk_icon_cleanup);
                edtPwd.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
            }
        }
    };

    @Override
    int getLayoutRes() {
        return R.layout.epaysdk_frag_wlaat_check_longpwd;
    }

    @Override
    public void clearPwd() {
        edtPwd.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            String pwd = edtPwd.getText().toString();
            pwd = DigestUtil.getMD5(pwd);
            startCheck(pwd);
        } else if (v.getId() == R.id.tvTips) {
            // The host activity must be a VerifyPwdActivity, because its reset callback is cast
            // out of getActivity and passed to the resetPwd route.
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), ((VerifyPwdActivity) getActivity()).getResetPwdCallback());
        }
    }


    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        Button btnDone = (Button) contentView.findViewById(R.id.btn_done);
        tvTips = (TextView) contentView.findViewById(R.id.tv);

        btnDone.setText("确 定");
        btnDone.setOnClickListener(this);
        edtPwd = (EditText) contentView.findViewById(R.id.et_paypwd_input_pwd);
        edtPwd.addTextChangedListener(watcher);
        new EditBindButtonUtil(btnDone).addEditText(edtPwd);
        tvForgetPwdTips = (TextView) contentView.findViewById(R.id.tvTips);
        tvForgetPwdTips.setOnClickListener(this);
        String tipString = getArguments().getString("tips");
        if (!TextUtils.isEmpty(tipString)) {
            tvTips.setText(tipString);
        }

        //打开页面时弹出键盘
        forceShowKeyboard(edtPwd);
        return new MockDialogFragmentLayout(getActivity(), contentView);
    }
}
