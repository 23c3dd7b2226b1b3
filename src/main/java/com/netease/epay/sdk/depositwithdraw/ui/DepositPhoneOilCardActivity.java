/*
 * Screen for charging a prepaid recharge card: the user picks a card type, then a face value, then
 * enters the card number and password and submits. On creation it fetches the card types, each
 * with its own face values, together with the agreement links. One bottom-sheet view and one
 * ListView serve both pickers by swapping adapters, so the item-click handler tells them apart by
 * the current adapter. The number and password fields stay locked until a face value is chosen,
 * and submit is enabled only when both hold text. A successful charge replaces this screen with
 * the success screen.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.actionsheet.CustomActionSheet;
import com.netease.epay.sdk.depositwithdraw.model.DepositPhoneOilCard;
import com.netease.epay.sdk.depositwithdraw.model.QueryRechargeCards;
import com.netease.epay.sdk.depositwithdraw.model.RechargeCard;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class DepositPhoneOilCardActivity extends SdkActivity implements View.OnClickListener {

    private ListView listViewSheet;
    private View vItemCardType, vItemCardValue, vBottomSheet;
    private TextView tvCardType, tvCardValue, tvCardValueDesc;
    private TextView tvAgreement;

    private ContentWithSpaceEditText edCardNum, edCardPwd;
    private View vButtonDeposit;

    /**
     * Card types from the last query. This stays null until the query succeeds, and while it is
     * null the type picker does not open.
     */
    private ArrayList<RechargeCard> rechargeCards;
    private QueryRechargeCards mQueryRechargeCards;
    /**
     * The selected type and face value both feed the submit request. nowFace is cleared whenever a
     * different type is picked.
     */
    private RechargeCard nowCard;
    private RechargeCard.FaceValueModel nowFace;

    private ActivityTitleBar titleBar;
    private FragmentTitleBar sheetBar;
    private View vCloseSheet;
    /**
     * A single sheet hosts vBottomSheet for both pickers. Back press closes it before leaving the
     * screen.
     */
    private CustomActionSheet actionSheet;

    /**
     * Both adapters are created on first use and then reused. Comparing the ListView's adapter
     * against them by identity tells which picker is showing.
     */
    private BaseSDKAdapter cardAdpter;
    private BaseSDKAdapter faceValueAdapter;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_deposit_phone_oil_card);
        initViews();
        // The reply arrives asynchronously. Until depositCardsListener runs, the type picker and
        // both agreement links do nothing.
        HttpClient.startRequest("query_recharge_cards_service.htm", new JsonBuilder().build(), false,
                this, depositCardsListener);
        actionSheet = new CustomActionSheet(DepositPhoneOilCardActivity.this);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open picker. Only when no sheet is showing does it leave through
        // back(null).
        if (actionSheet != null && actionSheet.isShow()) {
            actionSheet.dismiss();
        } else {
            back(null);
        }
    }

    @Override
    public void onClick(View v) {
        // This is the close icon in the sheet's title bar, which sheetBar.setCloseListener(this)
        // routes here.
        if (v.getId() == R.id.iv_frag_close_c) {
            actionSheet.dismiss();
        } else if (v == vItemCardType) {
            showReChargeCardsSheet();
        } else if (v == vItemCardValue) {
            showFaceValeSheet();
        } else if (v == vButtonDeposit) {
            JSONObject json = new JsonBuilder().build();
            JSONObject jsonBody = new JSONObject();
            try {
                // A missing selection is put as null, which for org.json removes the key, so the
                // body then omits that field.
                jsonBody.put("rechargeCardType", nowCard != null ? nowCard.rechargeCardType : null);
                jsonBody.put("faceValue", nowFace != null ? nowFace.faceValue : null);
                // The space-free text of each field is what gets sent.
                jsonBody.put("cardNo", edCardNum.getTextWithoutSpace());
                jsonBody.put("cardPwd", edCardPwd.getTextWithoutSpace());
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0010_P");
            }
            LogicUtil.jsonPut(json, "rechargeCardInfo", jsonBody);
            HttpClient.startRequest("recharge_card_charge.htm", json, false, this, depositListener);
        } else if (v == tvAgreement) {
            // The agreement text opens the transfer agreement, while the title-bar icon set up in
            // initViews opens the reminder agreement.
            if (mQueryRechargeCards != null) {
                SignAgreementInfo consultAgreement = mQueryRechargeCards.agreementInfos.transferAgreement;
                JumpUtil.gotoServePact(this, consultAgreement.agreementTitle, consultAgreement.agreementAddress);
            }
        } else if (v.getId() == R.id.tv_titlebar_done) {
            if (mQueryRechargeCards != null) {
                SignAgreementInfo consultAgreement = mQueryRechargeCards.agreementInfos.reminderAgreement;
                JumpUtil.gotoServePact(this, consultAgreement.agreementTitle, consultAgreement.agreementAddress);
            }
        } else if (v == edCardNum || v == edCardPwd) {
            ToastUtil.show(this, nowCard == null ? "请先选择充值卡类型" : "请先选择充值卡面值");
        }
    }


    private void initViews() {
        titleBar = findViewById(R.id.atb);
        TextView tvDone = titleBar.getTvDone();
        // The done text is blanked and replaced by an icon tinted for the current light or dark
        // theme. Its clicks go to onClick.
        tvDone.setText("");
        tvDone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.epaysdk_ic_what_black, 0, 0, 0);
        LightDarkSupport.handleSuffixTint(tvDone, LightDarkSupport.getColor(DepositPhoneOilCardActivity.this,
                "epaysdk_back_button_tint", R.color.epaysdk_v2_sub_title));
        tvDone.setOnClickListener(this);

        vItemCardType = findViewById(R.id.ll_card_type);
        vItemCardValue = findViewById(R.id.ll_card_value);
        tvCardType = findViewById(R.id.tv_card_type);
        tvCardValue = findViewById(R.id.tv_card_value);
        tvCardValueDesc = findViewById(R.id.tv_card_value_desc);
        tvAgreement = findViewById(R.id.tv_agreement);

        edCardNum = findViewById(R.id.et_card_num);
        edCardPwd = findViewById(R.id.et_card_password);
        vButtonDeposit = findViewById(R.id.btn_deposit);


        vItemCardType.setOnClickListener(this);
        vItemCardValue.setOnClickListener(this);
        vButtonDeposit.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        edCardNum.addTextChangedListener(textWatcher);
        edCardPwd.addTextChangedListener(textWatcher);
        // The fields start locked until a face value is picked.
        editTextAble(false);
        initSheet();
    }

    private void initSheet() {
        // The sheet is inflated only once. Later calls keep the existing view and its listener.
        if (vBottomSheet == null) {
            vBottomSheet = getLayoutInflater().inflate(R.layout.epaysdk_view_bottom_textlist_double_lines, null);
            listViewSheet = vBottomSheet.findViewById(R.id.lv);
            sheetBar = vBottomSheet.findViewById(R.id.ftb);
            sheetBar.setCloseListener(this);
            listViewSheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The only way to know which picker is showing is the ListView's current
                    // adapter.
                    if (listViewSheet.getAdapter() == cardAdpter) {
                        RechargeCard card = (RechargeCard) cardAdpter.getItem(position);
                        // Null or unavailable entries are ignored, and the sheet stays open.
                        if (card != null && card.available) {
                            // Picking the current type again keeps its face value. A new type
                            // passes Integer.MAX_VALUE, an index no list reaches, so
                            // chooseFaceVale clears the face value and relocks the fields.
                            if (nowCard != card) {
                                nowCard = card;
                                tvCardType.setText(card.rechargeCardName);
                                chooseFaceVale(card, Integer.MAX_VALUE);
                            }
                            actionSheet.dismiss();
                        }
                    } else if (listViewSheet.getAdapter() == faceValueAdapter) {
                        // The position indexes straight into nowCard.faceValueList, the list this
                        // adapter was filled from.
                        chooseFaceVale(nowCard, position);
                        actionSheet.dismiss();
                    }
                }
            });
        }
    }


    NetCallback<QueryRechargeCards> depositCardsListener = new NetCallback<QueryRechargeCards>() {
        @Override
        public void success(FragmentActivity context, QueryRechargeCards data) {
            mQueryRechargeCards = data;
            // Only a non-empty title replaces the layout's default agreement text.
            SignAgreementInfo signAgreementInfo = data.agreementInfos.transferAgreement;
            if (!TextUtils.isEmpty(signAgreementInfo.agreementTitle)) {
                tvAgreement.setText(signAgreementInfo.agreementTitle);
            }
            rechargeCards = mQueryRechargeCards.rechargeCardsServiceInfo;
        }
    };

    NetCallback<DepositPhoneOilCard> depositListener = new NetCallback<DepositPhoneOilCard>() {
        @Override
        public void success(FragmentActivity context, DepositPhoneOilCard data) {
            // launch finishes this activity before starting the success screen.
            DepositPhoneOilCardSuccActivity.launch(DepositPhoneOilCardActivity.this, data.chargeAmount, data.chargeArrivalTime);
        }
    };

    private void showReChargeCardsSheet() {
        if (cardAdpter == null) {
            cardAdpter = new ReChargeCardListAdapter(this);
        }
        // The adapter is set even when no data has loaded, but the sheet opens only once
        // rechargeCards exists.
        listViewSheet.setAdapter(cardAdpter);
        if (rechargeCards != null) {
            actionSheet.show(vBottomSheet);
            cardAdpter.setDatas(rechargeCards);
            sheetBar.setTitle("请选择充值卡类型");
            updateList();
        }
    }


    private void showFaceValeSheet() {
        if (faceValueAdapter == null) {
            faceValueAdapter = new ReChargeCardFaceValueListAdapter(this);
        }
        // Face values come from the selected type, so without a type the user is asked to choose
        // one first.
        if (nowCard != null) {
            listViewSheet.setAdapter(faceValueAdapter);
            actionSheet.show(vBottomSheet);
            faceValueAdapter.setDatas(nowCard.faceValueList);
            sheetBar.setTitle("请选择充值卡面值");
            updateList();
        } else {
            ToastUtil.show(this, "请先选择充值卡类型");
        }
    }

    private void updateList() {
        if (vBottomSheet != null) {
            // Posted, so the light/dark pass runs on a later turn of the UI thread, after show and
            // setDatas have returned.
            vBottomSheet.post(new Runnable() {
                @Override
                public void run() {
                    LightDarkSupport.setLightOrDarkMode(vBottomSheet.getContext(), vBottomSheet);
                }
            });
        }
    }

    /**
     * Applies the face value at position, or clears it when position is out of range. Example:
     * with three face values, position 1 selects the second one and unlocks the fields.
     * Integer.MAX_VALUE fails 3 > MAX_VALUE, so the face value is cleared, the hint is restored,
     * and the fields are locked and emptied.
     */
    private void chooseFaceVale(RechargeCard card, int position) {
        boolean ableEdit = true;
        if (card.faceValueList.size() > position && card.faceValueList.get(position) != null) {
            nowFace = card.faceValueList.get(position);
            tvCardValue.setText(nowFace.faceValue + "元");
            tvCardValue.setHint("");
            tvCardValueDesc.setText(nowFace.faceValueDesc);
            // Recomputed here because switching to another face value of the same type leaves any
            // text already typed in the fields.
            updateSubmitBtnStatus();
        } else {
            ableEdit = false;
            nowFace = null;
            tvCardValue.setText("");
            tvCardValueDesc.setText("");
            tvCardValue.setHint("请选择充值卡面值");
        }
        editTextAble(ableEdit);
    }

    /**
     * Unlocking focuses the number field and removes the click listeners. Locking makes both
     * fields unfocusable, routes their clicks to onClick for a hint, and empties them, which
     * through textWatcher also disables submit.
     */
    private void editTextAble(boolean ableEdit) {
        if (ableEdit) {
            edCardNum.setFocusableInTouchMode(true);
            edCardPwd.setFocusableInTouchMode(true);
            edCardNum.requestFocusFromTouch();
            edCardNum.setOnClickListener(null);
            edCardPwd.setOnClickListener(null);
        } else {
            edCardNum.setFocusableInTouchMode(false);
            edCardNum.setFocusable(false);
            edCardNum.setOnClickListener(this);
            edCardPwd.setFocusableInTouchMode(false);
            edCardPwd.setFocusable(false);
            edCardPwd.setOnClickListener(this);
            edCardNum.setText("");
            edCardPwd.setText("");
        }
    }

    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitBtnStatus();
        }
    };

    private void updateSubmitBtnStatus() {
        // Only the number and password are checked, not the face value. Without a face value,
        // though, the fields are locked and empty.
        if (!TextUtils.isEmpty(edCardNum.getTextWithoutSpace()) && !TextUtils.isEmpty(edCardPwd.getTextWithoutSpace())) {
            vButtonDeposit.setEnabled(true);
        } else {
            vButtonDeposit.setEnabled(false);
        }
    }

}
