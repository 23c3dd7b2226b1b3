/*
 * Runs the deposit or withdraw amount screen. The business type from CoreData.biz (2 for deposit,
 * anything else for withdraw) picks a presenter, which fills the screen through initView and
 * initViewWithCard and handles card choice, tip clicks and the entered amount. A text watcher
 * limits the amount to two decimals and turns the next button on only for non-empty input when
 * usable cards exist. Card choice goes through a lazily built action sheet, and the chosen card
 * index is the static DepositWithdrawController.lastCheckIndex, which is shared with the home
 * request and read by trackData. Back and abort are passed to the "dw" controller as a user-abort
 * event.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.actionsheet.CustomActionSheet;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.presenter.DepositActvPresenter;
import com.netease.epay.sdk.depositwithdraw.presenter.WithdrawActvPresenter;
import com.netease.epay.sdk.wallet.ExplainWindow;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DepositWithdrawActivity extends SdkActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CustomActionSheet actionSheet;
    private EditText etAmount;
    private Button btnNext;
    /**
     * Inflated once by initSheet and reused on later calls. actionSheet is created in the same
     * branch, so the two are always set together.
     */
    private View sheetContentView;
    private ImageView ivBottomTip;
    /**
     * Set in onCreateSdkActivity. The null checks in the click handlers and onNewIntent show a
     * toast and upload an error code instead of crashing.
     */
    private IWalletActvPresenter presenter;
    /**
     * Built on the first bottom-tip click and then reused, so it keeps the balance info values
     * read at that first click.
     */
    private ExplainWindow explainWindow;

    /**
     * Watches the amount field: it resizes the text, trims the input to two decimals, adds a
     * leading zero, and recomputes whether the next button is enabled.
     */
    private TextWatcher watcher = new SimpleTextWatcher() {
        private static final int INPUT_TXT_SIZE_DP = 40;
        private static final int HINT_TXT_SIZE_DP = 16;

        // An empty field shows the hint at 16dp, and typed digits use 40dp.
        private void updateTextSize(CharSequence s){
            if(s.length() == 0){
                etAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,HINT_TXT_SIZE_DP);
            } else{
                etAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,INPUT_TXT_SIZE_DP);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateTextSize(s);

            if (s.toString().contains(".")) {
                // Counts the digits after the dot. For "12.345" that is 6 - 1 - 2 = 3, which is
                // more than 2, so the text is cut to subSequence(0, 5) = "12.34". setText fires
                // this listener again, which then finds only two decimals and stops.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    etAmount.setText(s);
                    // setText moves the cursor, so it is put back at the end of the trimmed text.
                    etAmount.setSelection(etAmount.getText().toString().length());
                }
                // A leading dot gets a zero in front, so ".5" becomes "0.5", and the cursor goes
                // to index 2, just after "0.".
                if (s.toString().trim().charAt(0) == '.') {
                    s = "0" + s;
                    etAmount.setText(s);
                    etAmount.setSelection(2);
                }
            }
            // Reads the field again instead of s, because s may have been replaced by the trimming
            // above. The button stays off whenever no usable card exists, even when an amount is
            // typed.
            if (etAmount.getText().toString().equals("") || !Card.hasUsableCards()) {
                btnNext.setEnabled(false);
            } else {
                btnNext.setEnabled(true);
            }
        }
    };

    /**
     * Implemented by DepositActvPresenter and WithdrawActvPresenter. initView runs both at
     * creation and on every onNewIntent, so it can be called more than once on the same presenter.
     */
    public interface IWalletActvPresenter {
        void initView();

        void chooseCard();

        void cardListItemClick(int position);

        void next(String amount);

        void tipClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the enter event. trackData reads lastCheckIndex, which the home request sets before
        // it starts this screen.
        trackData(null, null, "enter", null);

        // Fetches the demote config. On success only the rule for type 2 (charge) or type 3
        // (withdraw) is used; any other type passes null to processRuleResult. A failure is
        // ignored and the screen stays usable.
        new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData data) {
                DemoteCfgData.RuleResult ruleResult = null;
                if (CoreData.biz.type() == 2) { //充值
                    ruleResult = data.chargeDegrade;
                } else if (CoreData.biz.type() == 3) { //提现
                    ruleResult = data.withdrawDegrade;
                }

                DemoteCfgData.processRuleResult(DepositWithdrawActivity.this, ruleResult);
            }

            @Override
            public void onFail() {
            }
        });
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_deposit_withdraw);

        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo));
            contentView.setContentDescription("epaysdk_bg|GradientDrawable");
        }

        // Keeps the keyboard hidden by default; showSoftInput below then opens it for the amount
        // field on purpose.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        findViewById(R.id.rl_bank).setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btn_deposit_withdraw_next);
        btnNext.setOnClickListener(this);
        etAmount = (EditText) findViewById(R.id.et_money);
        etAmount.addTextChangedListener(watcher);
        LogicUtil.showSoftInput(etAmount);

        // Type 2 gets the deposit presenter, and every other type, including 3, gets the withdraw
        // presenter.
        if (CoreData.biz.type() == 2) {
            presenter = new DepositActvPresenter(this);
            // The phone and oil card deposit entry is shown only when the package name is an exact
            // match or contains the given fragment.
            if ("com.netease.epay".equals(getPackageName()) || getPackageName().contains("com.netease" + ".epaysdk")) {
                View vPhoneOilDeposit = findViewById(R.id.tv_phone_oil_deposit);
                vPhoneOilDeposit.setVisibility(View.VISIBLE);
                vPhoneOilDeposit.setOnClickListener(this);
            }
        } else {
            presenter = new WithdrawActvPresenter(this);
        }
        // The presenter fills titles, hints and card rows before the button state is computed
        // below.
        presenter.initView();

        // The button starts disabled unless a usable card exists and the field already holds text.
        if (Card.hasUsableCards() && !"".equals(etAmount.getText().toString())) {
            btnNext.setEnabled(true);
        } else {
            btnNext.setEnabled(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with finishSelf set to true closes the screen instead of refreshing it.
        if (intent.getExtras() != null && intent.getBooleanExtra("finishSelf", false)) {
            finish();
            return;
        }
        // 置为null是为了保证sheetview显示为最新的card 字段的值
        sheetContentView = null;
        // Recomputes the button state, because Card.hasUsableCards reads card data that may differ
        // when the screen is brought back.
        if (Card.hasUsableCards() && !"".equals(etAmount.getText().toString())) {
            btnNext.setEnabled(true);
        } else {
            btnNext.setEnabled(false);
        }

        if (presenter != null) {
            presenter.initView();
        } else {
            ToastUtil.show(this, "出错了");
            ExceptionUtil.uploadSentry("EP0011");
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Called by the presenter. hasTip takes precedence: when it is true, the withdraw-all link is
     * never shown. Without a tip, only withdraw (type 3) shows that link and forces the keyboard
     * open.
     */
    public void initView(String title, String info, String hint, boolean hasTip, String money) {
        ((ActivityTitleBar) findViewById(R.id.atb)).setTitle(title);
        initTipTextView(info);
        ((TextView) findViewById(R.id.tv_money)).setText(money);
        etAmount.setHint(hint);
        if (hasTip) {
            findViewById(R.id.ivTips).setVisibility(View.VISIBLE);
            findViewById(R.id.ivTips).setOnClickListener(this);
        } else if (CoreData.biz.type() == 3) {
            findViewById(R.id.tvWithdrawAll).setVisibility(View.VISIBLE);
            findViewById(R.id.tvWithdrawAll).setOnClickListener(this);
            forceShowKeyboard(etAmount);
        }
    }

    /**
     * Renders the bottom tip in one of three ways: as HTML when the wallet controller's channel is
     * 3 or the text contains a font tag, as text with an icon when it contains "#", and as plain
     * HTML otherwise.
     */
    private void initTipTextView(String info) {
        TextView tv = (TextView) findViewById(R.id.tv_deposit_withdraw_bottom_tips);
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        if ((controller != null && controller.channel == 3) || (info != null && info.contains("<font"))) {
            tv.setText(Html.fromHtml(info));
        } else if (info != null && info.contains("#")) {
            // "#" 标记提示图标的位置，图标按其前面文字的宽度放置
            float titleLen = tv.getPaint().measureText(info, 0, info.indexOf("#"));
            ivBottomTip = (ImageView) findViewById(R.id.iv_bottom_tip);
            ivBottomTip.setVisibility(View.VISIBLE);
            ivBottomTip.setOnClickListener(this);
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) ivBottomTip.getLayoutParams();
            // The icon's left margin in pixels equals the measured width of the text before "#".
            // For example, a prefix measuring 120px places the icon 120px from the frame's left
            // edge.
            frameParams.leftMargin = (int) (titleLen);
            ivBottomTip.requestLayout();

            // The balance stays an empty string when no withdrawable amount has been loaded.
            BigDecimal parsedBalance = DWData.canWithdrawAmount;
            String balance = "";
            if (parsedBalance != null) {
                balance = parsedBalance.toString();
            }
            // "#" is replaced by a wide space so the text keeps room under the icon. The balance
            // is passed to generateContent with Color.RED.
            tv.setText(UiUtil.generateContent(info.replace("#", "　"), balance, Color.RED, null));
        } else {
            tv.setText(Html.fromHtml(info));
        }
    }

    /**
     * An empty bankName means there is no card: it shows the add-card label and hides the
     * recommendation text. Otherwise it shows the card type and the recommendation.
     */
    public void initViewWithCard(String bankType, String bankName, String cardDesc, String recommend) {
        TextView tvTips = (TextView) findViewById(R.id.tv_bank_tip);
        TextView tvType = (TextView) findViewById(R.id.tv_bank_type);
        if (bankName.equals("")) {
            tvType.setText("添加储蓄卡");
            tvTips.setVisibility(View.GONE);
        } else {
            tvType.setText(bankType);
            tvTips.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_bank_name)).setText(bankName);
        ((TextView) findViewById(R.id.tv_bank_info)).setText(cardDesc);
        tvTips.setText(recommend);
    }

    /**
     * On the first call it builds the card sheet and the action sheet; on later calls it only
     * shows the existing sheet. onNewIntent clears sheetContentView to force a rebuild.
     */
    public void initSheet() {
        if (sheetContentView == null) {
            sheetContentView = getLayoutInflater().inflate(R.layout.epaysdk_view_deposit_choose_card, null);
            FragmentTitleBar ftb = (FragmentTitleBar) sheetContentView.findViewById(R.id.ftb);
            sheetContentView.findViewById(R.id.ivLogo).setVisibility(View.GONE);
            ftb.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                }
            });
            ListView sheetLv = (ListView) sheetContentView.findViewById(R.id.lv_payments_list);
            //加入添加卡按钮
            View footerView = getLayoutInflater().inflate(R.layout.epaysdk_view_payments_footer, null);
            ((ImageView) footerView.findViewById(R.id.ivEmpty)).setImageResource(R.drawable.epaysdk_icon_payaddcard);
            ((ImageView) footerView.findViewById(R.id.iv_payments_footer)).setImageResource(R.drawable.epaysdk_icon_next);
            ((TextView) footerView.findViewById(R.id.tv_payments_footer)).setText("添加储蓄卡");
            // The add-card footer is added before setAdapter, which older Android versions
            // require. The footer's position equals the card count, and that raw position is what
            // cardListItemClick receives.
            sheetLv.addFooterView(footerView, "footer", true);

            sheetLv.setAdapter(new WalletChooserAdapter(this));
            sheetLv.setOnItemClickListener(this);

            // Theme colouring is posted to the view's queue, so it runs after the current work on
            // the main thread.
            sheetContentView.post(new Runnable() {
                @Override
                public void run() {
                    LightDarkSupport.setLightOrDarkMode(sheetContentView.getContext(), sheetContentView);
                }
            });
            // Setting a null listener still makes the view clickable, so taps on the sheet body
            // are consumed.
            sheetContentView.setOnClickListener(null);
            actionSheet = new CustomActionSheet(DepositWithdrawActivity.this);
        }
        actionSheet.show(sheetContentView);
    }

    public void clearInput() {
        etAmount.setText("");
    }


    @Override
    public void onClick(View v) {
        // A negative lastCheckIndex means the home request found no usable starting card, so the
        // next action is blocked with a toast.
        if (v == btnNext) {
            if (DepositWithdrawController.lastCheckIndex < 0) {
                ToastUtil.show(this, "当前无卡可用，请先添加卡");
                return;
            }
            if (presenter != null) {
                trackData(null, "nextButton", "click", null);
                presenter.next(etAmount.getText().toString());
            } else {
                ToastUtil.show(this, "出错了");
                ExceptionUtil.uploadSentry("EP0012_P");
            }

        } else if (v.getId() == R.id.rl_bank) {
            // With any card on file, the presenter opens the chooser; with none, it goes straight
            // to add-card.
            if (Card.hasCards()) {
                if (presenter != null) {
                    presenter.chooseCard();
                } else {
                    ToastUtil.show(this, "出错了");
                    ExceptionUtil.uploadSentry("EP0013_P");
                }
            } else {
                addCard();
            }
        } else if (v.getId() == R.id.tv_phone_oil_deposit) {
            Intent intent = new Intent(DepositWithdrawActivity.this, DepositPhoneOilCardActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ivTips) {
            if (presenter != null) {
                presenter.tipClick();
            }
        } else if (v == ivBottomTip) {
            DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
            if (controller != null && controller.getCbgBalanceInfo() != null) {
                // Built only once; the values are read from the dw controller's balance info at
                // that moment.
                if (explainWindow == null) {
                    explainWindow = new ExplainWindow.Builder().setExplain(controller.getCbgBalanceInfo().walletNote)
                            .setInspectMoney(controller.getCbgBalanceInfo().inspectAmount)
                            .setWithdrawMoney(controller.getCbgBalanceInfo().withdrawAmount)
                            .build();
                }
                explainWindow.show(DepositWithdrawActivity.this, ivBottomTip);
            }
        } else if (v.getId() == R.id.tvWithdrawAll) {
            // Fills in the full withdrawable amount. The watcher then trims it to two decimals and
            // updates the button, and the cursor moves to the end.
            etAmount.setText(DWData.canWithdrawAmount.toString());
            etAmount.requestFocus();
            etAmount.setSelection(etAmount.getText().toString().length());
        }

    }

    /**
     * Starts the add-card flow; a destroyed activity only uploads an error code and returns.
     */
    public void addCard() {
        if (isDestroyed()) {
            ExceptionUtil.uploadSentry("EP0028");
            return;
        }
        trackData(null, "addCard", "click", null);
        String title = "";
        String footerTxt = "";
        int type = 9;// 添加卡的类型：9 充值，10 提现
        if (CoreData.biz.type() == 2) {
            footerTxt = getString(R.string.epaysdk_debit_warning_deposit);
            title = "请添加储蓄卡以完成充值：";
            type = 9;
        } else {
            footerTxt = getString(R.string.epaysdk_debit_warning_withdraw);
            title = "请填写您的到账银行卡信息，仅限储蓄卡：";
            type = 10;
        }

        // Routes to the "card" controller. On success it starts DWTransparentActivity with the new
        // card's quickPayId; on failure nothing happens.
        ControllerRouter.route("card", this, ControllerJsonBuilder.getAddCardCtrlJson(true, type, null, title,
                footerTxt), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    DWTransparentActivity.startActivity(DepositWithdrawActivity.this, result.otherParams.optString
                            ("quickPayId"));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (presenter != null) {
            presenter.cardListItemClick(position);
        } else {
            ToastUtil.show(this, "出错了");
            ExceptionUtil.uploadSentry("EP0014_P");
        }
    }

    /**
     * commitAllowingStateLoss lets the message fragment be added even after the activity state is
     * saved; in that case the fragment is not restored later.
     */
    public void showOnlyMsgFragment(String msg) {
        if (getSupportFragmentManager() != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (transaction != null) {
                transaction.add(OnlyMessageFragment.getInstance(msg), "sdk_onlymsg");
                transaction.commitAllowingStateLoss();
            }
        }

    }

    public void showFillCardFragment() {
        FillCardFragment fragment = FillCardFragment.getInstance();
        fragment.show(getSupportFragmentManager(), "fragment_fillcard");
    }

    public void dismissActionSheet() {
        actionSheet.dismiss();
    }

    /**
     * Back first closes an open card sheet; only a second back aborts the flow.
     */
    @Override
    public void onBackPressed() {
        if (actionSheet != null && actionSheet.isShow()) {
            actionSheet.dismiss();
        } else {
            back(null);
        }
    }

    /**
     * Sends a user-abort event to the dw controller, which handles the exit. If no controller is
     * registered, nothing happens.
     */
    @Override
    public void back(View view) {
        DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, DepositWithdrawActivity.this));
        }
    }

    /**
     * A null params map is replaced with a new one. A map passed in is modified in place, getting
     * the real-name flag and, when a card is selected, its bank fields.
     */
    public void trackData(String _abtest, String _ck, String event, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("isRealName", String.valueOf(BaseData.isRealName()));
        // Card fields are added only when lastCheckIndex resolves to a card; -1 or no cards leaves
        // them out.
        Card card = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
        if (card != null) {
            params.put("bankId", card.bankId);
            params.put("cardType", card.cardType);
            params.put("bankName", card.bankName);
        }


        // Type 2 is logged under "charge", and every other type under "withdraw".
        if (CoreData.biz.type() == 2) {
            EpayDaTrackUtil.trackEvent("charge", "charge", _abtest, _ck, event, params);
        } else {
            EpayDaTrackUtil.trackEvent("withdraw", "withdraw", _abtest, _ck, event, params);
        }

    }

}
