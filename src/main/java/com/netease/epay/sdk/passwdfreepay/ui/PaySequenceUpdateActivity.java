/*
 * Hosts PaySequenceFragment, acts as its listener, and decides how the reordered pay sequence
 * leaves the page. With a free-pay id, each changed order is posted to update_passwd_free_pay.htm.
 * The final outcome then goes through SetPasswdFreePaySequenceController.dealResult. Without an
 * id, the activity is started for a result and sends the final order back in the result intent.
 * currentSequence holds the latest order: setInitSequence sets it, onPaySequenceChanged replaces
 * it when the order really differs, and back() returns it.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.SetPasswdFreePaySequenceController;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaySequenceUpdateActivity extends FragmentDialogActivity implements PaySequenceFragment.OnPaySequenceAction {

    /**
     * Empty or missing selects result-intent mode; otherwise results go to the controller and
     * order changes go to the server.
     */
    private String passwdFreePayId;
    private boolean showClose;
    private boolean showBack;

    /**
     * Order read from the intent and passed to the fragment; a null or empty list ends the
     * activity in onCreate.
     */
    private List<DefaultPaySequence> paySequence;
    /**
     * Latest known order, and the baseline for checkSequenceChanged.
     */
    private List<DefaultPaySequence> currentSequence;


    /**
     * Returns true when either list is null, when the sizes differ, or when any position holds a
     * different id. For example, [a,b] against [b,a] differs at i=0 and returns true, while equal
     * ids at every position return false.
     */
    private boolean checkSequenceChanged(List<DefaultPaySequence> sequenceList) {
        if (currentSequence == null || sequenceList == null) return true;
        if (currentSequence.size() != sequenceList.size()) return true;
        for (int i = 0; i < currentSequence.size(); i++) {
            if (!currentSequence.get(i).id.equals(sequenceList.get(i).id)) {
                return true;
            }
        }
        return false;
    }


    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            passwdFreePayId = intent.getStringExtra(EXTRA_KEY_PASSWD_FREE_PAY_ID);

            showClose = intent.getBooleanExtra(EXTRA_KEY_SHOW_CLOSE, false);
            showBack = intent.getBooleanExtra(EXTRA_KEY_SHOW_BACK, false);

            paySequence = (List<DefaultPaySequence>) intent.getSerializableExtra(EXTRA_KEY_PAY_SEQUENCE);


        }

    }


    /**
     * In result mode it sets RESULT_CANCELED with no data; in controller mode it reports code
     * FC2202 with the message. It finishes in both cases.
     */
    private void sendFailedCallback(String errorMsg) {
        if (TextUtils.isEmpty(passwdFreePayId)) {
            setResult(RESULT_CANCELED);
        } else {
            ControllerResult controllerResult = new ControllerResult("FC2202", errorMsg);
            SetPasswdFreePaySequenceController.dealResult(controllerResult);
        }
        finish();

    }

    /**
     * In result mode it returns the order as a Serializable ArrayList under the sequence key. In
     * controller mode it reports 000000 with an empty message, and the order is not passed. It
     * finishes in both cases.
     */
    private void sendSuccessCallback(List<DefaultPaySequence> sequence) {
        if (TextUtils.isEmpty(passwdFreePayId)) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_KEY_PAY_SEQUENCE, new ArrayList<>(sequence));
            setResult(RESULT_OK, intent);

        } else {
            ControllerResult controllerResult = new ControllerResult("000000", "");
            SetPasswdFreePaySequenceController.dealResult(controllerResult);
        }

        finish();

    }

    private static final String EXTRA_KEY_PASSWD_FREE_PAY_ID = "extra_key_passwd_free_pay_id";
    private static final String EXTRA_KEY_SHOW_CLOSE = "extra_key_show_close";
    private static final String EXTRA_KEY_SHOW_BACK = "extra_key_show_back";
    private static final String EXTRA_KEY_PAY_SEQUENCE = "extra_key_pay_sequence";

    /**
     * Private; the two public entry points fix the icon flags. In result mode the request code
     * 4097 is what the caller sees in onActivityResult.
     */
    private static void start(Activity activity, String passwdFreePayId, List<DefaultPaySequence> paySequence, boolean showClose, boolean showBack) {

        Intent intent = new Intent(activity, PaySequenceUpdateActivity.class);
        intent.putExtra(EXTRA_KEY_PASSWD_FREE_PAY_ID, passwdFreePayId);
        intent.putExtra(EXTRA_KEY_SHOW_CLOSE, showClose);
        intent.putExtra(EXTRA_KEY_SHOW_BACK, showBack);

        intent.putExtra(EXTRA_KEY_PAY_SEQUENCE, new ArrayList<>(paySequence));
        if (TextUtils.isEmpty(passwdFreePayId)) {
            activity.startActivityForResult(intent, 4097);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Shows only the back icon.
     */
    public static void startWithBackIcon(Activity activity, String passwdFreePayId, List<DefaultPaySequence> paySequence) {
        start(activity, passwdFreePayId, paySequence, false, true);
    }

    /**
     * Shows only the close icon.
     */
    public static void startWithCloseIcon(Activity activity, String passwdFreePayId, List<DefaultPaySequence> paySequence) {
        start(activity, passwdFreePayId, paySequence, true, false);
    }

    /**
     * Leaving with back counts as success and returns the latest order.
     */
    @Override
    public void back(View view) {
        super.back(view);
        sendSuccessCallback(currentSequence);
    }

    /**
     * Reduces the current order to its ids, in order, for the server parameter.
     */
    List<String> collectPaySequence() {
        List<String> sequenceList = new ArrayList<>();
        for (DefaultPaySequence sequence : currentSequence) {
            sequenceList.add(sequence.id);
        }
        return sequenceList;

    }


    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        // Reports EP2111 through ExceptionUtil.uploadSentry and fails before any fragment is
        // shown.
        if (paySequence == null || paySequence.isEmpty()) {
            ExceptionUtil.uploadSentry("EP2111");
            sendFailedCallback("参数非法");
            return;
        }
        LogicUtil.showFragmentInActivity(PaySequenceFragment.newInstance(paySequence, showClose, showBack), this);

    }



    @Override
    public void onError(String message) {
        sendFailedCallback(message);

    }


    @Override
    public void onListPageClose(List<DefaultPaySequence> currentPaySequence) {
        sendSuccessCallback(currentPaySequence);
    }


    @Override
    public void onPaySequenceChanged(List<DefaultPaySequence> currentPaySequence) {
        // Identical orders are ignored, so a drag that puts an item back where it was sends no
        // request.
        if (!checkSequenceChanged(currentPaySequence)) {
            return;
        }
        // Stored before the id check, so result mode still returns the newest order.
        this.currentSequence = currentPaySequence;

        LogUtil.i("onPaySequenceChanged: " + currentPaySequence);
        //没有免密支付id时不更新到服务端
        if (TextUtils.isEmpty(passwdFreePayId)) return;
        JSONObject param = new JsonBuilder().build();
        LogicUtil.jsonPut(param, "passwdFreePayId", passwdFreePayId);
        LogicUtil.jsonPut(param, "updateType", "SEQUENCE");
        LogicUtil.jsonPut(param, "defaultPaySequence", new JSONArray(collectPaySequence()));
        // The success callback is empty, so the response changes no local state.
        HttpClient.startRequest("update_passwd_free_pay.htm", param, false, this, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {

            }
        });

    }

    /**
     * Called from the adapter's constructor; this sets the baseline that the first change is
     * compared against.
     */
    @Override
    public void setInitSequence(List<DefaultPaySequence> initSequence) {
        currentSequence = initSequence;

    }
}
