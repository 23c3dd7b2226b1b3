/*
 * Base screen for the payment-verification step. It builds the title bar, amount, discount,
 * prepay, account, installment and password-free rows from a PayTableShowConfig and from static
 * PayData fields, and sends user actions to an IPayPresenter. The presenter is created in
 * onAttach, so it exists before initView or any click handler runs. onViewCreated attaches the
 * verify-item switch and the market banner, and onResume closes the flow if the view has lost its
 * data. The "pay" controller's selectedOpenPasswordFreeButton flag is shared state: the checkbox,
 * the pay-button text, the amount request and rejectFreePay all read or write it. Subclasses call
 * onPay, which passes the verification result on to PayingActivity.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.EnterCashierTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.EpayAmountBiz;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EpayCashierDaTrackUtil;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;
import com.netease.epay.sdk.pay.presenter.EpayPayFragPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付Fragment基类
 */
public abstract class PayFragment extends SdkFragment implements View.OnClickListener, BackPressedListener {

    /**
     * Integer codes that a subclass stores in the method field. initView uses the code to pick the
     * title, and the four-argument trackData passes it to EpayCashierDaTrackUtil to get a verify
     * name.
     */
    public static class Method {
        public static final int PayShorty = 1;
        public static final int PayPwd = 2;
        public static final int PaySms = 3;
        public static final int PayFinger = 4;
        public static final int PayEbank = 5;
        public static final int PayCredit = 6;
    }

    /**
     * Banner container. It is null before initView and again after onDestroyView, and setAdvertise
     * uses that to decide whether to draw now or keep the data for later.
     */
    private ViewGroup vgAdvertise;
    private TextView tvDesc;
    private View ivMore;
    /**
     * Package-private so subclasses can use it. It stays null when the layout has no btn_done,
     * which is why refreshPayBtn and payResponse check it.
     */
    Button btnPay;
    /**
     * Holds one of the Method codes. The title switch falls back to the pay-password title for any
     * other value.
     */
    public int method;
    /**
     * Created in onAttach. initView, onClick and onPay each report an error code and show a toast
     * instead of proceeding when it is null.
     */
    private IPayPresenter presenter;
    /**
     * Banner data kept until the view exists, either from PayingActivity's market info in
     * onViewCreated or from an early setAdvertise call.
     */
    private MarketData marketData;
    /**
     * True only while the failure callback below resets the checkbox, so that reset does not start
     * another amount request.
     */
    private boolean revertingPasswordFree;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Creating the presenter here, before any view is built, lets initView and the click
        // handlers delegate to it.
        presenter = new EpayPayFragPresenter(this);
    }

    /**
     * Sets up the chrome shared by all verify screens, then the password-free section, and last
     * hands the root view to presenter.initView.
     */
    void initView(View v) {
        String title = "请输入支付密码";
        // PayShorty, PayPwd and any unknown code share the default branch, which keeps the
        // pay-password title; the other codes fall through to their own titles.
        switch (method) {
            case Method.PayShorty:
            case Method.PayPwd:
            default:
                break;
            case Method.PaySms:
                title = "请输入短信验证码";
                break;
            case Method.PayFinger:
                title = "网易支付";
                break;
            case Method.PayEbank:
                title = "确认支付";
                break;
            case Method.PayCredit:
                title = "信用付";
                break;
        }
        FragmentTitleBar ftb = v.findViewById(R.id.ftb);
        ftb.setTitle(title);

        PayController controller = (PayController) ControllerRouter.getController("pay");
        // In the bind-account flow a back arrow replaces the close button. Both listeners call
        // closeCurrentFragment, so either button behaves the same.
        if (controller != null && controller.bindAccount) {
            ftb.setBackShow(true);
            ftb.setCloseShow(false);
        } else {
            ftb.setBackShow(false);
            ftb.setCloseShow(true);
        }

        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentFragment();
            }
        });
        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentFragment();
            }
        });
        ImageView ivIconEbank = v.findViewById(R.id.ivIcon);
        // The remote icon is set only when the layout uses a NetLoadImageView and a pay chooser is
        // selected; otherwise the layout's own image stays.
        if (ivIconEbank instanceof NetLoadImageView) {
            NetLoadImageView ivIcon = (NetLoadImageView) ivIconEbank;
            IPayChooser nowPayChooser = PayData.nowPayChooser;
            if (nowPayChooser != null) {
                ivIcon.defaultRes(nowPayChooser.getIconDefaultRes());
                ivIcon.setImageUrl(PayData.nowPayChooser.getIconUrl());
            }
        }

        // Layouts without btn_done leave btnPay null and get no pay click.
        if (v.findViewById(R.id.btn_done) != null) {
            btnPay = v.findViewById(R.id.btn_done);
            btnPay.setOnClickListener(this);
            btnPay.setText("确认支付");
        }
        vgAdvertise = v.findViewById(R.id.llAdvertisement);
        tvDesc = v.findViewById(R.id.tvDesc);
        ivMore = v.findViewById(R.id.iv_more);

        // The password-free checkbox state is read from the controller here, before the presenter
        // fills the rest of the screen.
        refreshPasswdFreePayView(v);
        if (presenter != null) {
            presenter.initView(v);
        } else {
            // Without a presenter the screen is left partly built and only an error code is
            // reported.
            ExceptionUtil.uploadSentry("EP1938_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * Shared by the close button, the back button and the system back key. Only the short-password
     * screen records a close event, and presenter.closeClick is called without a null check.
     */
    private void closeCurrentFragment() {
        if (this instanceof PayShortyFragment) {
            trackData("closeButtonClicked", null);
        }
        presenter.closeClick();
    }

    /**
     * Any map passed in is modified in place. "cardStatus" is always "4", and "state" stays null
     * for subclasses other than the four checked, for example ebank or credit screens.
     */
    public void trackData(String actionId, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("isNewUser", EpayCashierDaTrackUtil.getPayMethodByPayChooser(PayData.nowPayChooser));
        map.put("cardStatus", "4");
        String state = null;
        if (this instanceof PayShortyFragment) {
            state = "shortpsd";
        } else if (this instanceof PayPwdFragment) {
            state = "longpsd";
        } else if (this instanceof PaySmsFragment) {
            state = "smscode";
        } else if (this instanceof PayFingerFragment) {
            state = "fingerprint";
        }
        map.put("state", state);
        DATrackUtil.trackEvent(actionId, "pay", "payInfo", map);
    }

    /**
     * Adds a verify name derived from the method code to the attributes, creating the map when
     * null, then forwards everything to the cashier tracking helper.
     */
    public void trackData(String actionId, String pageArgument, String trackLevel, Map<String, String> attr) {
        if (attr == null) {
            attr = new HashMap<>();
        }
        attr.put("verifyName", EpayCashierDaTrackUtil.getTrackDataPayVerifyName(method));
        EpayCashierDaTrackUtil.trackData(actionId, pageArgument, trackLevel, attr);
    }

    /**
     * Fills the order section from the server-derived show config. It ends with refreshPayBtn so
     * the button text matches the current password-free choice.
     */
    public void initView(View v, PayTableShowConfig showConfig) {
        final View vgOrderContainer = v.findViewById(R.id.rlOrderContainer);
        View vgPrepayContainer = v.findViewById(R.id.rlPrepayContainer);
        TextView tvOriginAmount = v.findViewById(R.id.tv_original_amount);
        TextView tvUnionDiscount = v.findViewById(R.id.tvDiscount);
        TextView tvPrePay = v.findViewById(R.id.tvPrepayAmount);
        View paySelectorView = v.findViewById(R.id.iv_paymethod_selector);
        View accountView = v.findViewById(R.id.rl_switch_ac);
        View rlInstallment = v.findViewById(R.id.rl_pay_installment);
        TextView tvInstallmentInfo = v.findViewById(R.id.tv_pay_installment_info);
        final ImageView ivTips = v.findViewById(R.id.iv_pay_installment_tips);
        TextView tv_paymethod_order_amount = v.findViewById(R.id.tv_paymethod_order_amount);
        SpannableString ss;
        // The ebank screen shows the order amount, while every other screen shows the real amount
        // to pay after discounts.
        if (this instanceof PayEbankFragment) {
            ss = new SpannableString("¥ " + showConfig.orderAmount);
        } else {
            ss = new SpannableString("¥ " + showConfig.realPayAmount);
        }
        // The "¥ " prefix (characters 0 and 1) is drawn at 22dp and the amount at 40dp. For
        // example, "12.50" becomes "¥ 12.50", with characters 2 to 6 large.
        ss.setSpan(new AbsoluteSizeSpan(22, true), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(40, true), 2, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv_paymethod_order_amount.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tv_paymethod_order_amount.setText(ss);
        // The original-amount row appears only when the config asks for it, and its text has no
        // space after the currency sign.
        if (showConfig.showOrderAmount) {
            vgOrderContainer.setVisibility(View.VISIBLE);
            tvOriginAmount.setText("¥" + showConfig.orderAmount);
        } else {
            vgOrderContainer.setVisibility(View.GONE);
        }

        // The config colour is applied first, and setDiscountText replaces it when the discount is
        // exactly "-¥0.00".
        if (showConfig.showDiscount) {
            v.findViewById(R.id.rlDiscountContainer).setVisibility(View.VISIBLE);
            v.findViewById(R.id.tvDiscountDetail).setOnClickListener(this);
            tvUnionDiscount.setTextColor(showConfig.discountColor);
            setDiscountText(tvUnionDiscount, showConfig.discountDesc);
        } else {
            v.findViewById(R.id.rlDiscountContainer).setVisibility(View.GONE);
        }
        // When the prepay row is hidden its detail listener is removed, so a leftover listener
        // from an earlier call cannot open the prepay page.
        if (showConfig.showPrePay) {
            vgPrepayContainer.setVisibility(View.VISIBLE);
            setDiscountText(tvPrePay, getString(R.string.epaysdk_momey_discount, showConfig.prePayAmount.toString()));
            v.findViewById(R.id.tvPrepayDetail).setOnClickListener(this);
        } else {
            vgPrepayContainer.setVisibility(View.GONE);
            v.findViewById(R.id.tvPrepayDetail).setOnClickListener(null);
        }

        TextView tvCard = (TextView) UiUtil.findById(v, R.id.tv_paymethod);
        tvCard.setText(showConfig.bankCardDesc);
        // The label is only made visible here. When the text is empty, its visibility is left as
        // the layout has it.
        if (!TextUtils.isEmpty(showConfig.ebankCardLabel)) {
            TextView tvLabel = (TextView) UiUtil.findById(v, R.id.tvLabel);
            tvLabel.setVisibility(View.VISIBLE);
            tvLabel.setText(showConfig.ebankCardLabel);
        }

        // The row click that opens the pay-method selector is registered only when the selector
        // arrow is shown.
        if (showConfig.showPaySelectorVisible) {
            v.findViewById(R.id.ll_paymethod).setOnClickListener(this);
            paySelectorView.setVisibility(View.VISIBLE);
        } else {
            paySelectorView.setVisibility(View.GONE);
        }

        final TextView tvSwtichAccount = v.findViewById(R.id.tv_current_account);
        TextView tvSwtichTips = v.findViewById(R.id.tv_switch_account_tips);
        TextView tvArrow = v.findViewById(R.id.tv_switch_account_arrow);
        // The switch-account row needs both the config flag and the dependency config's protection
        // switch turned off. Otherwise PayData.accountShowName, when set, is shown as a plain row
        // with no arrow, no tips and no header divider.
        if (showConfig.showSwitchAccount && !DependencyGovernConfig.query().ursLoginProtectedOpen()) {
            accountView.setVisibility(View.VISIBLE);
            tvSwtichAccount.setText(showConfig.currentAccount);
            if (TextUtils.isEmpty(showConfig.switchAccountDesc)) {
                tvSwtichTips.setVisibility(View.GONE);
            } else {
                tvSwtichTips.setText(showConfig.switchAccountDesc);
            }
            // The arrow is clickable only when switching is allowed, and its click reaches
            // presenter.switchAccountClick through onClick.
            if (showConfig.canSwitchAccount) {
                tvArrow.setOnClickListener(PayFragment.this);
                tvArrow.setText(showConfig.switchAccountArrowRes);
                tvArrow.setVisibility(View.VISIBLE);
            } else {
                tvArrow.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(PayData.accountShowName)) {
                accountView.setVisibility(View.VISIBLE);
                tvSwtichAccount.setText(PayData.accountShowName);
                tvArrow.setVisibility(View.GONE);
                tvSwtichTips.setVisibility(View.GONE);
                v.findViewById(R.id.v_divier_header).setVisibility(View.GONE);
            } else {
                accountView.setVisibility(View.GONE);
            }
        }

        // The tips icon opens a message dialog only when the installment detail is non-empty. The
        // agreement link is set up only in this branch.
        if (showConfig.showInstallmentInfo) {
            rlInstallment.setVisibility(View.VISIBLE);
            tvInstallmentInfo.setText(showConfig.installmentInfo);
            ivTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(showConfig.installmentDetail)) {
                        new TitleMessageFragment.Builder().setMsg(showConfig.installmentDetail).
                                show(getActivity());
                    }
                }
            });
            initAgreementView(v, showConfig);
        } else {
            rlInstallment.setVisibility(View.GONE);
        }
        // Only the hidden case touches the container's visibility; the shown case keeps the
        // layout's default and just fills text and the click.
        if (showConfig.showUnionDiscount) {
            v.findViewById(R.id.tvUnionDiscountDetail).setOnClickListener(this);
            setDiscountText((TextView) v.findViewById(R.id.tvUnionDiscount), showConfig.unionDiscountDesc);
        } else {
            v.findViewById(R.id.rlUnionDiscountContainer).setVisibility(View.GONE);
        }
        refreshPayBtn(v);
    }

    /**
     * Static helper. The link is hidden when the agreement URL is empty, and tapping it opens that
     * URL in the in-app web view.
     */
    private static void initAgreementView(View v, PayTableShowConfig showConfig) {
        TextView tvAgreement = v.findViewById(R.id.tv_pay_installment_agreement);
        tvAgreement.setVisibility(TextUtils.isEmpty(showConfig.agreementUrl) ? View.GONE : View.VISIBLE);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                WebViewActivity.launch(v.getContext(), showConfig.agreementUrl);
            }
        });
    }

    /**
     * When the controller flag is set, the button reads as agree-and-pay and the protocol text is
     * shown. A missing controller is treated as not selected.
     */
    private void refreshPayBtn(View v) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && controller.selectedOpenPasswordFreeButton) {
            if (btnPay != null) {
                btnPay.setText("同意协议并支付");
            }
            v.findViewById(R.id.tv_protocol).setVisibility(View.VISIBLE);
        } else {
            if (btnPay != null) {
                btnPay.setText("确认支付");
            }
            v.findViewById(R.id.tv_protocol).setVisibility(View.GONE);
        }
    }

    /**
     * Sends the reject request only when password-free pay was offered (openPasswordFreeInfo
     * non-null), the controller exists and the user left the option unchecked. The body is an
     * empty JSON object.
     */
    private void rejectFreePay() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller == null || controller.selectedOpenPasswordFreeButton) {
            return;
        }
        if (PayData.openPasswordFreeInfo == null) {
            return;
        }

        HttpClient.startRequest("reject_free_pay.htm", new JsonBuilder().build(), false, getActivity(), null, false);
    }

    private void setDiscountText(TextView tv, String discountContent) {
        // Only the exact text "-¥0.00" is replaced with the no-discount string and primary colour;
        // a value such as "-¥5.00" is shown as given.
        if ("-¥0.00".equals(discountContent)) {
            discountContent = LogicUtil.getStringByRes(R.string.epaysdk_pay_no_discount);
            tv.setTextColor(getResources().getColor(R.color.epaysdk_v2_high_primary));
        }
        tv.setText(discountContent);
    }

    /**
     * Returning true consumes the back key, so closing always goes through the presenter.
     */
    @Override
    public boolean handleBackPressed() {
        closeCurrentFragment();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the banner reference makes later setAdvertise calls store the data instead of
        // touching a destroyed view.
        vgAdvertise = null;
    }

    /**
     * The base class runs the switch at once. Because the method is public and not final, a
     * subclass can run it at another time.
     */
    public void showTargetFragment(View v, Runnable switchVerifyItemRunnable) {
        switchVerifyItemRunnable.run();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        FragmentTitleBar ftb = v.findViewById(R.id.ftb);
        // Only inside PayingActivity: a verify-item change from the title bar is routed through
        // showTargetFragment, and the banner data is read from the activity's market info under
        // key "2".
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(ftb, new EpayPayActvPresenter.VerifyChangeListener() {
                @Override
                public void onVerifyChange(final String item) {
                    PayFragment.this.showTargetFragment(ftb, new Runnable() {
                        @Override
                        public void run() {
                            ((PayingActivity) getActivity()).switchVerifyItem(item);
                        }
                    });
                }
            });
            marketData = ((PayingActivity) getActivity()).marketInfo.get("2");
        }
        // marketData may also have been stored earlier by setAdvertise, before the banner view
        // existed.
        if (marketData != null) {
            handleAdvertise(marketData);
        }
        // Both the enter event and the cashier entry event fire each time the view is created.
        trackData(null, null, "enter", null);
        new EnterCashierTrackEventBiz().execute(getActivity(), "epaySdkCashier");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data check runs on every resume, including the return from the selector or detail
        // pages.
        checkDataLost();
    }

    /**
     * Relies on tv_paymethod having been filled by initView with the show config. An empty text
     * means the state was lost, so the business type is reset, the pay flow is finished, and every
     * activity except one is closed.
     */
    private void checkDataLost() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        TextView tvPaymethod = (TextView) UiUtil.findById(rootView, R.id.tv_paymethod);
        if (TextUtils.isEmpty(tvPaymethod.getText())) {
            // 支付方式为空说明数据已丢失，结束支付并关闭界面
            CoreData.biz = EpayBiz.ORIGINAL_BIZ;
            LogicUtil.finishPay();
            FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            // Dispatches by view id. Pay-method, discount and account clicks go to the presenter;
            // union-discount and prepay details open their fragments directly.
            if (v.getId() == R.id.ll_paymethod) {
                Map<String, String> attr = new HashMap<>();
                IPayChooser nowPayChooser = PayData.nowPayChooser;
                if (nowPayChooser != null) {
                    attr.put("resourceBitText", nowPayChooser.getTitle());
                }
                trackData("switchPayMethod", "otherPayMethod", "click", attr);
                presenter.selectorClick();
            } else if (v.getId() == R.id.btn_done) {
                // pay() is the subclass hook; the base version only records the finish event.
                pay();
            } else if (v.getId() == R.id.tvDiscountDetail) {
                if (this instanceof PayShortyFragment) {
                    DATrackUtil.trackEvent("checkPreferentialDetail", "pay", "payInfo", null);
                }
                presenter.discountClick();
            } else if (v.getId() == R.id.tvUnionDiscountDetail) {
                LogicUtil.showFragmentInActivity(new UnionDiscountFragment(), getActivity());
            } else if (v.getId() == R.id.tvPrepayDetail) {
                LogicUtil.showFragmentInActivity(new PrePayCardFragment(), getActivity());
            } else if (v.getId() == R.id.tv_switch_account_arrow) {
                presenter.switchAccountClick();
            }
        } else {
            ExceptionUtil.uploadSentry("EP1939_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * Subclasses extend this to start their own verification; the base implementation only tracks.
     */
    void pay() {
        trackData(null, "verifyNameInput", "finish", null);
    }

    /**
     * Re-enables the pay button whatever initSuccess is.
     */
    public void payResponse(Boolean initSuccess) {
        if (btnPay != null) {
            btnPay.setEnabled(true);
        }
    }

    /**
     * 展示免密支付开通相关view
     */
    protected void refreshPasswdFreePayView(View v) {
        // The password-free opt-in rows appear only when the server offered password-free pay
        // through PayData.openPasswordFreeInfo.
        if (PayData.openPasswordFreeInfo != null) {
            v.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.VISIBLE);
            v.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.VISIBLE);

            List<SignAgreementInfo> signAgreementInfoList = PayData.openPasswordFreeInfo.passFreePayAgreements;
            // The linked protocol text is built only when agreements exist; whether tv_protocol is
            // visible is decided by refreshPayBtn.
            if (signAgreementInfoList != null && signAgreementInfoList.size() > 0) {
                TextView protocolView = v.findViewById(R.id.tv_protocol);
                protocolView.setText(SignAgreementInfo.toLinkableText(PayFragment.this.getContext(), getString(R.string.epaysdk_read_and_agree), PayData.openPasswordFreeInfo.passFreePayAgreements));
                protocolView.setMovementMethod(LinkMovementMethod.getInstance());
                protocolView.setHighlightColor(Color.TRANSPARENT);
            }

            final CheckBox cb_addcard_agree_pact = v.findViewById(R.id.cb_addcard_agree_pact);
            // Without a controller the checkbox gets no listener and its checked state is not
            // synced.
            final PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null) {
                cb_addcard_agree_pact.setClickable(true);
                cb_addcard_agree_pact.setFocusable(true);
                // The state is set before the listener is attached, so the initial sync starts no
                // amount request.
                cb_addcard_agree_pact.setChecked(controller.selectedOpenPasswordFreeButton);
                // Each user toggle updates the controller flag, then requests the amount again
                // with the password-free info added to the normal parameters.
                cb_addcard_agree_pact.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (revertingPasswordFree) {
                        return;
                    }
                    controller.setSelectedOpenPasswordFreeButton(isChecked);
                    // 重新获取支付金额，失败时恢复勾选状态
                    new EpayAmountBiz() {
                        @Override
                        protected JSONObject prepareParams(IPayChooser payChooser) {
                            JSONObject params = super.prepareParams(payChooser);
                            PayController.addPasswordFreePayInfo(params);
                            return params;
                        }
                    }.execute(getActivity(), PayData.nowPayChooser, new NetCallback<GetPayAmount>() {
                        @Override
                        public void success(FragmentActivity activity, GetPayAmount getPayAmount) {
                            // On success the amount data is recomputed and the presenter redraws
                            // the same root view with the new figures.
                            if (getPayAmount != null) {
                                getPayAmount.initAmountData();
                                if (presenter != null) {
                                    presenter.initView(v);
                                }
                            }
                        }

                        @Override
                        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                            super.onUnhandledFail(activity, response);
                            // On failure both the controller flag and the checkbox go back to the
                            // previous value, so the view and the request state keep agreeing. The
                            // setChecked call is ignored by this listener, so it starts no
                            // further amount request.
                            controller.setSelectedOpenPasswordFreeButton(!isChecked);
                            revertingPasswordFree = true;
                            cb_addcard_agree_pact.setChecked(!isChecked);
                            revertingPasswordFree = false;
                        }
                    });
                });
            }

            // title
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.openTitle)) {
                TextView openTitleView = v.findViewById(R.id.tv_passwd_free_pay_open_title);
                openTitleView.setText(PayData.openPasswordFreeInfo.openTitle);
            }

            //tip icon
            NetLoadImageView tipIconView = v.findViewById(R.id.iv_passwd_free_pay_open_tip);
            // The tip icon is shown only when an image URL is given, with a bundled drawable as
            // the default.
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.canFastRefundImg)) {
                tipIconView.setVisibility(View.VISIBLE);
                tipIconView.defaultRes(R.drawable.epaysdk_icon_free_pay_open_tip).setImageUrl(PayData.openPasswordFreeInfo.canFastRefundImg);
            } else {
                tipIconView.setVisibility(View.GONE);
            }
        } else {
            v.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.GONE);
            v.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the view is gone and hides the banner when the title is empty. The more
     * arrow and the detail dialog appear only when a description exists.
     */
    private void handleAdvertise(final MarketData data) {
        if (vgAdvertise == null) {
            return;
        }
        if (data == null || TextUtils.isEmpty(data.title)) {
            vgAdvertise.setVisibility(View.GONE);
            return;
        }

        vgAdvertise.setVisibility(View.VISIBLE);
        tvDesc.setText(data.title);

        if (TextUtils.isEmpty(data.desc)) {
            ivMore.setVisibility(View.GONE);
        } else {
            ivMore.setVisibility(View.VISIBLE);
            vgAdvertise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TitleMessageFragment fragment = new TitleMessageFragment.Builder().setTitle("活动详情").setMsg(data.desc).build();
                    LogicUtil.showFragmentKeepAll(fragment, fragment.getClass().getSimpleName(), getActivity());
                }
            });
        }
    }

    /**
     * Draws the banner now if the view is bound; otherwise stores the data for onViewCreated to
     * draw.
     */
    public void setAdvertise(MarketData data) {
        if (vgAdvertise != null) {
            handleAdvertise(data);
        } else {
            this.marketData = data;
        }
    }

    /**
     * Reports a declined password-free offer first. A non-empty, non-SMS base verify item is
     * handed to baseVerifyResult; otherwise the data is marked as switched to SMS and sent as a
     * pay request. Outside PayingActivity nothing is sent.
     */
    public void onPay(JSONObject jsonData) {
        if (presenter != null) {
            //未开通免密时上报拒绝开通
            rejectFreePay();

            if (getActivity() instanceof PayingActivity) {
                // 流式验证后续流程
                if (!TextUtils.isEmpty(PayData.nowBaseVerifyItem) && !"SMS".equals(PayData.nowBaseVerifyItem)) {
                    ((PayingActivity) getActivity()).baseVerifyResult(jsonData, null);
                    return;
                }

                // 短信验证后续流程
                LogicUtil.jsonPut(jsonData, "frontSwitchedVerifyItem", true);
                LogicUtil.jsonPut(jsonData, "baseVerifyItemList", new JSONArray().put("SMS"));
                ((PayingActivity) getActivity()).sendPayRequest(jsonData);
            }
        } else {
            ExceptionUtil.uploadSentry("EP1940_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * Presenter contract. initView fills the screen, and the other four methods handle the
     * selector, close, discount and switch-account actions from this fragment.
     */
    public interface IPayPresenter {
        void initView(View v);

        void selectorClick();

        void closeClick();

        void discountClick();

        void switchAccountClick();
    }
}
