/*
 * Shows a full-screen list of pay limit options and reports the user's choice to the hosting
 * context. newInstance packs the option list, the default option id and the title-bar flags into
 * the arguments. onCreateView reads them through initData and then wires the title bar and list in
 * setupView. Callbacks reach the host only if it implements OnPayLimitAction, which onAttach picks
 * up before the view is built. Tapping an option reports that item and closes the page only when
 * auto-dismiss was requested; back or close reports null and always closes.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PayLimitFragment extends SdkFragment implements IFullScreenDialogFragment {

    /**
     * Id of the option passed to the adapter as the default; null when the argument is absent.
     */
    private String defaultPayLimitId;

    /**
     * Filled in initData with addAll, then handed to the adapter, whose items the click handler
     * reads back by position.
     */
    private final List<PayLimitInfo> payLimitInfoList = new ArrayList<>();


    private PayLimitAdapter payLimitAdapter;
    /**
     * When true, choosing an option also closes the page; back and close dismiss whether or not
     * this is set.
     */
    private boolean autoDismiss = false;

    /**
     * Set only in onAttach when the host context implements the interface and stays null
     * otherwise, so every callback site in this class checks for null first.
     */
    private OnPayLimitAction onPayLimitAction;

    /**
     * Shared by the back and close buttons. The dismiss runs even when no listener is attached, so
     * the page always closes.
     */
    private void exitBackOrClose() {
        if (onPayLimitAction != null) {
            //回调返回一个null，表示退出，不需要改变限额。
            onPayLimitAction.onPayLimitChanged(null);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Returns false for a null bundle or a missing option list, and reads the flag and default id
     * only after the list is found. For example, a bundle without the list key returns false, and
     * onCreateView then reports the error.
     */
    private boolean initData(Bundle bundle) {
        if (bundle == null) return false;

        // Unchecked cast; newInstance stores an ArrayList under this key.
        Collection<PayLimitInfo> data = (Collection<PayLimitInfo>) bundle.getSerializable(KEY_PAY_LIMIT_INFO_LIST);
        if (data == null) return false;

        autoDismiss = bundle.getBoolean(EXTRA_KEY_AUTO_DISMISS, false);
        payLimitInfoList.addAll(data);
        defaultPayLimitId = bundle.getString(EXTRA_KEY_PAY_LIMIT_DEFAULT);
        return true;
    }

    private static final String KEY_PAY_LIMIT_INFO_LIST = "key_pay_limit_info_list";
    /**
     * The list is copied into an ArrayList because putSerializable needs a Serializable value; a
     * null list throws in the ArrayList constructor.
     */
    public static PayLimitFragment newInstance(
            List<PayLimitInfo> payLimitInfoList, String defaultPaylimitId, boolean showClose, boolean showBack, boolean autoDismiss
    ) {
        PayLimitFragment fragment = new PayLimitFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PAY_LIMIT_INFO_LIST, new ArrayList<>(payLimitInfoList));
        bundle.putString(EXTRA_KEY_PAY_LIMIT_DEFAULT, defaultPaylimitId);

        bundle.putBoolean(EXTRA_KEY_SHOW_CLOSE, showClose);
        bundle.putBoolean(EXTRA_KEY_SHOW_BACK, showBack);
        bundle.putBoolean(EXTRA_KEY_AUTO_DISMISS, autoDismiss);

        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Without autoDismiss the page stays open after a choice, and the host decides when to leave.
     */
    private void sendResult(PayLimitInfo payLimitInfo) {
        if (onPayLimitAction != null) {
            onPayLimitAction.onPayLimitChanged(payLimitInfo);
        }

        if (autoDismiss) {
            dismissAllowingStateLoss();//自动挂载时，设置限额成功后，自动退出页面
        }
    }

    private static final String EXTRA_KEY_PAY_LIMIT_DEFAULT = "extra_key_pay_limit_default";
    private static final String EXTRA_KEY_SHOW_CLOSE = "extra_key_show_close";
    private static final String EXTRA_KEY_SHOW_BACK = "extra_key_show_back";
    private static final String EXTRA_KEY_AUTO_DISMISS = "extra_key_auto_dismiss";

    private void setupView(View rootView) {

        FragmentTitleBar fragmentTitleBar = rootView.findViewById(R.id.ftb);

        fragmentTitleBar.setBackListener(v -> {
            exitBackOrClose();
        });
        fragmentTitleBar.setCloseListener(v -> {
            exitBackOrClose();
        });
        // Missing flags read as false, which hides that icon.
        boolean showClose = getArguments().getBoolean(EXTRA_KEY_SHOW_CLOSE, false);
        fragmentTitleBar.setBackShow(getArguments().getBoolean(EXTRA_KEY_SHOW_BACK, false));

        fragmentTitleBar.setCloseShow(showClose);

        ListView lv = rootView.findViewById(R.id.lv_pay_limit);
        payLimitAdapter = new PayLimitAdapter(getContext(), payLimitInfoList, defaultPayLimitId);
        lv.setAdapter(payLimitAdapter);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // The list position maps straight to the adapter's item at the same index.
            PayLimitInfo payLimitInfo = payLimitAdapter.getItem(position);

            sendResult(payLimitInfo);

        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface gets no callbacks at all.
        if (context instanceof OnPayLimitAction) {
            this.onPayLimitAction = (OnPayLimitAction) context;
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_passwdfreepay_frag_pay_limit, container, false);

        Bundle bundle = getArguments();
        // When arguments exist but lack the option list, the error is reported and the bare layout
        // is returned without setupView, so neither the list nor the title buttons respond.
        if (bundle != null && !initData(bundle)) {
            if (onPayLimitAction != null) {
                onPayLimitAction.onError("参数非法");
            }
            return new MockDialogFragmentLayout(inflater.getContext(), root);
        }
        setupView(root);


        return new MockDialogFragmentLayout(inflater.getContext(), root, true);
    }


    /**
     * onError fires on invalid arguments; onPayLimitChanged fires with the tapped item, or with
     * null when the user leaves without choosing.
     */
    public interface OnPayLimitAction {
        void onError(String errorMsg);

        void onPayLimitChanged(PayLimitInfo payLimitInfo);
    }


}
