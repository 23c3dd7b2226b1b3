/*
 * Full-screen page that lists the pay sequence and lets the user reorder it by dragging.
 * newInstance packs the list and the back and close flags into the arguments. onCreateView checks
 * them with initData and, on success, builds the title bar and then the list. The host is reached
 * through OnPaySequenceAction, set in onAttach. The adapter gets that listener: it sends
 * setInitSequence while the list is set up and onPaySequenceChanged after each drag. Back and
 * close both dismiss the page and pass the adapter's current order to onListPageClose.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.util.RecyclerviewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:支付顺序选择 dialog fragment
 */
public class PaySequenceFragment extends SdkFragment implements IFullScreenDialogFragment {


    /**
     * Read from the arguments in initData; false when the key is missing.
     */
    private boolean showClose;
    private boolean showBack;

    private FragmentTitleBar fragmentTitleBar;
    private RecyclerView recvPaySequence;
    /**
     * Created in setupRecyclerView. The title-bar listeners read it only when clicked, after
     * setupViews has built it.
     */
    PaySequenceAdapter paySequenceAdapter;

    OnPaySequenceAction onPaySequenceAction;
    /**
     * The list from the arguments; it seeds the adapter.
     */
    private List<DefaultPaySequence> paySequence;


    /**
     * Rejects a null bundle, a missing list and an empty list; for example, an empty list returns
     * false and onCreateView reports the error. The flags are read only after the list passes.
     */
    private boolean initData(Bundle bundle) {
        if (bundle == null) return false;

        paySequence = (List<DefaultPaySequence>) bundle.getSerializable(EXTRA_KEY_PAY_SEQUENCE);
        if (paySequence == null || paySequence.isEmpty()) {
            return false;
        }

        showClose = bundle.getBoolean(EXTRA_KEY_SHOW_CLOSE);
        showBack = bundle.getBoolean(EXTRA_KEY_SHOW_BACK);
        return true;

    }

    private static final String EXTRA_KEY_SHOW_CLOSE = "extra_key_show_close";
    private static final String EXTRA_KEY_SHOW_BACK = "extra_key_show_back";
    private static final String EXTRA_KEY_PAY_SEQUENCE = "extra_key_pay_sequence";

    public static PaySequenceFragment newInstance(
            List<DefaultPaySequence> defaultPaySequenceList, boolean showClose,
            boolean showBack
    ) {

        PaySequenceFragment paySequenceFragment = new PaySequenceFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_KEY_SHOW_CLOSE, showClose);
        bundle.putBoolean(EXTRA_KEY_SHOW_BACK, showBack);
        // Copied into an ArrayList so the stored value is Serializable.
        bundle.putSerializable(EXTRA_KEY_PAY_SEQUENCE, new ArrayList<>(defaultPaySequenceList));

        paySequenceFragment.setArguments(bundle);

        return paySequenceFragment;

    }

    private void setupRecyclerView(View root) {
        recvPaySequence = root.findViewById(R.id.recvPaySequence);

        // The adapter calls setInitSequence on this listener in its constructor, so onAttach must
        // already have set it.
        paySequenceAdapter = new PaySequenceAdapter(paySequence, onPaySequenceAction);
        recvPaySequence.setAdapter(paySequenceAdapter);

        //分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.epaysdk_passwdfree_squence_divider));
        recvPaySequence.addItemDecoration(itemDecoration);

        // A vertical LinearLayoutManager matches the vertical divider above.
        recvPaySequence.setLayoutManager(new LinearLayoutManager(getContext()));

        // The helper drives the adapter's move and onDragDone through its DragAdapter interface.
        RecyclerviewDragHelper.attachNewHelper(recvPaySequence);//开启拖拽
    }


    private void setupTitleView(View root) {
        fragmentTitleBar = root.findViewById(R.id.ftb);


        fragmentTitleBar.setBackShow(showBack);
        fragmentTitleBar.setCloseShow(showClose);

        // Dismisses first, then reports the order the list shows at that moment; the close button
        // below does the same.
        fragmentTitleBar.setBackListener(v -> {
            dismissAllowingStateLoss();
            if (onPaySequenceAction != null) {
                onPaySequenceAction.onListPageClose(paySequenceAdapter.collectPaySequence());
            }

        });
        fragmentTitleBar.setCloseListener(v -> {
            dismissAllowingStateLoss();
            if (onPaySequenceAction != null) {
                onPaySequenceAction.onListPageClose(paySequenceAdapter.collectPaySequence());
            }
        });

    }


    private void setupViews(View root) {
        setupTitleView(root);
        setupRecyclerView(root);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPaySequenceAction) {
            this.onPaySequenceAction = (OnPaySequenceAction) context;
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_passwdfreepay_frag_pay_sequence, container, false);

        // Arguments come from newInstance; initData also rejects them when they are null.
        boolean initDataResult = initData(getArguments());
        if (!initDataResult) {
            // Failed arguments go to the host, and the bare layout is returned with no title bar
            // or list wiring.
            onPaySequenceAction.onError("参数非法");
            return new MockDialogFragmentLayout(inflater.getContext(), root);
        }
        setupViews(root);

        return new MockDialogFragmentLayout(inflater.getContext(), root, true);
    }


    /**
     * onError fires on invalid arguments. setInitSequence gets the starting order,
     * onPaySequenceChanged gets the order after each drag, and onListPageClose gets the order when
     * the page is left.
     */
    interface OnPaySequenceAction {
        void onError(String message);

        void onPaySequenceChanged(List<DefaultPaySequence> currentPaySequence);

        void onListPageClose(List<DefaultPaySequence> currentPaySequence);

        void setInitSequence(List<DefaultPaySequence> initSequence);


    }


}
