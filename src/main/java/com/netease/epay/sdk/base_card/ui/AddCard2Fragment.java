/*
 * Runs the second add-card page, where the user confirms name, identity number and phone and, when
 * full screen, a CVV2 and expiry date. initView must run before initBankInputItemView, which
 * rebuilds the input items and binds them and the phone field to the next button through util. It
 * then either fills masked name and identity values from BaseData.queryIdentityInfo, setting
 * showUrsIdentity, or restores what the user typed before. Editing or tapping modify on a
 * prefilled field clears both fields and the shared identity data and restores the default
 * agreements. User actions are reported through trackData.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.CreditCardDatePickDialog;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.bankinput.InputItem;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.TrackProtocolEventBiz;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddCard2Fragment extends FullSdkFragment implements IAddCardView, View.OnClickListener {

    public InputItemLayout phoneLayout;
    InputLayout inputLayout;
    Button btnNext;
    protected TextView tvTopGuideTip;
    protected TextView tvOrderDiscount;
    protected AgreementTextView tvAgreement;
    private LinearLayout llAgreement;
    /**
     * Read only by initBankInputItemView, and only when fullScreen is true; decides whether item
     * 5, the CVV2 field, is added.
     */
    protected boolean isNeedCvv2 = false;
    /**
     * Also read only when fullScreen is true; decides whether item 6, the expiry field that opens
     * a date picker, is added.
     */
    protected boolean showPeriod = true;

    /**
     * Agreements shown when no prefilled identity is used; when one is used, this list is copied
     * and the identity agreement is put before the copied entries, so this list keeps its own
     * contents.
     */
    protected ArrayList<SignAgreementInfo> defaultSignAgreementInfos;
    /**
     * Last text seen by the name and identity watchers, kept so a later rebuild of the inputs can
     * put it back.
     */
    private String nameContent;
    private String idCardContent;

    /**
     * updateOrderInfo runs first so tvTopGuideTip and tvOrderDiscount are set; the other lookups
     * must happen before initBankInputItemView, which uses every one of them.
     */
    protected void initView() {
        updateOrderInfo();
        inputLayout = findV(R.id.inputLayout);
        phoneLayout = findV(R.id.input_phone);
        llAgreement = findV(R.id.llAgreement);
        tvAgreement = findV(R.id.tvAgreement);
        btnNext = findV(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // util was built when btnNext was still null, so the button is handed to it here.
        util.setButton(btnNext);
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    /**
     * True only when queryIdentityInfo exists and both its masked true name and masked certificate
     * number are non-empty.
     */
    private boolean showUrsIdentify() {
        return BaseData.queryIdentityInfo != null && !TextUtils.isEmpty(BaseData.queryIdentityInfo.maskedTrueName) && !TextUtils.isEmpty(BaseData.queryIdentityInfo.maskedCertNo);
    }

    /**
     * Replaces any phone number already in the field.
     */
    public void showPrefillMobile(String mobile) {
        if (phoneLayout != null) {
            phoneLayout.setContent(mobile);
        }
    }

    @Override
    public void showPrefillMobilePhone(String mobile) {
        // Fills the phone only when the field is empty, so a number the user typed is kept.
        if (phoneLayout != null && TextUtils.isEmpty(phoneLayout.getContent())) {
            phoneLayout.setContent(mobile);
        }
    }


    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_next) {
            // Agreement tracking runs before doneClick, so it is recorded whatever doneClick goes
            // on to do.
            new TrackProtocolEventBiz().execute(getActivity(), tvAgreement, btnNext);
            doneClick();
        }
    }

    protected void doneClick() {
        // Sets the shared scene only while masked identity is shown; otherwise it is set to null,
        // replacing any earlier value.
        BaseData.bizScene = showUrsIdentity ? "BIND_CARD_OPTIMIZED_WITHOUT_IDENTITY" : null;
        trackData("cardInfoInput", "nextButton", "click", null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_actv_addcard_second, null);
    }

    /**
     * Returning true makes updateOrderInfo show the guide texts and hide the order title, amount
     * and discount.
     */
    protected boolean cannotShowOrderAmount() {
        return true;
    }

    protected String getTopGuideContent() {
        return "验证银行卡信息";
    }

    /**
     * Either shows the guide text from getTopGuideContent with its tip, or shows the order title
     * and lets AddCardUtils fill the amount; the discount view is hidden only in the first case.
     */
    private void updateOrderInfo() {
        TextView topGuideText = findV(R.id.tv_addcard_top_guide);
        TextView tvOrderTitle = findV(R.id.tv_paymethod_order_title);
        TextView tvOrderAmount = findV(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = findV(R.id.tv_paymethod_order_discount);
        tvTopGuideTip = findV(R.id.tv_addcard_top_guide_tip);
        if (cannotShowOrderAmount()) {
            topGuideText.setText(getTopGuideContent());
            topGuideText.setVisibility(View.VISIBLE);
            tvTopGuideTip.setVisibility(View.VISIBLE);
            tvOrderTitle.setVisibility(View.GONE);
            tvOrderAmount.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            tvOrderTitle.setVisibility(View.VISIBLE);
            AddCardUtils.updateMomeny(tvOrderAmount);
            topGuideText.setVisibility(View.GONE);
            tvTopGuideTip.setVisibility(View.GONE);
        }
    }

    @Override
    public InputLayout getInputLayout() {
        return inputLayout;
    }

    @Override
    public String getMobilePhone() {
        return phoneLayout.getContent();
    }

    /**
     * Does nothing here; the expiry picker calls it with the chosen period after writing the
     * display text into item 6.
     */
    protected void updateCreditExpire(String period) {

    }

    @Override
    public void setButtonEnable(boolean enable) {

    }

    /**
     * True while items 4 and 2 hold the masked values from queryIdentityInfo; set in
     * initBankInputItemView and cleared by resetUrsIdentity.
     */
    private boolean showUrsIdentity = false;

    @Override
    public void setReSignCard(final String cardId, final boolean isCreditCard) {

    }

    /**
     * Shared by the name and identity items, so touching either one resets both prefilled fields.
     */
    private InputItemLayout.OnInputTextChangeListener textChangeListener = new InputItemLayout.OnInputTextChangeListener() {
        @Override
        public void onInputTextChange(ContentWithSpaceEditText contentWithSpaceEditText, String content, int start, int count) {
            // Resets only while masked identity is shown and the listener reports a count of 0;
            // other changes are ignored.
            if (count == 0 && showUrsIdentity) {
                resetUrsIdentity(contentWithSpaceEditText);
            }
        }

        @Override
        public void onModifyClick(ContentWithSpaceEditText contentWithSpaceEditText) {
            // The edit text's tag carries the item type: 4 is the name item and 2 the identity
            // item, as the tracked element names show.
            int inputType = (int) contentWithSpaceEditText.getTag();
            if (4 == inputType) {
                trackData("cardInfoInput", "nameFillModify", "click", null);
            } else if (2 == inputType) {
                trackData("cardInfoInput", "identityNoFillModify", "click", null);
            }
            // Whichever field was tapped, the reset moves focus to the name field.
            resetUrsIdentity(inputLayout.getItem(4).getEditText());
        }

        private void resetUrsIdentity(EditText editText) {
            showUrsIdentity = false;
            // Clearing the shared identity data makes showUrsIdentify return false, so later
            // rebuilds do not prefill again.
            BaseData.queryIdentityInfo = null;

            inputLayout.getItem(4).getEditText().setText("");
            inputLayout.getItem(4).setModifyMode(false);

            inputLayout.getItem(2).getEditText().setText("");
            inputLayout.getItem(2).setModifyMode(false);

            editText.requestFocus();
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            // Puts back the default agreement text and list that replaced them when the prefill
            // was shown.
            tvAgreement.setAgreementList(defaultSignAgreementInfos);
        }
    };

    @Override
    public void initBankInputItemView(boolean fullScreen) {
        // Everything is cleared first because this method rebuilds the inputs; the phone field is
        // bound to util again on each call.
        inputLayout.clear();
        util.clearEditTexts();
        util.addEditText(phoneLayout.getEditText());
        InputItem nameInputItem = inputLayout.createItem(4);
        if (!TextUtils.isEmpty(BaseData.userName)) {
            // The hint shows only the last character of BaseData.userName; for a userName of "ABC"
            // it reads "*C（请输入完整姓名）".
            nameInputItem.hint = String.format("*%s（请输入完整姓名）", BaseData.userName.substring(BaseData.userName.length() - 1));
        }
        inputLayout.add(nameInputItem);
        inputLayout.add(2);

        inputLayout.getItem(4).setOnInputTextChangeListener(textChangeListener);
        inputLayout.getItem(2).setOnInputTextChangeListener(textChangeListener);

        // 姓名、身份证数据监听
        inputLayout.getItem(4).getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start 0 with nothing replaced matches an insertion at the front, such as the
                // first character typed into an empty field, so typing is tracked once rather than
                // per keystroke.
                if (start == 0 && before == 0) {
                    trackData("cardInfoInput", "nameInput", "input", null);
                }
                // Saved on every change so the else branch below can restore the typed name after
                // a rebuild.
                nameContent = s.toString();
            }
        });
        inputLayout.getItem(2).getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start == 0 && before == 0) {
                    trackData("cardInfoInput", "identityNoInput", "input", null);
                }
                idCardContent = s.toString();
            }
        });

        // 添加CVV2、有效期
        if (fullScreen) {
            if (isNeedCvv2) {
                inputLayout.add(5);
                // CVV2 gets the IME done action because it is added before the expiry item, which
                // is picked by tap rather than typed.
                inputLayout.getItem(5).setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputLayout.getItem(5).getEditText().addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (start == 0 && before == 0) {
                            trackData("cardInfoInput", "cvvInput", "input", null);
                        }
                    }
                });
            }

            if (showPeriod) {
                InputItem creditExpire = inputLayout.createItem(6);
                if (creditExpire != null) {
                    creditExpire.listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            CreditCardDatePickDialog.show(getActivity(), new CreditDatePickListener() {
                                @Override
                                public void onDateSet(String display, String period) {
                                    inputLayout.getItem(6).setContent(display);
                                    updateCreditExpire(period);
                                }
                            });
                            trackData("cardInfoInput", "validDateInput", "click", null);
                        }
                    };
                }
                inputLayout.add(creditExpire);
            }
        }

        // inflate must follow every add call, and util is handed to the layout only after the
        // items exist.
        inputLayout.inflate();
        inputLayout.bindButton(util);
        updateViews(getView());
        llAgreement.setVisibility(View.VISIBLE);
        // When masked identity is available, both fields are filled and put into modify mode, and
        // the identity agreement is listed first.
        if (showUrsIdentify()) {
            showUrsIdentity = true;
            trackData("cardInfoInput", "nameFill", "fill", null);
            trackData("cardInfoInput", "identityNoFill", "fill", null);
            inputLayout.getItem(4).setContent(BaseData.queryIdentityInfo.maskedTrueName);
            inputLayout.getItem(4).setModifyMode(true);

            inputLayout.getItem(2).setContent(BaseData.queryIdentityInfo.maskedCertNo);
            inputLayout.getItem(2).setModifyMode(true);

            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement_from_urs));
            ArrayList<SignAgreementInfo> signAgreementInfos = new ArrayList<>(defaultSignAgreementInfos);
            // The identity agreement is prepended only if present; otherwise the list equals the
            // defaults with the URS agreement text.
            if (BaseData.queryIdentityInfo != null && BaseData.queryIdentityInfo.agreementInfo != null) {
                signAgreementInfos.add(0, BaseData.queryIdentityInfo.agreementInfo);
            }
            tvAgreement.setAgreementList(signAgreementInfos);
        } else {
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            tvAgreement.setAgreementList(defaultSignAgreementInfos);
            // Empty saved values are skipped, so a first build leaves both fields blank.
            if (!TextUtils.isEmpty(nameContent)) {
                inputLayout.getItem(4).setContent(nameContent);
            }
            if (!TextUtils.isEmpty(idCardContent)) {
                inputLayout.getItem(2).setContent(idCardContent);
            }
        }
    }

    @Override
    public boolean backKeyAction() {
        // A back press first closes an open agreement sheet and returns true to consume it; only
        // otherwise does the parent handle it.
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.disMissSheet();
            return true;
        }
        return super.backKeyAction();
    }

    @Override
    public void showInputAllInfo() {

    }

    @Override
    public void updateAgreementAndButton(BankPayGateInfo payGateInfo) {

    }

    @Override
    public boolean isInputCardTypeVisible() {
        return false;
    }



    @Override
    public void showDiscount(GetDeductionByBankMsg getDeductionByBankMsg) {

    }

    @Override
    public void showCardInfo(String bankCode) {

    }

    public interface IAddCardSecondPresenter {

        void initView();

        void updateCreditExpire(String period);

        boolean isCreditCard();

        BankPayGateInfo getBankPayGateInfo();

        void doneClick();

        String getInputMobilePhone();
    }

    @Override
    public void trackData(String page, String element, String eventType, Map<String, String> extData) {
        // A caller's map is modified in place, and bizNo, isRealName and epayBizType overwrite any
        // same keys it holds; every event is sent under the cardBind, cardInfoInput pair.
        if (extData == null) extData = new HashMap<>();
        extData.put("bizNo", BaseData.getBus().orderId);
        extData.put("isRealName", String.valueOf(BaseData.isRealName()));
        extData.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "cardInfoInput", page, element, eventType, extData);
    }
}
