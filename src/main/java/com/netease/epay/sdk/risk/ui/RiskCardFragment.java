/*
 * getInstance stores the card tails as arguments. onCreateView lists them in the tip, and the done
 * button sends the typed number, AES-encoded under challengeInfo.cardNo, through onVerifyRisk.
 * Closing the page and the other-account line come from RiskFragment.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The risk check by a bank card of the account: the user enters the full number of one of the
 * cards listed (by their tails).
 */
public class RiskCardFragment extends RiskFragment implements IFullScreenDialogFragment {

    /**
     * cards must not be null, since the ArrayList copy cannot be made from null. The copy is what
     * putStringArrayList accepts.
     */
    public static RiskCardFragment getInstance(List<String> cards) {
        RiskCardFragment fragment = new RiskCardFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("cards", new ArrayList<>(cards));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getChallengeType() {
        return "cardNo";
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_card, container, false);
        setupTitleBarAction((FragmentTitleBar) view.findViewById(R.id.ftb));
        setupRiskOtherAccount(view);
        // Without arguments the tip is shown with an empty list of tails.
        ArrayList<String> cards = getArguments() == null ? null : getArguments().getStringArrayList("cards");
        ((TextView) view.findViewById(R.id.tv_msg)).setText(getString(R.string.epaysdk_risk_card_tips,
                cards == null ? "" : android.text.TextUtils.join("、", cards)));
        EditText etCard = view.findViewById(R.id.et_card_no);
        view.findViewById(R.id.btn_done).setOnClickListener(v -> {
            JSONObject params = new JSONObject();
            JSONObject challengeInfo = new JSONObject();
            // The typed text is encoded with the top bus without any local check, so empty input
            // is submitted too.
            LogicUtil.jsonPut(challengeInfo, "cardNo", DigestUtil.aesEncode(etCard.getText().toString(), ControllerRouter.getTopBus()));
            LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
            onVerifyRisk(params);
        });
        // The view is returned wrapped in MockDialogFragmentLayout, not by itself.
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
