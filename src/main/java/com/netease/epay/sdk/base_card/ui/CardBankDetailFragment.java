/*
 * Drives the add-card detail page, which either collects a name and ID number from an unverified
 * user or lets a verified user pick a card from a chooser. CardBankDetailPresenter holds the
 * selected card and the agreement lists, and this fragment renders them. The next button runs
 * through checkRealNameStatus. An unverified user's input is checked locally, sent encrypted to
 * check_identity_info.htm, and reaches the presenter's doneClick only on success. Prefill state
 * lives in showUrsIdentity and the shared BaseData.queryIdentityInfo and BaseData.bizScene, and
 * the fragment's own tracking calls go through trackData.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.TrackProtocolEventBiz;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.view.BankCardChooseLayout;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加银行卡_银行明细页
 */
public class CardBankDetailFragment extends SdkFragment implements IFullScreenDialogFragment, View.OnClickListener {
    /**
     * Kept as a field because updateDiscountInfo shows or hides it each time the selected card
     * changes.
     */
    private TextView tvOrderDiscount;

    /**
     * Created in onCreate through the protected initPresenter, so it is null before that and a
     * subclass can supply its own presenter.
     */
    protected CardBankDetailPresenter presenter;

    private LinearLayout llRealname;
    private LinearLayout llSubmitLayout;
    private BankCardChooseLayout cardChooseLayout;
    private NetLoadImageView bankIconView;
    private TextView bankNameView;
    private TextView bankChangeView;
    private InputItemLayout inputName;                    //个人姓名输入框
    private InputItemLayout inputIdCard;                  //身份证验证框

    private Button btnNext;
    /**
     * btnNext is still null when this field is initialized, so initView hands the inflated button
     * to util with setButton.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    private AgreementTextView tvAgreement;

    /**
     * True while the name and ID fields show masked values prefilled from an identity lookup. It
     * selects the bizScene sent on submit, and it lets an edit to a field reset the prefill.
     */
    private boolean showUrsIdentity = false;

    /**
     * Creates the fragment with the support-bank payload stored under "addcard_support_banks".
     */
    public static Fragment getInstance(String beanK) {
        return setArguments(new CardBankDetailFragment(), beanK);
    }

    /**
     * Returns null for a null fragment. Otherwise it replaces the arguments with a bundle holding
     * only beanK, so other fragments can be given the same key.
     */
    public static Fragment setArguments(Fragment fragment, String beanK) {
        if (fragment == null) {
            return null;
        }
        Bundle args = new Bundle();
        args.putString("addcard_support_banks", beanK);
        fragment.setArguments(args);
        return fragment;
    }

    protected boolean cannotShowOrderAmount() {
        return AddCardUtils.cannotShowOrderAmount();
    }

    protected void initPresenter() {
        presenter = new CardBankDetailPresenter(this);
    }

    public void initView(View view) {
        // The close tap is tracked before teardown, and onDialogBackPressed also finishes the host
        // activity.
        view.findViewById(R.id.iv_frag_close_c).setOnClickListener((view1) -> {
            trackData("cardTypeSelect", "close", "click");
            onDialogBackPressed();
        });
        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        util.setButton(btnNext);
        tvAgreement = view.findViewById(R.id.tvAgreement);

        initOrderInfoView(view);
        // tvAgreement must already be bound here, because initRealNameLayout writes agreement text
        // into it.
        initRealNameLayout(view);
    }

    private void initOrderInfoView(View view) {
        TextView tvTitle = view.findViewById(R.id.tv_page_title);
        TextView tvAmount = view.findViewById(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = view.findViewById(R.id.tv_paymethod_order_discount);
        // When the order amount cannot be shown, a fixed title takes its place. Otherwise the
        // title is hidden and AddCardUtils fills the amount view.
        if (cannotShowOrderAmount()) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("添加银行卡");
            tvAmount.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.GONE);
            AddCardUtils.updateMomeny(tvAmount);
        }
    }

    private void initRealNameLayout(View view) {
        cardChooseLayout = view.findViewById(R.id.bankCardChooseLayout);
        llRealname = view.findViewById(R.id.ll_realname);
        llSubmitLayout = view.findViewById(R.id.ll_submit_layout);
        inputName = view.findViewById(R.id.input_name);
        inputIdCard = view.findViewById(R.id.input_idcard);
        bankIconView = view.findViewById(R.id.iv_item_cards_icon);
        bankNameView = view.findViewById(R.id.tv_item_cards_card_name);
        bankChangeView = view.findViewById(R.id.tv_item_cards_card_switch);
        // The layout splits here. Unverified users get the name and ID inputs with a single bank
        // row, and verified users get the card chooser instead.
        boolean isIdentified = presenter.isIdentified();
        if (!isIdentified) {
            // A cached identity lookup prefills the masked name and ID. Without one, the default
            // agreement text is set and updateAgreementInfos(null) falls back to the presenter's
            // current list.
            if (BaseData.queryIdentityInfo != null)
                updateIdentityInfo(BaseData.queryIdentityInfo);
            else {
                AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
                updateAgreementInfos(null);
            }
            cardChooseLayout.setVisibility(View.GONE);
            llRealname.setVisibility(View.VISIBLE);
            llSubmitLayout.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_container_white));

            // Earlier registrations are cleared first, so only these two fields are registered
            // with util.
            util.clearEditTexts();
            util.addEditText(inputName.getEditText());
            inputName.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    // start 0 with before 0 means text was inserted at the beginning without
                    // replacing anything, e.g. the first character typed into an empty field.
                    // Later edits further along the name are not tracked.
                    if (start == 0 && before == 0) {
                        trackData("twoElementsVerify", "nameInput", "input");
                    }
                }
            });
            util.addEditText(inputIdCard.getEditText());
            inputIdCard.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Tracks when the ID field holds exactly one character, e.g. the first digit
                    // typed. It fires again if the field is cut back to one character.
                    if (editable != null && editable.length() == 1) {
                        trackData("twoElementsVerify", "identityNoInput", "input");
                    }
                }
            });

            // Both inputs share textChangeListener, which drops a prefilled identity when the user
            // clears a field or taps modify.
            inputName.setOnInputTextChangeListener(textChangeListener);
            inputIdCard.setOnInputTextChangeListener(textChangeListener);

            // The switch text and the arrow both ask the presenter to change the card.
            bankChangeView.setOnClickListener((view1) -> {
                if (presenter != null) {
                    presenter.changeCard();
                }
            });

            view.findViewById(R.id.iv_item_cards_next).setOnClickListener((view1) -> {
                if (presenter != null) {
                    presenter.changeCard();
                }
            });
        } else {
            cardChooseLayout.setVisibility(View.VISIBLE);
            // In the verified branch, a chooser selection goes through changeBankCard to update
            // the presenter, the agreements and the discount.
            cardChooseLayout.setOnItemSelectedListener(new BankCardChooseLayout.OnCardSelectListener() {
                @Override
                public void onSelect(SupportBankCard card) {
                    changeBankCard(card);
                }
            });
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            updateAgreementInfos(presenter.getCurrentSignAgreementInfos());
            llRealname.setVisibility(View.GONE);
            // With no white container background, the submit area also drops its side margins.
            llSubmitLayout.setBackground(null);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) llSubmitLayout.getLayoutParams();
            lp.rightMargin = 0;
            lp.leftMargin = 0;
            llSubmitLayout.setLayoutParams(lp);
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view returned by super is discarded, and the inflated layout wrapped in
        // MockDialogFragmentLayout is returned instead.
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View v = layoutInflater.inflate(R.layout.epaysdk_addcard_detail, null);
        initView(v);
        // initView has already bound the views, so any update method reached from initArguments
        // finds them in place.
        presenter.initArguments();
        return new MockDialogFragmentLayout(getContext(), v);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) {
            // Protocol tracking runs on every tap of next, before the real-name check.
            new TrackProtocolEventBiz().execute(getActivity(), tvAgreement, btnNext);
            checkRealNameStatus();
        }
    }

    protected void checkRealNameStatus() {
        // bizScene is global and is rewritten on every submit: set while the prefilled identity is
        // in use, and cleared to null otherwise.
        BaseData.bizScene = showUrsIdentity ? "BIND_CARD_OPTIMIZED_WITHOUT_IDENTITY" : null;
        boolean isIdentified = presenter.isIdentified();
        // Unverified users must pass the identity check first. handleDoneClick then runs from the
        // request's success callback.
        if (!isIdentified) {
            checkRealNameInfo();
        }else{
            handleDoneClick();
        }
    }

    private void handleDoneClick() {
        // A null presenter is reported with code EP1505 and a generic toast, and the flow stops.
        if(presenter!=null){
            trackData("cardTypeSelect", "nextButton", "click");
            presenter.doneClick();
        } else {
            ExceptionUtil.uploadSentry("EP1505");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    protected void checkRealNameInfo() {
        // The name is checked before the ID number, so with both empty only the name prompt
        // appears. Both must be non-empty to reach the request.
        String realName = inputName.getContent();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.show(getActivity(), "请填写本人姓名");
            return;
        }
        String idCard = inputIdCard.getContent();
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.show(getActivity(), "请输入身份证号");
            return;
        }
        requestCheckIdentityInfo(realName, idCard);
    }

    public void trackData(String page, String elementId, String action) {
        trackData(page, elementId, action, null);
    }

    public void trackData(String page, String elementId, String action, Map<String, String> map) {
        // For unverified users, cardTypeSelect events are renamed twoElementsVerify. The enter
        // event from onCreate passes a null page, so it skips this presenter call made before the
        // presenter exists.
        if ("cardTypeSelect".equals(page) && !presenter.isIdentified()) {
            page = "twoElementsVerify";
        }

        // A caller's map is filled in place rather than copied, so it holds the added attributes
        // when this returns.
        Map<String, String> trackMap = map == null ? new HashMap<>() : map;

        // Card attributes are added only once the presenter holds a card.
        if (presenter != null && presenter.card != null) {
            trackMap.put("bankId", presenter.card.bankId);
            trackMap.put("bankName", presenter.card.bankName);
            trackMap.put("cardType", presenter.card.cardType);
        }
        trackMap.put("isRealName", String.valueOf(BaseData.isRealName()));
        trackMap.put("epayBizType", CoreData.biz.getBindCardEpayBizType());

        // Called last, so a subclass can add or overwrite any attribute before the event is sent.
        appendAttrs(trackMap);
        EpayDaTrackUtil.trackEvent("cardBind", "noCardInputAddCard",
                page, elementId, action, trackMap);
    }

    /**
     * Empty by default; subclasses add extra tracking attributes here.
     */
    protected void appendAttrs(Map<String, String> map) {

    }

    // 更新银行卡选择视图
    public void updataCardChooseLayout(SupportAddBank supportAddBank) {
        // A null bank list is ignored.
        if (supportAddBank == null) {
            return;
        }
        // For verified users the full chooser is updated, and the button is enabled once it
        // reports a selection; it is never disabled here. Unverified users see only the default
        // card in the single bank row, which stays unchanged when there is none.
        if (presenter.isIdentified()) {
            cardChooseLayout.update(supportAddBank);
            if (getSelectedCard() != null) {
                setButtonEnable(true);
            }

        } else {
            SupportBankCard card = supportAddBank.getDefalutCard();
            if (card != null)
                updateShowCard(card);
        }
    }

    // 更新卡片展示
    public void updateShowCard(SupportBankCard card) {
        // Selection state, agreements and discount are updated first, then the row is redrawn:
        // bank name plus type name, and "切换" followed by getChangeCardType().
        changeBankCard(card);
        bankIconView.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(card.getIconUrl());
        bankNameView.setText(card.bankName + " " + card.getBankTypeName());
        bankChangeView.setText("切换" + card.getChangeCardType());
    }

    // 切换选中卡片 刷新签约协议
    public void changeBankCard(SupportBankCard card) {
        // The presenter must hold the new card before its agreement list is read on the next line.
        presenter.setSelectedCard(card);
        updateAgreementInfos(presenter.getCurrentSignAgreementInfos());
        updateDiscountInfo(card);
        // track
        trackData("cardTypeSelect", "cardType", "click");
    }

    // 更新签约协议
    public void updateAgreementInfos(ArrayList<SignAgreementInfo> signAgreementInfos) {
        // null means use the presenter's current agreement list.
        ArrayList<SignAgreementInfo> signAgreementInfoArrayList = signAgreementInfos;
        if (signAgreementInfoArrayList == null)
            signAgreementInfoArrayList = presenter.getCurrentSignAgreementInfos();
        tvAgreement.setAgreementList(signAgreementInfoArrayList);
    }

    public void setButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }

    public SupportBankCard getSelectedCard() {
        return cardChooseLayout.getSelectedCard();
    }

    // 更新金额优惠浮层
    public void updateDiscountInfo(SupportBankCard card) {
        // card must be non-null. The discount line shows only for a non-empty coupon description
        // and is hidden otherwise, so switching to a card without a coupon clears the previous
        // text.
        if (card.couponInfo != null && !TextUtils.isEmpty(card.couponInfo.amountDesc)) {
            tvOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText(card.couponInfo.amountDesc);
        } else {
            tvOrderDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both inputs. When the prefilled masked identity no longer holds, it is dropped so
     * the user types real values.
     */
    private InputItemLayout.OnInputTextChangeListener textChangeListener = new InputItemLayout.OnInputTextChangeListener() {
        @Override
        public void onInputTextChange(ContentWithSpaceEditText editText, String content, int start, int count) {
            // Acts only while a prefilled identity is shown and the callback reports a count of
            // zero.
            if (count == 0 && showUrsIdentity)
                resetUrsIdentity(editText);
        }

        @Override
        public void onModifyClick(ContentWithSpaceEditText editText) {
            // Tapping modify on either field clears both fields and puts focus on the name field.
            resetUrsIdentity(inputName.getEditText());
        }

        // Clears the cached lookup globally so a rebuilt page does not prefill it again. It also
        // empties both fields, leaves modify mode and restores the default agreement text and
        // list.
        private void resetUrsIdentity(EditText focusText) {
            showUrsIdentity = false;
            BaseData.queryIdentityInfo = null;
            inputName.getEditText().setText("");
            inputName.setModifyMode(false);
            inputIdCard.getEditText().setText("");
            inputIdCard.setModifyMode(false);
            focusText.requestFocus();
            //协议恢复
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            updateAgreementInfos(presenter.getCurrentSignAgreementInfos());
        }
    };

    public void updateIdentityInfo(QueryIdentityInfo queryIdentityInfo) {
        // The identity agreement is inserted at index 0 of the list the presenter returns, so it
        // is listed first.
        ArrayList<SignAgreementInfo> signAgreementInfos = presenter.getCurrentSignAgreementInfos();
        // Both the masked name and the masked ID must be non-empty to prefill. Otherwise only the
        // default agreement text is set.
        if (queryIdentityInfo != null && !TextUtils.isEmpty(queryIdentityInfo.maskedTrueName) && !TextUtils.isEmpty(queryIdentityInfo.maskedCertNo)) {
            showUrsIdentity = true;
            trackData("twoElementsVerify", "identityNoFill", "fill");
            trackData("twoElementsVerify", "nameFill", "fill");
            inputName.setContent(queryIdentityInfo.maskedTrueName);
            inputName.setModifyMode(true);
            inputIdCard.setContent(queryIdentityInfo.maskedCertNo);
            inputIdCard.setModifyMode(true);
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement_from_urs));
            if (queryIdentityInfo.agreementInfo != null)
                signAgreementInfos.add(0, queryIdentityInfo.agreementInfo);
        } else {
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
        }
        updateAgreementInfos(signAgreementInfos);
    }

    protected void requestCheckIdentityInfo(String realName, String idCard) {
        JSONObject params = new JsonBuilder().build();
        // Encrypted fields are added only when both values are non-empty, which checkRealNameInfo
        // ensures on the submit path.
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCard)) {
            // The name and ID are AES-encrypted with a key derived from the top controller bus,
            // then Base64-encoded into the request.
            String key = DigestUtil.getAesKey(ControllerRouter.getTopBus());
            String encodedName = SdkBase64.encode(AES.encode(realName, key));

            String encodedIdCard = SdkBase64.encode(AES.encode(idCard, key));

            LogicUtil.jsonPut(params, "trueName", encodedName);
            LogicUtil.jsonPut(params, "certNo", encodedIdCard);
        }
        HttpClient.startRequest("check_identity_info.htm", params, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                super.onUnhandledFail(activity, newBaseResponse);
                // After the default failure handling, retcode 069124 is also passed to dealError.
                if ("069124".equals(newBaseResponse.retcode)) {
                    dealError(newBaseResponse);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
                // Failed checks are tracked under nextButton callResult with the result, code,
                // message and request id. The return value is left to the superclass.
                Map<String, String> map = new HashMap<>();
                map.put("result", "FAILED");
                map.put("errorSource", "after");
                map.put("errorCode", newBaseResponse.retcode);
                map.put("errorMsg", newBaseResponse.retdesc);
                map.put("frid", clientRequestId);
                trackData("cardTypeSelect", "nextButton", "callResult", map);
                return super.parseFailureBySelf(newBaseResponse);
            }

            @Override
            public void success(FragmentActivity activity, Object obj) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "SUCCESS");
                map.put("frid", clientRequestId);
                trackData("cardTypeSelect", "nextButton", "callResult", map);
                // 实名校验通过后保存实名信息
                if (presenter != null) {
                    presenter.initRealNameInfo(idCard, realName);
                }
                handleDoneClick();
            }
        });
    }

    /**
     * Empty hook for subclasses, reached only for retcode 069124.
     */
    protected void dealError(NewBaseResponse newBaseResponse) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page entry is tracked before the presenter exists. initPresenter must run here because
        // onCreateView and initView use presenter.
        trackData(null, null, "enter");
        initPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards each resume to the presenter.
        presenter.hostResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment also finishes its host activity.
        getActivity().finish();
    }

    @Override
    public boolean onDialogBackPressed() {
        // An open agreement sheet is dismissed first. Then the fragment and host activity close
        // and the activity is popped from the manager, and returning true marks the back press as
        // handled.
        if (tvAgreement != null && tvAgreement.isActionSheetShow())
            tvAgreement.disMissSheet();
        dismissAllowingStateLoss();
        getActivity().finish();
        FrameworkActivityManager.getInstance().popActivity(getActivity());
        return true;
    }
}
