/*
 * Shows the cashier's pay-method chooser and applies the user's choice to the payment flow. The
 * static entry point first fetches a marketing banner, except for preAuth and installment orders.
 * It then builds the fragment with arguments, and onCreateView fills three lists: usable methods,
 * specific bank cards to add, and unusable methods, each with a title header when visible. A tap
 * either returns to the current pay fragment, queries the discounted amount and only then stores
 * the new choice in PayData.nowPayChooser, or hands off to card binding, face verification,
 * account switching or online-bank flows. PayData.nowPayChooser and the pay controller's
 * bankStyleId and supportGateSign are the shared state these paths read and write.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.SpecificCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayRetainHelper;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EBankOpenLogic;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayChooserFragment extends SdkFragment implements AdapterView.OnItemClickListener, IFullScreenDialogFragment, BackPressedListener {
    /**
     * Banner text from the fragment arguments; hasMarket is true only when the fetched title was
     * non-empty.
     */
    private String title;
    private String desc;
    private boolean hasMarket = false;
    private ListView lvPayments;
    private ListView lvSpecificCardPayments;
    private ListView lvUnUsablePayments;
    private PayChooserAdapter adapter;
    private EBankOpenLogic eBankOpenLogic;
    private HomeData.EbankInfo.Ebank eBankOpenBank;

    /**
     * Set to true by addPaymentsHeader while the view is built, before any click can arrive. Both
     * click handlers then subtract one from the ListView position to skip the header row.
     */
    private boolean hasListViewTitle = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their defaults, so no banner is shown.
        if (getArguments() != null) {
            hasMarket = getArguments().getBoolean("has_market");
            title = getArguments().getString("title");
            desc = getArguments().getString("desc");
        }
        trackData("enter", null);
    }

    /**
     * Entry point for opening the chooser. If the market request fails, parseFailureBySelf still
     * opens the chooser without a banner and returns true to claim the failure. The captured
     * activity, not callbackActivity, hosts the fragment in both callbacks.
     */
    public static void showPayChooserFragment(FragmentActivity activity) {
        if ("preAuth".equals(BaseData.payType) || "installment".equals(BaseData.payType)) {//预授权 + 分期下，不显示广告
            showPayChooserFragment(activity, null, null);
        } else {
            JSONObject jsonObject = new JsonBuilder()
                    .build();
            // Asks for banner position "1".
            LogicUtil.jsonPut(jsonObject, "position", "1");
            HttpClient.startRequest("get_market_position.htm", jsonObject, false, activity, new NetCallback<MarketData>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    showPayChooserFragment(activity, null, null);
                    return true;
                }

                @Override
                public void success(FragmentActivity callbackActivity, MarketData content) {
                    showPayChooserFragment(activity, content.title, content.desc);
                }
            });
        }

    }

    /**
     * has_market is derived from the title alone: a null or "" title gives false even when desc
     * has text, so no banner is drawn.
     */
    private static void showPayChooserFragment(FragmentActivity activity, String title, String desc) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_market", !TextUtils.isEmpty(title));
        bundle.putString("title", title);
        bundle.putString("desc", desc);
        PayChooserFragment payChooserFragment = new PayChooserFragment();
        payChooserFragment.setArguments(bundle);
        LogicUtil.showFragmentInActivity(payChooserFragment, activity);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the view is wrapped in a MockDialogFragmentLayout
        // below.
        View contentView = inflater.inflate(R.layout.epaysdk_frag_pay_selector, null);
        FragmentTitleBar fragmentTitleBar = contentView.findViewById(R.id.ftb);
        initTitleBar(fragmentTitleBar);
        LinearLayout llPaymentsContent = contentView.findViewById(R.id.ll_payments_content);
        addAdHeader(llPaymentsContent, inflater);
        initRecommendPay(inflater, contentView);
        initOtherPay(contentView);
        // Must run after the list initialisers, because it reads the visibility each of them set.
        addPaymentsHeader(inflater);

        Configuration configuration = getResources().getConfiguration();
        // Keeps only the night bits of uiMode, and a null configuration counts as not night. For
        // example, a uiMode of UI_MODE_TYPE_NORMAL | UI_MODE_NIGHT_YES masks to UI_MODE_NIGHT_YES,
        // so the three lists get the cell background tint.
        int uiMode = configuration != null ? (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) : Configuration.UI_MODE_NIGHT_NO;
        boolean isDarkMode = uiMode == Configuration.UI_MODE_NIGHT_YES;
        if (isDarkMode) {
            int tintColor = LightDarkSupport.getColor(getContext(), "epaysdk_cell_bg", R.color.epaysdk_v2_cell_bg);
            LightDarkSupport.handleSuffixTint(lvPayments, tintColor);
            LightDarkSupport.handleSuffixTint(lvSpecificCardPayments, tintColor);
            LightDarkSupport.handleSuffixTint(lvUnUsablePayments, tintColor);
        }
        return new MockDialogFragmentLayout(getActivity(), contentView);
    }

    //初始化标题栏状态
    private void initTitleBar(FragmentTitleBar fragmentTitleBar) {
        // Exactly one of close and back is shown. Close appears when the current chooser is a
        // PayChooserImpl, and handleBackPressed uses the same test.
        fragmentTitleBar.setCloseShow(PayData.nowPayChooser instanceof PayChooserImpl);
        fragmentTitleBar.setBackShow(!(PayData.nowPayChooser instanceof PayChooserImpl));
        fragmentTitleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
        fragmentTitleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    //添加APP营销入口
    private void addAdHeader(LinearLayout llAdvertisement, LayoutInflater inflater) {
        // The banner goes in at index 0, above the lists. The "more" arrow is shown only when desc
        // has text, matching marketClick, which opens details only in that case.
        if (hasMarket) {
            View adView = inflater.inflate(R.layout.epaysdk_view_advertisement, null);
            TextView tvDesc = adView.findViewById(R.id.tvDesc);
            View more = adView.findViewById(R.id.iv_more);
            tvDesc.setText(title);
            if (TextUtils.isEmpty(desc)) {
                more.setVisibility(View.GONE);
            } else {
                more.setVisibility(View.VISIBLE);
            }
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marketClick();
                }
            });
            llAdvertisement.addView(adView, 0);
        }
    }

    //初始化可用成功开通的支付方式
    private void initRecommendPay(LayoutInflater inflater, View contentView) {
        // This fragment handles taps on the usable list; its header row is added later in
        // addPaymentsHeader.
        lvPayments = contentView.findViewById(R.id.lv_payments_list);
        lvPayments.setOnItemClickListener(this);
        lvPayments.setHeaderDividersEnabled(false);
        adapter = new PayChooserAdapter(getActivity());
        lvPayments.setAdapter(adapter);
    }

    //初始化可用却未开通或不可用的支付方式
    private void initOtherPay(View contentView) {
        lvSpecificCardPayments = contentView.findViewById(R.id.lv_payments_specific_card_list);
        PaySpecificCardChooserAdapter specificCardAdapter = new PaySpecificCardChooserAdapter(getActivity());
        // An empty specific-card list is hidden and gets no adapter or click listener.
        if (specificCardAdapter.getCount() == 0) {
            lvSpecificCardPayments.setVisibility(View.GONE);
        } else {
            lvSpecificCardPayments.setVisibility(View.VISIBLE);
            lvSpecificCardPayments.setAdapter(specificCardAdapter);
            lvSpecificCardPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int newPosition;
                    // Shifts past the title header: a tap on the first card row reports position 1
                    // and reads adapter item 0.
                    if (hasListViewTitle) {
                        newPosition = position - 1;
                    } else {
                        newPosition = position;
                    }
                    IPayChooser iPayChooser = specificCardAdapter.getItem(newPosition);
                    // Taps on unusable entries are ignored, with no tracking.
                    if (!iPayChooser.isUsable()) {
                        return;
                    }
                    trackData("switchPayMethod", "signPay", "click", null);
                    // A specific card copies its bank style and gate-sign flag into the pay
                    // controller. Any other entry clears both, so values from an earlier choice do
                    // not carry over into CardPayActivity.
                    if (iPayChooser instanceof SpecificCardInfo) {
                        PayController payController = (PayController) ControllerRouter.getController("pay");
                        if (payController != null) {
                            FirstBindCardInfo cardInfo = (FirstBindCardInfo) iPayChooser;
                            payController.bankStyleId = cardInfo.bankStyleId;
                            payController.supportGateSign = cardInfo.supportGateSign;
                        }
                    } else {
                        PayController payController = (PayController) ControllerRouter.getController("pay");
                        if (payController != null) {
                            payController.bankStyleId = null;
                            payController.supportGateSign = false;
                        }
                    }
                    Bundle bundle = new Bundle();
                    // Tells CardPayActivity it was launched from this chooser.
                    bundle.putBoolean("IS_FROM_PAY_CHOOSER", true);
                    JumpUtil.go2Activity(getActivity(), CardPayActivity.class, bundle);
                }
            });
        }

        lvUnUsablePayments = contentView.findViewById(R.id.lv_payments_unusable_list);
        // The unusable list gets no click listener, so its rows do nothing when tapped.
        PayChooserAdapter unusableAdapter = new PayUnusableChooserAdapter(getActivity());
        if (unusableAdapter.getCount() == 0) {
            lvUnUsablePayments.setVisibility(View.GONE);
        } else {
            lvUnUsablePayments.setVisibility(View.VISIBLE);
            lvUnUsablePayments.setAdapter(unusableAdapter);
        }
    }

    //添加抬头
    private void addPaymentsHeader(LayoutInflater inflater) {
        // Set before checking visibility, so the offset applies even to a list that got no header;
        // only lists with a click handler depend on it.
        hasListViewTitle = true;
        if (lvPayments.getVisibility() == View.VISIBLE) {
            View titleView = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            TextView epayMethodTitle = titleView.findViewById(R.id.epay_pay_method_title);
            epayMethodTitle.setText("支付方式");
            // The header is added as not selectable, and the list height is refreshed after the
            // new row is added.
            lvPayments.addHeaderView(titleView, null, false);
            UiUtil.updateHeight(lvPayments);
        }
        if (lvSpecificCardPayments.getVisibility() == View.VISIBLE) {
            View titleView2 = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            TextView epayMethodTitle2 = titleView2.findViewById(R.id.epay_pay_method_title);
            epayMethodTitle2.setText("添加以下银行卡支付");
            lvSpecificCardPayments.addHeaderView(titleView2, null, false);
            UiUtil.updateHeight(lvSpecificCardPayments);
        }
        if (lvUnUsablePayments.getVisibility() == View.VISIBLE) {
            View titleView3 = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            TextView epayMethodTitle3 = titleView3.findViewById(R.id.epay_pay_method_title);
            epayMethodTitle3.setText("以下支付方式暂不可用");
            lvUnUsablePayments.addHeaderView(titleView3, null, false);
            UiUtil.updateHeight(lvUnUsablePayments);
        }
    }

    //APP营销点击事件
    private void marketClick() {
        trackData("checkMarketingInfo", null);
        // With an empty desc the tap is only tracked and no dialog opens.
        if (!TextUtils.isEmpty(desc)) {
            TitleMessageFragment dialog = new TitleMessageFragment.Builder()
                    .setTitle("活动详情")
                    .setMsg(desc)
                    .build();
            // The dialog is shown under its simple class name as the tag.
            LogicUtil.showFragmentKeepAll(dialog, dialog.getClass().getSimpleName(), getActivity());
        }
    }

    //返回键点击事件
    private void onBackClick() {
        // Back restores the chosen card on the paying activity and shows its current pay fragment.
        // With any other host only the tracking happens.
        trackData("backButtonClicked", null);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setPayingCardFromChosen();
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        }
    }

    //关闭键点击事件
    private void onCloseClick() {
        // exitPay is passed as the callback, so leaving depends on PayRetainHelper.check calling
        // it.
        PayRetainHelper.check(getActivity(), null, this::exitPay);
    }

    private void exitPay() {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            // Reports a user abort to the pay controller; if no "pay" controller is registered,
            // nothing happens.
            payController.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
        }
    }

    /****
     *  点击其中一个可用的支付方式
     ****/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same header offset as the specific-card list: position 1 maps to adapter item 0.
        int newPosition;
        if (hasListViewTitle) {
            newPosition = position - 1;
        } else {
            newPosition = position;
        }
        IPayChooser iPayChooser = adapter.getItem(newPosition);
        if (!iPayChooser.isUsable()) {
            return;
        }
        // Runs for every usable item before its type is checked.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setPayingCardFromChosen();
        }
        // Balance is tracked before switching. If balance is already chosen, the current pay
        // fragment is shown with no request; otherwise the discount query uses PayData.balanceInfo
        // rather than the tapped item.
        if (iPayChooser instanceof BalanceInfo) {
            Map<String, String> extraData = new HashMap<>();
            extraData.put("resourceBitText", iPayChooser.getTitle());
            trackData("switchPayMethod", "switchPayMethod", "click", extraData);
            if (PayData.nowPayChooser instanceof BalanceInfo) {
                if (getActivity() instanceof PayingActivity) {
                    ((PayingActivity) getActivity()).showCurrentPayFragment();
                }
            } else {
                queryDiscountWithPayMethod(PayData.balanceInfo);
            }
        } else if (iPayChooser instanceof Card) {
            Card card = (Card) iPayChooser;
            if (card.isUsable()) {
                // Cards are matched by bankQuickPayId. Re-tapping the current card just returns to
                // the pay fragment, while a different card triggers the discount query.
                if ((PayData.nowPayChooser instanceof Card) && (card.getBankQuickPayId().equals(((Card) PayData.nowPayChooser).getBankQuickPayId()))) {
                    if (getActivity() instanceof PayingActivity) {
                        ((PayingActivity) getActivity()).showCurrentPayFragment();
                    }
                } else {
                    queryDiscountWithPayMethod(card);
                }
            }

            Map<String, String> extraData = new HashMap<>();
            extraData.put("resourceBitText", iPayChooser.getTitle());
            trackData("switchPayMethod", "switchPayMethod", "click", extraData);
        } else if (iPayChooser instanceof HomeData.PromoteLimitDto) {
            // Routes to face verification for "promote_limit". Any result code other than "FC0000"
            // restarts PayingActivity.
            ControllerRouter.route("face", getActivity(), ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (!TextUtils.equals(result.code, "FC0000")) {
                        PayingActivity.startActivity(PayChooserFragment.this.getActivity());
                    }
                }
            });
        } else if (iPayChooser instanceof NewBindCardInfo) {
            // Disabled new-card entries do nothing. Enabled ones set or clear the controller's
            // card style as the specific-card list does, then open CardPayActivity.
            if (((NewBindCardInfo) iPayChooser).isEnable()) {
                trackData("switchPayMethod", "signPay", "click", null);
                if (iPayChooser instanceof FirstBindCardInfo) {
                    PayController payController = (PayController) ControllerRouter.getController("pay");
                    if (payController != null) {
                        FirstBindCardInfo cardInfo = (FirstBindCardInfo) iPayChooser;
                        payController.bankStyleId = cardInfo.bankStyleId;
                        payController.supportGateSign = cardInfo.supportGateSign;
                    }
                } else {
                    PayController payController = (PayController) ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.bankStyleId = null;
                        payController.supportGateSign = false;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_FROM_PAY_CHOOSER", true);
                JumpUtil.go2Activity(getActivity(), CardPayActivity.class, bundle);
            }
        } else if (iPayChooser instanceof SwitchAccountInfo) {
            switchAccount();
        } else if (iPayChooser instanceof HomeData.EbankInfo.EbankListItem) {//点击网银按钮，进入网银列表页
            // The bank list page opens only when a list URL exists, but the tap is tracked either
            // way.
            if (PayData.ebankInfo != null && !TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
                startH5OnLineBankController(PayData.ebankInfo.ebankListUrl, null);
            }
            trackEbankData(iPayChooser);
        } else if (iPayChooser instanceof HomeData.EbankInfo.Ebank) {//选择具体网银，拉起网银收银台
            // Built again when another bank is clicked, after the previous instance stops
            // listening. A repeated click on the same bank reuses the instance, whose guard stops
            // a second open.
            final HomeData.EbankInfo.Ebank bankInfo = (HomeData.EbankInfo.Ebank) iPayChooser;
            // Built again when another bank is clicked, after the previous instance stops
            // listening. A repeated click on the same bank reuses the instance, whose guard stops
            // a second open.
            if (eBankOpenLogic == null || eBankOpenBank != bankInfo) {
                if (eBankOpenLogic != null) {
                    eBankOpenLogic.unListen(getContext());
                }
                eBankOpenLogic = new EBankOpenLogic(this, bankInfo);
                eBankOpenBank = bankInfo;
            }
            // Called on every tap, including repeats on the same bank.
            eBankOpenLogic.open(getContext());

            trackEbankData(iPayChooser);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the online-bank listener registered by the last EBankOpenLogic, if one was
        // created.
        if (eBankOpenLogic != null) {
            eBankOpenLogic.unListen(getContext());
        }
    }

    /**
     * Only a successful H5 result is forwarded, as its code and message, to the pay controller; a
     * failed one is dropped here.
     */
    private void startH5OnLineBankController(String url, String title) {
        ControllerRouter.route("h5onlinebank", getContext(), ControllerJsonBuilder.getH5OnLineBankJson(url, title),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            if (payController != null) {
                                payController.deal(new BaseEvent(result.code, result.msg));
                            }
                        }
                    }
                });
    }

    private void switchAccount() {
        // The activity is captured now, so the permit result and the controller result use the
        // host at query time.
        final Activity activity = getActivity();
        new QuerySwitchAccountPermit() {
            @Override
            protected void result(SwitchAccountPermit switchAccountPermit) {
                // A successful switch restarts PayingActivity; a failure returns to the current
                // pay fragment when the host is a PayingActivity.
                goSwitchAccount(switchAccountPermit, PayChooserFragment.this, activity);
            }

            @Override
            protected void switchAccountControllerResult(ControllerResult result) {
                if (result.isSuccess) {
                    PayingActivity.startActivity(PayChooserFragment.this.getActivity());
                } else {
                    if (activity instanceof PayingActivity) {
                        ((PayingActivity) activity).showCurrentPayFragment();
                    }
                }
            }
        }.query(getActivity());
    }


    @Override
    public boolean handleBackPressed() {
        // Mirrors the title bar: close when the chooser is a PayChooserImpl, back otherwise. It
        // always returns true, so the press is consumed here.
        if (PayData.nowPayChooser instanceof PayChooserImpl) {
            onCloseClick();
        } else {
            onBackClick();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume to the online-bank logic, if a bank has been tapped.
        if (eBankOpenLogic != null) {
            eBankOpenLogic.hostResume(getActivity());
        }
    }

    //查询对应支付方式的优惠金额
    void queryDiscountWithPayMethod(IPayChooser newPayMethod) {
        JSONObject jsonObject = new JsonBuilder()
                .build();
        if (newPayMethod instanceof Card) {
            LogicUtil.jsonPut(jsonObject, "paymethod", "quickpay");
            LogicUtil.jsonPut(jsonObject, "cardId", ((Card) newPayMethod).getBankQuickPayId());
        } else if (newPayMethod instanceof BalanceInfo) {
            LogicUtil.jsonPut(jsonObject, "paymethod", "balance");
        } else {
            LogicUtil.jsonPut(jsonObject, "paymethod", "quickpay");
        }

        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jsonObject, "payType", BaseData.payType);
        }

        PayController.addPasswordFreePayInfo(jsonObject);

        HttpClient.startRequest("get_pay_amount.htm", jsonObject, false, getActivity(), new NetCallback<GetPayAmount>() {
            @Override
            public void success(FragmentActivity activity, GetPayAmount content) {
                // Amount data is initialised before the new chooser is stored and the pay fragment
                // is shown.
                content.initAmountData();
                PayData.nowPayChooser = newPayMethod;
                PayConstants.resetMarkFlag();
                if (PayChooserFragment.this.getActivity() instanceof PayingActivity) {
                    ((PayingActivity) PayChooserFragment.this.getActivity()).showCurrentPayFragment();
                }
            }
        });
    }

    /**
     * Maps Card to "quickPay" and BalanceInfo to "balancePay"; any other chooser, or null, gives
     * null.
     */
    private String getPayMethodByPayChooser(IPayChooser iPayChooser) {
        if (iPayChooser instanceof Card) {
            return "quickPay";
        } else if (iPayChooser instanceof BalanceInfo) {
            return "balancePay";
        }
        return null;
    }

    //打点
    public void trackData(String module, Map<String, String> extraData) {
        // A caller's map is reused and modified in place. isNewUser takes the current pay method
        // name unless the caller set it, and cardStatus is always "4".
        Map<String, String> map = extraData == null ? new HashMap<>() : extraData;
        if (!map.containsKey("isNewUser")) {
            map.put("isNewUser", getPayMethodByPayChooser(PayData.nowPayChooser));
        }
        map.put("cardStatus", "4");
        DATrackUtil.trackEvent(module, "pay", "payMethod", map);
    }

    public void trackData(String module, String reportCode, String reportMode, Map<String, String> extraData) {
        // Also modifies the caller's map. Bank fields come from the current card only when no
        // bankId was supplied, so a bankId from trackEbankData wins.
        Map<String, String> map = new HashMap<>();
        if (extraData != null) {
            map = extraData;
        }
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        map.put("bizNo", BaseData.getBus().orderId);
        if ((PayData.nowPayChooser instanceof Card) && (!map.containsKey("bankId"))) {
            map.put("bankId", ((Card) PayData.nowPayChooser).bankId);
            map.put("bankName", ((Card) PayData.nowPayChooser).bankName);
            map.put("cardType", ((Card) PayData.nowPayChooser).cardType);
        }
        EpayDaTrackUtil.trackEvent("cashier", "cashier", module, reportCode, reportMode, map);
    }

    private void trackEbankData(IPayChooser iPayChooser) {
        // Only a specific bank carries a bankId. The bank-list entry leaves it null, so no bankId
        // is put and no card fields are added.
        String bankId = null;
        if (iPayChooser instanceof HomeData.EbankInfo.Ebank) {//具体网银带有bankId
            bankId = ((HomeData.EbankInfo.Ebank) iPayChooser).bankId;
        }
        Map<String, String> extraData = new HashMap<>();
        extraData.put("resourceBitText", iPayChooser.getTitle());
        if (!TextUtils.isEmpty(bankId)) {
            extraData.put("bankId", bankId);
        }
        trackData("switchPayMethod", "switchPayMethod", "click", extraData);
        //非H5调起时额外上报网银事件
        if (!BaseData.invokeByH5) {
            // The extra ebank event is sent only when the SDK was not invoked from H5, and bankId
            // may be null.
            new TrackEventBiz().execute(getActivity(), "ebank", bankId, null, null);
        }
    }
}
