/*
 * Runs the add-bank-card screen. Typing a bank name searches the bank list, and typing a card
 * number switches the screen to an input form, so the text watchers move between the two states as
 * the text changes. Once 12 digits are entered, the card number goes to firstPresenter for a
 * card-bin query. The IAddCardView methods (showCardInfo, updateAgreementAndButton,
 * initBankInputItemView, showPrefillMobilePhone, showDiscount) then reveal the card-type row, the
 * phone field, extra input items and the agreement. A scan tap sends a local broadcast; the
 * receiver registered in onCreate turns it into a bankcardScan route whose result fills the card
 * number, and every user event is reported through trackData.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.CreditCardDatePickDialog;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.VerticalTwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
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
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.presenter.AddCardPresenter;
import com.netease.epay.sdk.base_card.presenter.IAddCardPresenter;
import com.netease.epay.sdk.base_card.ui.view.CardBankListView;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the card field, the bank list and the form rows in step. The hooks named presenter and
 * firstPresenter are only null-checked and called here; calls such as nextClick and changeCard do
 * nothing useful until firstPresenter is set.
 */
public class AddCardFragment extends FullSdkFragment implements IAddCardView, View.OnClickListener {
    private CardBankAdapter adapter;

    protected IAddCardPresenter firstPresenter;
    protected Button btnNext;
    private ContentWithSpaceEditText cardLayout;
    private LinearLayout llAgreement;
    private AgreementTextView tvAgreement;

    private TextView tvInputCardHint;
    private TextView tvOrderDiscount;

    protected CardBankListView lvBanks;
    protected AddCardPresenter presenter;

    /**
     * Filled by updateAgreementAndButton and shown under the agreement text by
     * initBankInputItemView, so that update has to come first or the list is null.
     */
    private ArrayList<SignAgreementInfo> defaultSignAgreementInfos;

    private View scanView; //输银行卡视图上的scan

    private InputItemLayout inputPhoneLayout;
    private View inputPhoneDivider;

    private InputLayout inputLayout;

    private InputItemLayout inputCardTypeLayout;
    private View inputCardTypeDivider;

    /**
     * Registered in onCreate and unregistered in onDestroy for the same action string that both
     * scan views send. This lets the inner and outer scan buttons share one routing path.
     */
    BroadcastReceiver bankScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ControllerRouter.route("bankcardScan", getActivity(), ControllerJsonBuilder.getBankScanJson(BaseData.userName), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    // On success, result.msg holds the scanned number and is pushed into the list
                    // view's card field. Any failure whose code differs from FC0000 shows
                    // result.msg as a toast; FC0000 is passed over silently.
                    if (result.isSuccess) {
                        lvBanks.setBankCardNumber(result.msg);
                    } else if (!"FC0000".equals(result.code)) {
                        ToastUtil.show(getContext(), result.msg);
                    }
                }
            });
        }
    };

    /**
     * The button is attached again by setButton in initAddCardView once btnNext has been found.
     * The util's edit-text list is rebuilt whenever the phone row or extra input items appear.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    /**
     * Set by showCardInfo. The next button refuses to continue while it is empty and asks the user
     * to pick a card type.
     */
    private String cardInfo;
    /**
     * Holds the expiry value from the date picker, forwarded to the presenter right after it is
     * set.
     */
    private String creditExpire = null;
    /**
     * Both flags come from the gate info in updateAgreementAndButton and decide which extra input
     * items initBankInputItemView builds. Period defaults to shown and CVV2 to not needed.
     */
    private boolean isNeedCvv2 = false;
    private boolean showPeriod = true;
    /**
     * Both track the last digit count and change start seen by onTextChanged, so the card-bin
     * query fires on a real length change and not on each space the field inserts.
     */
    private int cardNumInputStart = 0, cardNumLength = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackData(null, null, "enter", null);

        // Registered before the view exists, because the scan views can only broadcast after
        // onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bankScanReceiver, new IntentFilter("com.netease.epaysdk.scan.bankcard"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and initView wires every child before the view
        // is returned.
        rootView = inflater.inflate(R.layout.epaysdk_frag_addcard, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // presenter.initView runs only after the view tree is complete, since it may touch views
        // that initView has just found.
        if (presenter != null) {
            presenter.initView();
        }
    }

    /**
     * Fills the list's header view. If the header is missing, nothing changes and tvOrderDiscount
     * stays null, which is why showDiscount and the text watcher check it for null.
     */
    public void updateOrderInfo(SupportCouponInfo supportCouponInfo) {
        View headerView = getHeaderView();
        if (headerView == null) {
            return;
        }
        TextView tvAddBankTopGuide = headerView.findViewById(R.id.tv_addcard_top_guide);
        TextView tvAddBankTopGuideTip = headerView.findViewById(R.id.tv_addcard_top_guide_tip);

        TextView tvNameTitle = headerView.findViewById(R.id.tv_paymethod_order_title);
        TextView tvName = headerView.findViewById(R.id.tv_paymethod_order_amount);
        tvOrderDiscount = headerView.findViewById(R.id.tv_paymethod_order_discount);

        // Shows either the guide title and tip, or the order amount, never both. A coupon
        // description further down also hides the tip.
        if (cannotShowOrderAmount()) {
            tvAddBankTopGuide.setText(getTopGuideContent());
            tvAddBankTopGuide.setVisibility(View.VISIBLE);
            tvAddBankTopGuideTip.setVisibility(View.VISIBLE);

            tvNameTitle.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
            tvOrderDiscount.setVisibility(View.GONE);
        } else {
            tvNameTitle.setVisibility(View.VISIBLE);
            AddCardUtils.updateMomeny(tvName);

            tvAddBankTopGuide.setVisibility(View.GONE);
            tvAddBankTopGuideTip.setVisibility(View.GONE);
        }
        if (supportCouponInfo != null && !TextUtils.isEmpty(supportCouponInfo.amountDesc)) {
            // The description is kept in BaseData so that afterTextChanged can show it again when
            // the card field is emptied.
            BaseData.amountDesc = supportCouponInfo.amountDesc;
            tvOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText(BaseData.amountDesc);
            tvAddBankTopGuideTip.setVisibility(View.GONE);
        } else {
            tvOrderDiscount.setVisibility(View.GONE);
        }
    }

    public void initView(View view) {
        View cameraScanOutside = view.findViewById(R.id.ll_camera_scan_outside);
        // The outer scan button is visible only when bank OCR is supported and the saved scan flag
        // is true.
        updateScanViewVisible(cameraScanOutside);//根据是否需要OCR能力来决定扫描按钮是否可见

        cameraScanOutside.setOnClickListener(this);
        lvBanks = view.findViewById(R.id.lv_banks);
        adapter = new CardBankAdapter(getContext());
        lvBanks.setAdapter(adapter);
        // Routes list events back into this fragment's overridable hooks. Filtering defaults to
        // false, and the recommend-bank jump is empty here but is still tracked.
        lvBanks.setOnCardBankListViewChangedListener(new CardBankListView.OnCardBankListViewChangedListener() {
            @Override
            public boolean filter() {
                return bankFilter();
            }

            @Override
            public void jumpToAddBankPage(SupportAddBank supportAddBank) {
                jumpToBankPage(supportAddBank);
            }

            @Override
            public void setScanViewVisible(View cameraScanStub) {
                updateScanViewVisible(cameraScanStub);//根据是否支持OCR，决定scan按钮是否可见
            }

            @Override
            public void jumpToRecommendBankList(String cardNum) {
                jumpToRecommendBanks(cardNum);
                trackData("recommendBankBind", "recommendBank", "click", null);
            }
        });
        // The whole fragment view is handed to the list as its overlay.
        lvBanks.setOverlayView(view); // 设置顶层View
        initAddCardView();
    }

    protected void jumpToRecommendBanks(String cardNum) {
    }

    private void initAddCardView() {
        cardLayout = findV(R.id.input_card);
        // Sets the Done action so the keyboard offers Done rather than Next on the card field.
        cardLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tvInputCardHint = findV(R.id.tv_input_card_hint);
        tvInputCardHint.setVisibility(View.VISIBLE);

        scanView = findV(R.id.ll_camera_scan);
        // The inner scan button sends the same local broadcast as the outer one, so the routing in
        // bankScanReceiver handles both.
        scanView.setOnClickListener((v) -> {
            Intent intent = new Intent("com.netease.epaysdk.scan.bankcard");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        });
        addCardLayoutListener();

        llAgreement = findV(R.id.llAgreement);
        tvAgreement = findV(R.id.tvAgreement);
        btnNext = findV(R.id.btn_next);
        // The button starts hidden with the text 确认. Later calls change its text to 同意协议并继续 for
        // identified users and 下一步 for others.
        btnNext.setText("确认");
        btnNext.setVisibility(View.GONE);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicUtil.hideSoftInput(getActivity());
                // A card type has to be chosen first: showCardInfo sets cardInfo, and an empty
                // value stops here with a toast.
                if (TextUtils.isEmpty(cardInfo)) {
                    ToastUtil.show(getActivity(), "请选择银行卡类型");
                    return;
                }
                String cardNum = cardLayout.getTextWithoutSpace();
                if (TextUtils.isEmpty(cardNum)) {
                    return;
                }
                // Digits only, spaces removed. Fewer than 13 digits, for example 6222 0212 34
                // giving 10 digits, opens a confirm dialog. Its left button continues with the
                // short number and its right button refocuses the field for re-entry. Thirteen or
                // more digits go straight to nextClick.
                if (cardNum.length() < 13) {
                    TwoButtonMessageFragment fragment = VerticalTwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public String getLeft() {
                            return getString(R.string.epaysdk_addcard_num_uncompleted_ok);
                        }

                        @Override
                        public String getMsg() {
                            return getString(R.string.epaysdk_addcard_num_uncompleted_tip);
                        }

                        @Override
                        public String getRight() {
                            return getString(R.string.epaysdk_addcard_num_uncompleted_repeat);
                        }

                        @Override
                        public void leftClick() {
                            nextClick(cardNum);
                            trackData("cardNoIncompletePop", "continueBind", "click", null);
                        }

                        @Override
                        public void rightClick() {
                            cardLayout.requestFocus();
                            trackData("cardNoIncompletePop", "renewInput", "click", null);
                        }
                    });
                    fragment.show(getFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                    trackData("cardNoIncompletePop", null, "enter", null);
                } else {
                    nextClick(cardNum);
                }
            }
        });
        // From here the util watches the card field and drives btnNext through it.
        util.setButton(btnNext);
        util.addEditText(cardLayout);

        // These rows start out hidden. showCardInfo, initBankInputItemView and
        // showPrefillMobilePhone reveal them, and showBankCardListView hides them all again.
        inputCardTypeLayout = findV(R.id.input_card_type);
        inputCardTypeDivider = findV(R.id.divider_input_card_type);
        inputPhoneDivider = findV(R.id.divider_input_phone);
        inputPhoneLayout = findV(R.id.input_phone);

        inputLayout = findV(R.id.inputLayout);
    }

    protected void updateCreditExpire(String creditExpire) {
        if (firstPresenter != null) {
            firstPresenter.updateCreditExpire(creditExpire);
        }
    }

    protected void queryCardBin(String cardNum) {
        if (firstPresenter != null) {
            firstPresenter.queryCardBin(cardNum);
        }
    }

    private void hideBankCardListView() {
        // Passing null with true to the list hides the bank list while the user is entering a
        // numeric card number.
        lvBanks.updateListData(null, true);
    }

    /**
     * Returns the screen to search mode: every form row, the agreement and the button are hidden,
     * and the button text goes back to 确认 for the next time it appears.
     */
    private void showBankCardListView() {
        inputCardTypeLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        inputCardTypeDivider.setVisibility(View.GONE);
        inputPhoneDivider.setVisibility(View.GONE);
        inputPhoneLayout.setVisibility(View.GONE);
        llAgreement.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnNext.setText("确认");
    }

    protected boolean isIdentified() {
        // Unlike the other forwarding methods, this call has no null check on firstPresenter.
        return firstPresenter.isIdentified();
    }

    protected String getTopGuideContent() {
        return "添加银行卡";
    }

    /**
     * Subclasses can override this; the base version defers to AddCardUtils.
     */
    protected boolean cannotShowOrderAmount() {
        return AddCardUtils.cannotShowOrderAmount();
    }

    protected void nextClick(String cardNum) {
        if (firstPresenter != null) {
            // The button is disabled before the request so a second tap cannot send it twice.
            // setButtonEnable is the view hook through which it can be turned on again.
            btnNext.setEnabled(false); //防重点
            firstPresenter.nextClick(cardNum);
        } else {
            // Without a presenter, the card number cannot be submitted; an error report is
            // uploaded and a generic toast is shown.
            ExceptionUtil.uploadSentry("EP1922_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void setButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }

    public void jumpToOneKeyAddCardBankList() {
        // Uses presenter, not firstPresenter, and does not check it for null.
        presenter.jumpToOneKeyAddCardBankList();
    }

    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> banks) {
    }

    public void updateBankListView(ArrayList<SupportAllBank> banks) {
        adapter.setData(banks);
        // The click listener is set again on every data update so list taps always land in
        // jumpToBankPage. The letter index is rebuilt from the adapter's new data.
        adapter.setOnItemClickListener(addBank -> jumpToBankPage(addBank));
        lvBanks.updateArrLetters(adapter.getArrLetters());
    }

    /**
     * 更新推荐银行列表
     */
    public void updateRecommendBanks(ArrayList<SupportAllBank> banks) {
        lvBanks.updateRecommendBanks(banks);
    }

    /**
     * The base version only clears search focus and tracks the tap. A search-list tap, while the
     * adapter is filtering, wins over the gate-sign case. A tap that is neither filtered nor
     * gate-sign is not tracked.
     */
    public void jumpToBankPage(SupportAddBank addBank) {
        lvBanks.clearSearchFocus();
        Map<String, String> result = new HashMap<>();
        if (addBank != null)
            result.put("recommendInfo", addBank.bankName);

        if (adapter.isFilter()) {
            trackData("searchBankBind", "searchBankList", "click", result);
        } else if (addBank != null && addBank.supportGateSign()) {
            trackData("noCardInputBind", "noCardInputList", "click", result);
        }
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    public boolean bankFilter() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, then lets firstPresenter release its resources
        // if one was set.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bankScanReceiver);
        if (firstPresenter != null) {
            firstPresenter.destory();
        }
    }

    @Override
    public String getMobilePhone() {
        return inputPhoneLayout.getContent();
    }

    @Override
    public boolean isInputCardTypeVisible() {
        // Lets the presenter tell whether showCardInfo has already revealed the card-type row.
        return inputCardTypeLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public View getHeaderView() {
        return lvBanks.getHeaderView();
    }

    /**
     * The list's own hint is refreshed first. For identified users the text hint then includes the
     * masked real name from BaseData, and unidentified users keep the layout text.
     */
    public void updateInputCardHint() {
        if (lvBanks != null) {
            lvBanks.updateInputCardHint();
        }
        if (tvInputCardHint == null) {
            return;
        }
        IdentityInfo identityInfo = BaseData.identityInfo;
        if (identityInfo != null && identityInfo.identified) {
            tvInputCardHint.setText(String.format("输入银行名称或%s的银行卡号", identityInfo.trueNameMask));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the outer scan view uses this fragment as its click listener. It sends the scan
        // broadcast and tracks the photo tap.
        if (v.getId() == R.id.ll_camera_scan_outside) {
            //添加日志埋点
            Intent intent = new Intent("com.netease.epaysdk.scan.bankcard");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            trackData("normalBind", "cardPhoto", "click", null);
        }
    }

    public void updateScanViewVisible(View cameraScanStub) {
        // Both conditions must hold. The preference defaults to false, so the scan button stays
        // hidden until something saves the flag as true.
        cameraScanStub.setVisibility((ControllerRouter.isSupportBankOcr() && SharedPreferencesUtil.readBoolean(getContext(), "epaysdk_bankcard_scan_state", false)) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void back(View v) {
        // The back tap is tracked before the base class handles navigation.
        trackData("topNavigationBar", "back", "click", null);
        super.back(v);
    }

    @Override
    public void updateAgreementAndButton(BankPayGateInfo bankGateInfo) {
        // A null gate info leaves the previous flags and agreement list in place. A gate info
        // without payGateInfo updates only the agreement list.
        if (bankGateInfo == null)
            return;
        defaultSignAgreementInfos = bankGateInfo.signAgreementInfos;
        if (bankGateInfo.payGateInfo != null) {
            isNeedCvv2 = bankGateInfo.payGateInfo.isNeedCvv2;
            showPeriod = bankGateInfo.payGateInfo.showPeriod;
        }
    }

    @Override
    public void initBankInputItemView(boolean showInputItems) {
        // Unidentified users skip the whole phone and agreement setup, and only updateViews runs.
        if (isIdentified()) {
            // The watched list is rebuilt as card plus phone so the button can reflect both
            // fields.
            util.clearEditTexts();
            util.addEditText(cardLayout);
            util.addEditText(inputPhoneLayout.getEditText());
            inputPhoneDivider.setVisibility(View.VISIBLE);
            inputPhoneLayout.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText("同意协议并继续");
            llAgreement.setVisibility(View.VISIBLE);
            AddCardUtils.updateAgreementView(tvAgreement, getString(R.string.epaysdk_addcard_detail_agreement));
            tvAgreement.setAgreementList(defaultSignAgreementInfos);
            // Extra items are rebuilt from scratch. Item 5 is added with the Done action when CVV2
            // is needed, and item 6 when the period is shown. inflate must come before bindButton
            // so the util can watch the newly created fields.
            if (showInputItems) {
                inputLayout.setVisibility(View.VISIBLE);
                inputLayout.clear();
                if (isNeedCvv2) {
                    inputLayout.add(5);
                    inputLayout.getItem(5).setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                if (showPeriod) {
                    InputItem item = inputLayout.createItem(6);
                    // The picker writes the display text into item 6, keeps the expire value and
                    // forwards it to the presenter. The item is added even when createItem returns
                    // null.
                    if (item != null) {
                        item.listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CreditCardDatePickDialog.show(getActivity(), new CreditDatePickListener() {
                                    @Override
                                    public void onDateSet(String dateText, String expire) {
                                        inputLayout.getItem(6).setContent(dateText);
                                        creditExpire = expire;
                                        updateCreditExpire(creditExpire);
                                    }
                                });
                            }
                        };
                    }
                    inputLayout.add(item);
                }
                inputLayout.inflate();
                inputLayout.bindButton(util);
            }
        }
        updateViews(getView());
    }

    @Override
    public void showCardInfo(String cardInfo) {
        this.cardInfo = cardInfo;
        // Each call shows the card-type row again. An empty cardInfo shows the choose prompt, and
        // tapping the row asks the presenter to change the card.
        inputCardTypeLayout.setVisibility(View.VISIBLE);
        inputCardTypeDivider.setVisibility(View.VISIBLE);
        inputCardTypeLayout.setContent(TextUtils.isEmpty(cardInfo) ? "选择银行和卡类型" : cardInfo);
        inputCardTypeLayout.setListener((View view) -> changeCard());
        btnNext.setVisibility(View.VISIBLE);

        // Identified users keep the agreement text set by initBankInputItemView.
        if (!isIdentified()) {
            btnNext.setText("下一步");
        }
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg response) {
        if (tvOrderDiscount == null) {
            return;
        }
        // A null response clears the discount text, while the view stays visible. Formatting a
        // real response is left to firstPresenter.
        if (response == null) {
            tvOrderDiscount.setText("");
            return;
        }
        if (firstPresenter != null) {
            firstPresenter.showDiscount(tvOrderDiscount, response);
        }
    }

    @Override
    public void setReSignCard(String cardNoTail, boolean finishAuth) {
        if (cardLayout != null) {
            // After authorisation, the field shows the card mask with the given tail and becomes
            // read-only, with the clear icon removed. Otherwise only the hint changes, asking for
            // the card that ends in that tail.
            if (finishAuth) {
                cardLayout.setText("**** **** **** " + cardNoTail);
                cardLayout.setEnabled(false);
                cardLayout.setCompoundDrawables(null, null, null, null);
            } else {
                cardLayout.setHint(getString(R.string.epaysdk_pls_input_tail_cardnum, cardNoTail));
            }
        }
    }

    @Override
    public void showPrefillMobilePhone(String phone) {
        // Runs when the phone is empty or differs from what is shown, so repeating the same number
        // does nothing.
        if (TextUtils.isEmpty(phone) || !TextUtils.equals(phone, inputPhoneLayout.getContent())) {
            inputPhoneDivider.setVisibility(View.VISIBLE);
            inputPhoneLayout.setVisibility(View.VISIBLE);
            inputPhoneLayout.setContent(phone);
            // A prefilled number enters modify mode. The first time the user empties the field or
            // taps modify, the field is cleared, modify mode is turned off and the field takes
            // focus. The showMobilePhone flag stops that clearing from running a second time.
            if (!TextUtils.isEmpty(phone)) {
                inputPhoneLayout.setModifyMode(true);
                inputPhoneLayout.setOnInputTextChangeListener(new InputItemLayout.OnInputTextChangeListener() {
                    boolean showMobilePhone = true;

                    void clearInputText() {
                        showMobilePhone = false;
                        inputPhoneLayout.getEditText().setText("");
                        inputPhoneLayout.setModifyMode(false);
                        inputPhoneLayout.getEditText().requestFocus();
                    }

                    @Override
                    public void onInputTextChange(ContentWithSpaceEditText v, String input, int lengthBefore, int lengthAfter) {
                        if (lengthAfter == 0) {
                            if (showMobilePhone) {
                                clearInputText();
                            }
                        }
                    }

                    @Override
                    public void onModifyClick(ContentWithSpaceEditText v) {
                        clearInputText();
                    }
                });
            }
            // The watched list is rebuilt so the next button also waits for the phone field.
            util.clearEditTexts();
            util.addEditText(cardLayout);
            util.addEditText(inputPhoneLayout.getEditText());
        }
    }

    @Override
    public void showInputAllInfo() {
        (new TrackProtocolEventBiz()).execute(getActivity(), tvAgreement, btnNext);
    }

    /**
     * 监听银行卡输入变化，更新相关视图的显隐并按卡号查询卡bin
     */
    private void addCardLayoutListener() {
        cardLayout.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String cardNum = s.toString();
                // An emptied field returns to search mode. The discount description saved in
                // BaseData is shown again, the clear icon is dropped, the scan view and hint come
                // back, and the form is hidden.
                if (cardNum.length() == 0) {
                    if (tvOrderDiscount != null && !TextUtils.isEmpty(BaseData.amountDesc)) {
                        tvOrderDiscount.setVisibility(View.VISIBLE);
                        tvOrderDiscount.setText(BaseData.amountDesc);
                    }
                    cardLayout.setCompoundDrawables(null, null, null, null);
                    updateScanViewVisible(scanView);
                    tvInputCardHint.setVisibility(View.VISIBLE);

                    showBankCardListView();
                } else {
                    // Any text shows the clear icon and the next button and hides scan and hint.
                    // The bank list hides only when the text, spaces removed, is all digits, so
                    // bank-name searches keep the list.
                    cardLayout.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
                    scanView.setVisibility(View.GONE);
                    tvInputCardHint.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                    if (cardNum.replace(" ", "").matches("\\d+"))
                        hideBankCardListView();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change that starts at 0 and replaces nothing, such as the first character
                // typed into an empty field, clears any discount text shown earlier.
                if (start == 0 && before == 0 && tvOrderDiscount != null) {
                    tvOrderDiscount.setText("");
                }
                if (s == null) {
                    return;
                }
                String cardNum = s.toString();

                // An empty field resets the digit tracking so the next number is counted from
                // zero.
                if (TextUtils.isEmpty(cardNum)) {
                    cardNumInputStart = 0;
                    cardNumLength = 0;
                    return;
                }

                String cardNumWithoutSpace = cardNum.replace(" ", "");
                // Only the first insertion at position 0 is tracked as a bank-name search. Later
                // letters are not tracked.
                if (!cardNumWithoutSpace.matches("\\d+")) {//输入非数字，为搜索输银行模式
                    if (start == 0 && before == 0) {
                        Map<String, String> result = new HashMap<>();
                        result.put("bankName", cardNumWithoutSpace);
                        trackData("searchBankBind", "bankNameInput", "input", result);
                    }
                    return;
                }

                // A change that only adds or removes spaces leaves the digit count the same and
                // returns here without a new query.
                if (cardNumLength == cardNumWithoutSpace.length())
                    return;
                cardNumInputStart = start;
                cardNumLength = cardNumWithoutSpace.length();

                // && binds tighter than ||. When typing digit by digit, the query fires once, on
                // the 12th digit; the 13th does not fire it. When a 16-digit number is pasted from
                // position 0, it fires because the start is 0 and the length is at least 12.
                if (cardNumLength == 12 || cardNumInputStart == 0 && cardNumLength >= 12) {
                    queryCardBin(cardNumWithoutSpace);
                    //记录输银行卡时的卡前缀和卡号长度
                    Map<String, String> result = new HashMap<>();
                    result.put("cardNum", String.valueOf(cardNumLength));
                    // The prefix slice is only reached when cardNumLength >= 12, so
                    // substring(0, 6) stays in range; only the 6-digit bank identification
                    // prefix is tracked, not the full number.
                    result.put("cardPrefix", cardNumWithoutSpace.substring(0, 6));
                    trackData("normalBind", "cardNoInput", "input", result);
                }
            }
        });

        // The background follows focus: white shape while editing, gray container otherwise.
        cardLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.setBackground(v.getResources().getDrawable(R.drawable.epaysdk_bg_edittext_white_shape));
            } else {
                v.setBackground(v.getResources().getDrawable(R.drawable.epaysdk_bg_container_gray));
            }
        });
    }

    /**
     * Tapping the card-type row ends here. Without a presenter, it only shows an error toast.
     */
    protected void changeCard() {
        if (firstPresenter != null) {
            firstPresenter.changeCard();
        } else {
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    protected void initStatusBarColor() {
        // The theme's nav background color is used, falling back to the bundled color resource.
        int barColor = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v2_bg);
        InnerBarUtils.initStatusBarColor(getActivity(), barColor);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The status bar color is applied again each time the fragment becomes visible, since
        // another screen may have changed it.
        if (!hidden) {
            initStatusBarColor();
        }
    }

    @Override
    public void trackData(String pageName, String elementName, String eventType, Map<String, String> map) {
        // Every event carries the order number, the real-name state and the bind-card biz type. A
        // null map is replaced by a new one, and a map passed in is extended in place before it is
        // sent under cardBind and addCard.
        if (map == null) map = new HashMap<>();
        map.put("bizNo", BaseData.getBus().orderId);
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        map.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "addCard",
                pageName, elementName, eventType, map);
    }
}
