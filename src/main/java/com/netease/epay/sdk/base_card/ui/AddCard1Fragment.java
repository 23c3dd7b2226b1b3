/*
 * Fragment screen for entering a bank card number when binding a card; it later adds a phone
 * field, optional CVV2 and expiry inputs, and an agreement row. Setup runs from onViewCreated
 * through initView, which wires the card field, scan entry and confirm button, then fills the
 * order or guide header. A text watcher on the card field tracks the count of digits without
 * spaces, and calls queryCardBin and logs a tracking event once enough digits are present. Callers
 * drive the later stages through the IAddCardView methods: updateAgreementAndButton stores flags
 * and agreements that initBankInputItemView then uses to build the form. The empty protected
 * methods are hooks for subclasses, and all tracking goes through trackData.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.CreditCardDatePickDialog;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.VerticalTwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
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
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddCard1Fragment extends FullSdkFragment implements IAddCardView, View.OnClickListener {

    protected Button btnNext;

    private LinearLayout llAgreement;
    private AgreementTextView tvAgreement;
    protected TextView tvOrderDiscount;
    protected View rootView;
    private InputLayout inputLayout;
    private View inputPhoneDivider;
    private InputItemLayout inputPhoneLayout;

    // 默认协议
    private ArrayList<SignAgreementInfo> defaultSignAgreementInfos;
    // 是否需要cvv2及有效期输入
    private boolean isNeedCvv2 = false;
    private boolean showPeriod = true;

    /**
     * btnNext is still null when this field is initialised, so initAddCardView attaches the real
     * button with setButton once the view exists.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);

    /**
     * Expiry value from the date picker; it stays null until a date is chosen in the period item.
     */
    private String creditExpire = null;

    protected TextView tvAddCardNumGuide;// 添加银行卡文字提示部分
    private ContentWithSpaceEditText cardLayout;// 银行卡号编辑
    /**
     * While this is empty, the confirm click stops with a toast before the card number is checked;
     * showCardInfo sets it.
     */
    private String cardInfo;// 银行卡类型
    private InputItemLayout inputCardTypeLayout;
    private View inputCardTypeDivider;
    private View scanView;

    //记录卡号输入状态，用于识别卡bin
    private int cardNumInputStart = 0; //数字起点
    private int cardNumLength = 0; //去除空格后的卡号长度

    /**
     * Called from onViewCreated. The card field and buttons are wired first, and only then does
     * updateOrderInfo look up tvOrderDiscount, so the card watcher null-checks that view.
     */
    public void initView() {
        tvAddCardNumGuide = findV(R.id.tv_addcardnum_guide);
        tvAddCardNumGuide.setText("输入卡号添加");

        View queryView = findV(R.id.tv_query_card_num);
        queryView.setOnClickListener(this);

        initAddCardView();

        updateOrderInfo();
    }

    private void initAddCardView() {
        cardLayout = findV(R.id.input_card);
        cardLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);
        cardLayout.setHint("输入您的银行卡号");
        // Typed input is limited to digits, '*' and space. setText calls, such as the scan result
        // or the masked re-sign number, are not filtered by this listener.
        cardLayout.setKeyListener(DigitsKeyListener.getInstance("0123456789* "));
        cardLayout.setCompoundDrawables(null, null, null, null);
        scanView = findV(R.id.ll_camera_scan);
        // The scan entry starts hidden unless updateScanViewVisible allows it, and
        // afterTextChanged hides it again whenever the field is non-empty.
        updateScanViewVisible(scanView);

        scanView.setOnClickListener(v -> {
            // 扫卡
            ControllerRouter.route("bankcardScan",
                    getActivity(),
                    ControllerJsonBuilder.getBankScanJson(BaseData.userName), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            if (result.isSuccess) {
                                cardLayout.setText(result.msg);
                            } else {
                                // Any failure whose code is not FC0000 shows its message as a
                                // toast; a failure with that code is dropped without a message.
                                if (!"FC0000".equals(result.code)) {
                                    ToastUtil.show(getContext(), result.msg);
                                }
                            }
                        }
                    });
        });

        addCardLayoutListener();

        llAgreement = findV(R.id.llAgreement);
        tvAgreement = findV(R.id.tvAgreement);

        btnNext = findV(R.id.btn_next);
        btnNext.setText("确认");
        btnNext.setOnClickListener(this);
        // 默认绑卡使用，后续可能有changed
        util.setButton(btnNext);
        // At first only the card field is bound to the button; showPrefillMobilePhone and
        // initBankInputItemView rebind it later with the phone field added.
        util.addEditText(cardLayout);

        inputCardTypeLayout = findV(R.id.input_card_type);
        inputCardTypeDivider = findV(R.id.divider_input_card_type);
        inputPhoneDivider = findV(R.id.divider_input_phone);
        inputPhoneLayout = findV(R.id.input_phone);

        inputLayout = findV(R.id.inputLayout);
    }

    /**
     * 添加cardLayout输入真实卡号监听，识别卡bin
     */
    private void addCardLayoutListener() {
        cardLayout.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An insertion at position 0 that replaces nothing clears the discount text, for
                // example the first digit typed into an empty field. afterTextChanged puts
                // amountDesc back when the field becomes empty again.
                if (start == 0 && before == 0 && tvOrderDiscount != null) {
                    tvOrderDiscount.setText("");
                }

                if (s == null) {
                    return;
                }
                String s_text = s.toString();
                // An emptied field resets both counters, so the next number entered is treated as
                // a fresh input.
                if (TextUtils.isEmpty(s_text)) {
                    cardNumInputStart = 0;
                    cardNumLength = 0;
                    return;
                }
                String cardNo = s_text.replace(" ", "");
                //长度未变则不重复处理
                if (cardNumLength == cardNo.length()) {
                    return;
                }
                cardNumInputStart = start;
                cardNumLength = cardNo.length();
                // The query fires when the number reaches exactly 12 digits while typing (11 to
                // 12). It also fires when the whole text is replaced from position 0 with 12 or
                // more digits, as with a paste into an empty field or a scan result. Typing a 13th
                // digit gives start greater than 0 and length 13, so it does not query again.
                if (cardNumLength == 12 || (cardNumInputStart == 0 && cardNumLength >= 12)) {
                    queryCardBin(cardNo);
                    //添加埋点，输入完整卡号信息
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("cardNum", String.valueOf(cardNumLength));
                    // Safe because both branches of the condition above guarantee cardNumLength is
                    // at least 12; only the 6-digit bank identification prefix and the length are
                    // tracked, not the full number.
                    dataMap.put("cardPrefix", cardNo.substring(0, 6));
                    trackData("normalBind", "cardNoInput", "input", dataMap);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is treated as empty text.
                String str = s != null ? s.toString() : "";
                if (str.length() == 0) {
                    // 刚刚删除即为空
                    cardLayout.setCompoundDrawables(null, null, null, null);
                    updateScanViewVisible(scanView);
                    if ((tvOrderDiscount != null) && (!TextUtils.isEmpty(BaseData.amountDesc))) {
                        tvOrderDiscount.setVisibility(View.VISIBLE);
                        tvOrderDiscount.setText(BaseData.amountDesc);
                    }
                } else {
                    // A non-empty field shows the clear icon in place of the scan entry; the empty
                    // branch above removes the icon and rechecks whether scanning is allowed.
                    cardLayout.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
                    scanView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 更新订单信息
     */
    private void updateOrderInfo() {
        TextView tvCardOrderGuide = findV(R.id.tv_addcard_top_guide);
        TextView tvCardOrderGuideNote = findV(R.id.tv_addcard_top_guide_tip);

        TextView tvOrderTitle = findV(R.id.tv_paymethod_order_title);
        TextView tvOrderAmount = findV(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = findV(R.id.tv_paymethod_order_discount);
        // When the amount can't be shown, the header shows the guide text and note; otherwise it
        // shows the order title and amount.
        if (cannotShowOrderAmount()) {
            //顶部提示语
            tvCardOrderGuide.setText(getTopGuideContent());
            tvCardOrderGuide.setVisibility(View.VISIBLE);
            tvCardOrderGuideNote.setVisibility(View.VISIBLE);
            tvOrderTitle.setVisibility(View.GONE);
            tvOrderAmount.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            tvOrderTitle.setVisibility(View.VISIBLE);
            AddCardUtils.updateMomeny(tvOrderAmount);
            tvCardOrderGuide.setVisibility(View.GONE);
            tvCardOrderGuideNote.setVisibility(View.GONE);
        }

        //是否展示优惠内容
        if (!TextUtils.isEmpty(BaseData.amountDesc)) {
            tvOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText(BaseData.amountDesc);
            tvCardOrderGuideNote.setVisibility(View.GONE);
        } else {
            tvOrderDiscount.setVisibility(View.GONE);
        }

    }

    //顶部显示的提示语内容
    protected String getTopGuideContent() {
        return "添加银行卡";
    }

    //是否不显示订单金额
    protected boolean cannotShowOrderAmount() {
        return AddCardUtils.cannotShowOrderAmount();
    }

    @Override
    protected void back(View v) {
        trackData("topNavigationBar", "back", "click", null);
        super.back(v);
    }

    @Override
    public boolean backKeyAction() {
        // has actionsheet? dimiss it.
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.disMissSheet();
            return true;
        } else {
            return super.backKeyAction();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackData(null, null, "enter", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment container attaches the returned view.
        rootView = inflater.inflate(R.layout.epaysdk_frag_addcard1, null);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            LogicUtil.hideSoftInput(getActivity());
            // Checks run in a fixed order: card type first, then an empty number (silently
            // ignored), then a number shorter than 13 digits, which asks for confirmation before
            // continuing.
            if (TextUtils.isEmpty(cardInfo)) {
                ToastUtil.show(getActivity(), "请选择银行卡类型");
                return;
            }
            String cardNo = cardLayout.getTextWithoutSpace();
            if (TextUtils.isEmpty(cardNo)) {
                return;
            }
            if (cardNo.length() < 13) {
                // 弹窗提示卡号不完整
                VerticalTwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getMsg() {
                        return getString(R.string.epaysdk_addcard_num_uncompleted_tip);
                    }

                    @Override
                    public String getLeft() {
                        return getString(R.string.epaysdk_addcard_num_uncompleted_ok);
                    }

                    @Override
                    public String getRight() {
                        return getString(R.string.epaysdk_addcard_num_uncompleted_repeat);
                    }

                    @Override
                    public void leftClick() {
                        // Choosing to continue submits the short number as it is, through the same
                        // hook used for complete numbers.
                        nextClick(cardNo);
                        trackData("cardNoIncompletePop", "continueBind", "click", null);
                    }

                    @Override
                    public void rightClick() {
                        cardLayout.requestFocus();
                        trackData("cardNoIncompletePop", "renewInput", "click", null);
                    }
                }).show(getFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                //添加埋点
                trackData("cardNoIncompletePop", null, "enter", null);
                return;
            }
            nextClick(cardNo);
        } else if (v.getId() == R.id.tv_query_card_num) {
            if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                WebViewDialogActivity.startActivity(getActivity(), BaseData.queryCardGuideUrl);
            }
            trackData("normalBind", "cardNoSelect", "click", null);
        }
    }

    /**
     * Empty hook that subclasses override to submit the space-free card number.
     */
    protected void nextClick(String cardNo) {

    }

    @Override
    public void setReSignCard(String tailCardNum, boolean fillCardNum) {
        if (cardLayout != null) {
            if (fillCardNum) {
                // Fills a masked number ending in the given tail digits and locks the field.
                // Otherwise the tail digits only appear in the hint, and the user types the full
                // number.
                cardLayout.setText("**** **** **** " + tailCardNum);
                cardLayout.setEnabled(false);
                cardLayout.setCompoundDrawables(null, null, null, null);
            } else {
                cardLayout.setHint(getString(R.string.epaysdk_pls_input_tail_cardnum, tailCardNum));
            }
        }
    }

    @Override
    public void showCardInfo(String cardInfo) {
        this.cardInfo = cardInfo;
        //展示选择银行和卡类型
        inputCardTypeLayout.setVisibility(View.VISIBLE);
        inputCardTypeDivider.setVisibility(View.VISIBLE);
        // An empty card type shows a placeholder prompt; tapping the row calls the changeCard
        // hook.
        inputCardTypeLayout.setContent(TextUtils.isEmpty(cardInfo) ? "选择银行和卡类型" : cardInfo);
        inputCardTypeLayout.setListener(v -> {
            changeCard();
        });
        // Identified cards keep the button text that initBankInputItemView sets; otherwise the
        // button reads as a step forward.
        if (!isIdentified()) {
            btnNext.setText("下一步");
        }
    }

    protected void changeCard() {

    }

    @Override
    public void showInputAllInfo() {
        TrackProtocolEventBiz trackProtocolEventBiz = new TrackProtocolEventBiz();
        trackProtocolEventBiz.execute(getActivity(), tvAgreement, btnNext);
    }

    @Override
    public void setButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }

    @Override
    public void showPrefillMobilePhone(String prefillMobilePhone) {
        // A non-empty number that matches what is already shown is ignored. Any other value, empty
        // included, shows the phone row and binds both the card and phone fields to the button.
        if (!TextUtils.isEmpty(prefillMobilePhone) && TextUtils.equals(prefillMobilePhone, inputPhoneLayout.getContent())){
            return;
        }
        inputPhoneDivider.setVisibility(View.VISIBLE);
        inputPhoneLayout.setVisibility(View.VISIBLE);
        inputPhoneLayout.setContent(prefillMobilePhone);

        util.clearEditTexts();
        util.addEditText(cardLayout);
        util.addEditText(inputPhoneLayout.getEditText());
    }

    //是否已识别，子类可重写
    protected boolean isIdentified() {
        return false;
    }

    @Override
    public InputLayout getInputLayout() {
        return inputLayout;
    }

    @Override
    public String getMobilePhone() {
        return inputPhoneLayout.getContent();
    }

    @Override
    public boolean isInputCardTypeVisible() {
        return inputCardTypeLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void initBankInputItemView(boolean createInputLayout) {
        // Uses defaultSignAgreementInfos, isNeedCvv2 and showPeriod as last stored by
        // updateAgreementAndButton, so that call must come first for new gate settings to take
        // effect.
        if (isIdentified()) {
            // 卡号和手机号输入框绑定按钮
            util.clearEditTexts();
            util.addEditText(cardLayout);
            util.addEditText(inputPhoneLayout.getEditText());

            inputPhoneDivider.setVisibility(View.VISIBLE);
            inputPhoneLayout.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);

            btnNext.setText("同意协议并继续");

            // 展示协议和按钮
            llAgreement.setVisibility(View.VISIBLE);
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            tvAgreement.setAgreementList(defaultSignAgreementInfos);

            if (createInputLayout) {
                // InputItem区域填信息
                inputLayout.setVisibility(View.VISIBLE);
                // The item area is cleared before items are added, so repeated calls rebuild it
                // rather than adding duplicates.
                inputLayout.clear();

                // Per the field comment, item 5 is the CVV2 entry. When it is present its keyboard
                // action is set to done.
                if (isNeedCvv2) {
                    //需要cvv2时添加cvv2输入框
                    inputLayout.add(5);
                    inputLayout.getItem(5).setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                if (showPeriod) {
                    InputItem periodItem = inputLayout.createItem(6);
                    if (periodItem != null) {
                        periodItem.listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CreditCardDatePickDialog.show(getActivity(), new CreditDatePickListener() {
                                    @Override
                                    public void onDateSet(String displayDate, String expireDate) {
                                        // The picker's display text goes into item 6, while the
                                        // separate expire value is stored and passed to the
                                        // updateCreditExpire hook.
                                        inputLayout.getItem(6).setContent(displayDate);
                                        creditExpire = expireDate;
                                        updateCreditExpire(creditExpire);
                                    }
                                });
                            }
                        };
                    }

                    inputLayout.add(periodItem);
                }

                // Items are inflated only after all of them are added; bindButton then links their
                // fields to the same button helper as the card and phone fields.
                inputLayout.inflate();
                inputLayout.bindButton(util);
            }
        }
        updateViews(getView());
    }

    protected void queryCardBin(String cardno) {

    }

    @Override
    public void trackData(String pageName, String actionName, String eventType, Map<String, String> params) {
        //添加通用字段
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("bizNo", BaseData.getBus().orderId);
        //是否已实名
        params.put("isRealName", String.valueOf(BaseData.isRealName()));
        params.put("epayBizType", CoreData.biz.getBindCardEpayBizType());

        EpayDaTrackUtil.trackEvent("cardBind", "cardInfoInput", pageName, actionName, eventType, params);
    }

    protected void updateCreditExpire(String creditExpire) {

    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg discountData) {

    }

    @Override
    public void updateAgreementAndButton(BankPayGateInfo bankPayGateInfo) {
        if (bankPayGateInfo == null) {
            return;
        }
        // Agreements are only stored here; they are shown when initBankInputItemView runs.
        defaultSignAgreementInfos = bankPayGateInfo.signAgreementInfos;

        PayGateInfo payGateInfo = bankPayGateInfo.payGateInfo;
        // Without pay gate info, the previous CVV2 and period flags are kept.
        if (payGateInfo != null) {
            // 更新是否要显示cvv2及有效期input
            isNeedCvv2 = payGateInfo.isNeedCvv2;
            showPeriod = payGateInfo.showPeriod;
        }
    }

    public void updateScanViewVisible(View scanView) {
        // Scanning is shown only when bank OCR is supported and the stored scan preference is
        // true; if the preference was never written, it counts as false.
        int visible = View.GONE;
        if (ControllerRouter.isSupportBankOcr() && SharedPreferencesUtil.readBoolean(getContext(),
                "epaysdk_bankcard_scan_state", false)) {
            visible = View.VISIBLE;
        }
        scanView.setVisibility(visible);
    }

}
