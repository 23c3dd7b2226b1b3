/*
 * Drives the login screen as a stack of pages. Each navigation call picks a LoginPage, shows it
 * through the page factory by its ordinal, shows or hides the privacy agreement row for that page,
 * and records the page in a history that onBack pops. The starting page comes from the login
 * parameters: the mock flag, the saved accounts, QR availability and the entrance groups decide it
 * through selectLoginPage and selectChannelPage. The privacy state is shared by all paths: a
 * checkbox, rule text with clickable ranges, an optional floating tip, and a dialog that runs an
 * action once the user agrees. updateVisibility uses privacyContent, which initContent builds, so
 * navigation relies on initContent having run first.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login2.PrivacyAlertDialog;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.view.login.BaseView;
import com.netease.mpay.view.login3.BaseLoginPage;
import com.netease.mpay.view.login3.UserAccountPage;
import com.netease.mpay.view.widget.PrivacyCheckbox;
import com.netease.mpay.view.widget.PrivacyTip;
import com.netease.mpay.widget.AccountStatusChecker;
import com.netease.mpay.widget.AgeTipsView;
import com.netease.mpay.widget.LinkTextUtils;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class LoginLayout extends BaseView<LoginParams, LoginView> {

    /**
     * Receives this layout at construction. It shows one page view at a time, addressed by
     * LoginPage ordinal.
     */
    private final LoginPageFactory pageManager = new LoginPageFactory(this);
    /**
     * Navigation history. Its current page is what the query methods, onBack and the one-pass
     * swaps compare against.
     */
    private final PageHistory stateHolder = new PageHistory();
    /**
     * Row holding the agreement checkbox and rule text. It is null until initPrivacyView runs and
     * is hidden on the pages listed in updateVisibility.
     */
    private View privacyContent;
    /**
     * Package-private so other classes in this package can reach it. Built in initPrivacyView from
     * the selected and unselected icon views.
     */
    PrivacyCheckbox privacyCheckbox;
    private PrivacyTip privacyTip;
    /**
     * Decided once per layout in initContent from the SDK id. initContent and checkPrivacyThen
     * read this cached value.
     */
    private boolean needPrivacyTip;

    // Widens the view once laid out if its text is wider than the given width.
    private static void addOverflowListener(final TextView textView) {
        // The listener waits for a laid-out width above zero, then removes itself so the resize
        // runs once. For example, a width of 200 with text measuring 236.5 px sets the layout
        // width to 236.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int origin = textView.getWidth();
                // A width of zero means the view is not measured yet, so the listener stays
                // registered for a later layout pass.
                if (origin <= 0)
                    return;
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // measureText uses the view's own paint, so the font size and typeface match what
                // is drawn.
                float width = textView.getPaint().measureText(textView.getText().toString());
                Logger2.log("textViewOverFlowed origin: " + origin + " " + width);
                if (origin < width) {
                    ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                    layoutParams.width = (int)width;
                    Logger2.log("textViewOverFlowed new: " + layoutParams.width);
                    textView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Builds the agreement sentence as one string and records the character ranges that
     * LinkTextUtils turns into clickable spans. For example, with a 10-character prefix and
     * 6-character rule text, the rule link covers [10,16). In dialog form, the service link starts
     * after the joining word and a period ends the sentence.
     */
    private void setPrivacyText(final TextView textView, boolean needGray, boolean showServiceIfH5, final ServiceRuleListener serviceRuleListener) {
        // needGray selects the dialog colour, and every link range uses that same colour.
        int color = ViewUtils.resolveColor(activity, needGray ? R.color.netease_mpay__font_h5 : R.color.netease_mpay__font_h13, true);
        ArrayList<LinkTextUtils.SpanApplier> ranges = new ArrayList<>();
        // showServiceIfH5 swaps the opening phrase for the mobile-register wording.
        StringBuilder text = new StringBuilder(PluginHelper.getText(activity, showServiceIfH5 ? R.string.netease_mpay__mobile_register_privacy_agreed :R.string.netease_mpay__privacy_agreed));
        // beg marks where the rule text starts, so its link covers only the appended rule and not
        // the prefix.
        int beg = text.length();
        String rule = data.privacyRuleText;
        // Uses the rule text carried in the parameters when it is non-empty, otherwise the bundled
        // string.
        text.append(TextUtils.isEmpty(rule) ? PluginHelper.getText(activity, R.string.netease_mpay__privacy_rule_text) : rule);
        ranges.add(new LinkTextUtils.LinkRange(beg, text.length(), color, new ThrottledClickListener() {
            @Override
            public void onViewClick(View view) {
                listener.onClickRegister();
            }
        }));
        // The service-rule link is added only in dialog form (needGray) and only when the caller
        // asks for it.
        if (needGray && showServiceIfH5) {
            text.append(PluginHelper.getText(activity, R.string.netease_mpay__and2));
            int beg2 = text.length();
            text.append(PluginHelper.getText(activity, R.string.netease_mpay__service_rule_text));
            ranges.add(new LinkTextUtils.LinkRange(beg2, text.length(), color, new ThrottledClickListener() {
                @Override
                public void onViewClick(View view) {
                    // With no service-rule listener, tapping the service link goes to the view's
                    // onClickClose.
                    if (serviceRuleListener == null) {
                        listener.onClickClose();
                    } else {
                        serviceRuleListener.onOpenServiceRule();
                    }
                }
            }));
        }
        if (needGray) {
            text.append(PluginHelper.getText(activity, R.string.netease_mpay__period));
        }
        LinkTextUtils.setTextWithLinks(textView, text.toString(), ranges);

    }

    /**
     * Shows the page, sets the back control and toggles the privacy row. A null page leaves the
     * screen unchanged.
     */
    private void updateVisibility(LoginPage page, boolean fromBack) {
        if (page == null)
            return;
        // Pages are addressed by enum ordinal, so reordering the LoginPage constants changes which
        // page view is shown.
        pageManager.showPage(page.getIndex());
        showGoBack(fromBack);
        switch(page) {
            case LOGIN_URS_CHANNEL:
            case LOGIN_WITH_USER:
            case LOGIN_MOBILE2_VERIFY:
            case LOGIN_QRCODE_LOGIN:
            case LOGIN_MOBILE_ONE_PASS:
            case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
                privacyContent.setVisibility(View.GONE);
                break;
            default:
                privacyContent.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Reports the checkbox's checked state on every path; the listener's setLoading takes the
     * privacy change (LoginView).
     */
    private void notifyPrivacyChanged(boolean fromBack) {
        listener.setLoading(fromBack);
    }

    /**
     * Attaches one toggle handler to both the row and the rule text, so tapping either one flips
     * agreement.
     */
    private void initPrivacyView() {
        privacyContent = activity.findViewById(R.id.netease_mpay__privacy_checkbox_content);
        ThrottledClickListener clickListener = new ThrottledClickListener() {
            @Override
            public void onViewClick(View view) {
                // Flips the checkbox first, then reports the new state.
                privacyCheckbox.setChecked(!privacyCheckbox.isChecked());
                notifyPrivacyChanged(privacyCheckbox.isChecked());
            }
        };
        privacyContent.setOnClickListener(clickListener);
        TextView rule = (TextView) privacyContent.findViewById(R.id.netease_mpay__privacy_rule);
        rule.setOnClickListener(clickListener);
        // A transparent highlight keeps link taps from tinting the rule text.
        rule.setHighlightColor(Color.TRANSPARENT);
        // Inline form: normal colour, no service link and no trailing period.
        setPrivacyText(rule, false, false, null);
        addOverflowListener(rule);
        // Changes made through the checkbox's own callback are also reported through
        // notifyPrivacyChanged.
        privacyCheckbox = new PrivacyCheckbox(privacyContent.findViewById(R.id.netease_mpay__rule_selected), privacyContent.findViewById(R.id.netease_mpay__rule_unselected), data.hasPassword).setListener(new PrivacyCheckbox.CheckListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                notifyPrivacyChanged(checked);
            }
        });
        // The tip is anchored to the rule text view.
        privacyTip = new PrivacyTip(activity, rule);
    }

    /**
     * Cloud mode takes priority. QR login is chosen only when it is available and the entrance
     * builder's singleLine flag is set. Otherwise the channel rules decide.
     */
    private LoginPage selectLoginPage() {
        if (LoginContext.getInstance().isDouYinCloud()) {
            return LoginPage.LOGIN_DOUYIN_CLOUD;
        } else if (AccountStatusChecker.isQrcodeAvailable() && data.accountInfo.singleLine) {
            return LoginPage.LOGIN_QRCODE_LOGIN;
        }
        return selectChannelPage();
    }

    /**
     * A set flag forces the channel list. Otherwise, a lone entrance in a lone group selects a
     * dedicated page by its type, and failing that, the first visible mobile type selects a
     * mobile-first page. For example, one group holding one type-7 entrance gives
     * LOGIN_MOBILE_CHANNEL, or LOGIN_MOBILE_ONE_PASS once one-pass tokens are stored.
     */
    private LoginPage selectChannelPage() {
        if (data.accountInfo.flag) {
            return LoginPage.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }
        ArrayList<EntranceConfig> list = data.accountInfo.getFirstGroup();
        EntranceConfig config = null;
        // config stays null unless there is exactly one group and the first group holds exactly
        // one entry.
        if (1 == data.accountInfo.groups.size()) {
            if (list != null && 1 == list.size()) {
                config = list.get(0);
            }
        }
        if (config != null && 7 == config.type) {
            return data.verifyParams == null ? LoginPage.LOGIN_MOBILE_CHANNEL : LoginPage.LOGIN_MOBILE_ONE_PASS;
        } else if (config != null && 14 == config.type) {
            return LoginPage.LOGIN_MOBILE2_CHANNEL;
        } else if (config != null && 1 == config.type) {
            return LoginPage.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        } else if (config != null && 30 == config.type) {
            return LoginPage.LOGIN_DOUYIN_CLOUD;
        } else if (data.accountInfo.isEntranceVisible(activity, 7)) {
            // The one-pass first page is picked only when no page is current yet and tokens are
            // stored.
            return stateHolder.current == null && data.verifyParams != null ? LoginPage.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE : LoginPage.LOGIN_PREFER_MOBILE_FIRST_PAGE;
        } else if (data.accountInfo.isEntranceVisible(activity, 14)) {
            return LoginPage.LOGIN_PREFER_MOBILE2_FIRST_PAGE;
        } else {
            return LoginPage.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }
    }

    public LoginLayout(Activity activity, LoginParams data, LoginView listener, AgeTipsView.AgeTipsConfig ageTipsConfig) {
        super(activity, data, listener, R.layout.netease_mpay__login, ageTipsConfig);

    }


    @Override
    protected void initContent() {

        showGoBack(false);
        needPrivacyTip = LoginTypeHelper.checker.check(data.sdkId);
        initPrivacyView();

        if (data.mocked) {
            // The mock page stays at the bottom of the history; going back to it ends the flow.
            stateHolder.push(LoginPage.LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK, true);
            // fromBack is true here, so the back control shows, since pressing back leads to the
            // mock page.
            switchPage(selectLoginPage(), true, true);
        } else {
            // Without the mock flag, the isOnlyOneUserLogin case goes through page selection. A
            // lone web-channel account goes to QR login when it is available. Every other case
            // shows the saved-user page.
            switchPage(
                    data.isOnlyOneUserLogin() ? selectLoginPage() : (AccountStatusChecker.isQrcodeAvailable() && data.isSingleWebChannel() ? LoginPage.LOGIN_QRCODE_LOGIN : LoginPage.LOGIN_WITH_USER),
                    false,
                    true);
        }
        if (needPrivacyTip) {
            // The check reruns on every layout pass, so the tip follows page changes and checkbox
            // state without explicit calls.
            privacyContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (privacyContent != null && privacyCheckbox != null) {
                        boolean show = privacyContent.getVisibility() == View.VISIBLE && !privacyCheckbox.isChecked();
                        if (show) {
                            Logger2.log("LoginLayout renderLayout mLoginPrivacyTip.show();");
                            privacyTip.show();
                        } else {
                            Logger2.log("LoginLayout renderLayout mLoginPrivacyTip.dismiss();");
                            privacyTip.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the page before recording it. pushToHistory is forwarded to the history, which decides
     * whether the page is stacked.
     */
    void switchPage(LoginPage page, boolean fromBack, boolean pushToHistory) {
        updateVisibility(page, fromBack);
        stateHolder.push(page, pushToHistory);
    }

    public void runIfAgreed(Runnable runnable) {
        checkPrivacyThen(runnable, false,false,null);
    }

    void runIfAgreedOrSkip(Runnable runnable, boolean skip) {
        checkPrivacyThen(runnable, skip, false, null);
    }

    /**
     * With skip, the action runs at once. Otherwise a dialog shows the rule text in dialog form.
     * Only onAgree ticks the box, reports the change and runs the action; refusing does nothing.
     */
    public void checkPrivacyThen(final Runnable runnable, boolean skip, final boolean showServiceRule, final ServiceRuleListener serviceRuleListener) {
        if (!needPrivacyTip) {
            listener.showToastMessage(PluginHelper.getText(activity, R.string.netease_mpay__agree_rule_to_login));
            return;
        }
        if (skip) {
            runnable.run();
            return;
        }
        new PrivacyAlertDialog(activity, new PrivacyAlertDialog.PrivacyAlertListener() {
            @Override
            public void onAgree() {
                privacyCheckbox.setChecked(true);
                notifyPrivacyChanged(true);
                runnable.run();
            }

            @Override
            public void onRefuse() {
            }

            @Override
            public void onBindMessage(TextView textView) {
                // Dialog text uses the grey colour and ends with a period. Whether the service
                // link appears depends on showServiceRule.
                setPrivacyText(textView, true, showServiceRule, serviceRuleListener);
            }
        }).show();
    }

    /**
     * Set just before switching to the verify page, so both values are in place when that page
     * appears.
     */
    String account;
    LoginPageCallback accountCallback;
    public void loginWithVerify(String account, LoginPageCallback accountCallback) {
        this.account = account;
        this.accountCallback = accountCallback;
        switchPage(LoginPage.LOGIN_MOBILE2_VERIFY, true, true);
    }

    /**
     * Stores the one-pass tokens, then swaps only the plain mobile pages for their one-pass
     * counterparts; any other current page is left shown and in the history.
     */
    public void onOneKeyLoginResult(String message, String cmToken, String telToken) {
        data.setSdkParams(message, cmToken, telToken);
        // fromBack is taken before the pop. Popping the plain page first makes the one-pass page
        // replace it instead of stacking on top.
        boolean fromBack = !stateHolder.isAtRoot();
        LoginPage page = stateHolder.current;
        if (LoginPage.LOGIN_PREFER_MOBILE_FIRST_PAGE == page) {
            page = LoginPage.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE;
        } else if (LoginPage.LOGIN_MOBILE_CHANNEL == page) {
            page = LoginPage.LOGIN_MOBILE_ONE_PASS;
        } else {
            return;
        }
        stateHolder.pop();
        switchPage(page, fromBack, true);

    }

    public void refreshUserLogin() {
        // Acts only when the saved-user slot holds a UserAccountPage. If the accounts now reduce
        // to the single-login case, the whole history resets. Otherwise the page gets fresh
        // account data and is resumed.
        BaseLoginPage basePage = pageManager.getPage(LoginPage.LOGIN_WITH_USER.getIndex());
        if (basePage instanceof UserAccountPage) {
            UserAccountPage page = (UserAccountPage) basePage;
            if (data.isOnlyOneUserLogin()) {
                resetToDefault();
            } else {
                page.setInitData(createLoginInfo());
                page.onResume();
            }
        }
    }
    public void resetPages() {
        pageManager.retryCurrentPage();
    }

    public void showSecondChannelPage() {
        switchPage(LoginPage.LOGIN_MORE_CHANNEL_SECOND_PAGE, true, true);
    }

    public void resetToDefault() {
        // Clears the history before selecting, so the chosen page starts a fresh history.
        stateHolder.clear();
        switchPage(selectLoginPage(), false, true);
    }

    public void showDouyinCloud() {
        switchPage(LoginPage.LOGIN_DOUYIN_CLOUD, true, true);
    }

    public void reselectPage() {
        switchPage(selectLoginPage(), true, true);
    }

    public void switchToMobileChannel() {
        // fromBack is read before the pop, so it reflects the history with the old page still in
        // it. QR and one-pass pages map to their plain mobile pages; any other page returns
        // without switching.
        boolean fromBack = !stateHolder.isAtRoot();
        LoginPage page = stateHolder.pop();
        if (LoginPage.LOGIN_QRCODE_LOGIN == page || LoginPage.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE == page) {
            page = LoginPage.LOGIN_PREFER_MOBILE_FIRST_PAGE;
        } else if (LoginPage.LOGIN_MOBILE_ONE_PASS == page) {
            page = LoginPage.LOGIN_MOBILE_CHANNEL;
        } else {
            return;
        }
        switchPage(page, fromBack, true);

    }

    public void switchToChannelPage() {
        // Uses the channel rules directly, skipping the cloud and QR checks of selectLoginPage.
        switchPage(selectChannelPage(), true, true);
    }

    public boolean isQrcodeLogin() {
        return stateHolder.current == LoginPage.LOGIN_QRCODE_LOGIN;
    }

    public boolean isWithUserLogin() {
        return stateHolder.current == LoginPage.LOGIN_WITH_USER;
    }

    /**
     * Pops first, then inspects the page now on top. Landing on the mock page ends the flow with
     * an empty result instead of showing it. Otherwise the back control stays only while the
     * history is not at its root.
     */
    public void onBack() {
        stateHolder.pop();
        if (stateHolder.current == LoginPage.LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK) {
            listener.startActivity(new EmptyResult());
        } else {
            updateVisibility(stateHolder.current, !stateHolder.isAtRoot());
        }
    }

    public boolean hasPendingPrivacy() {
        return !stateHolder.isAtRoot();
    }

    UserAccountPage.PageData createLoginInfo() {
        // The last argument is true in cloud mode regardless of entrance groups, because
        // hasNoChannelsForLogin returns false there.
        return new UserAccountPage.PageData(data.authInfo, data.channelInfo, !data.hasNoChannelsForLogin());
    }

    public boolean isPrivacyChecked() {
        // Needs initPrivacyView to have run; the checkbox is null before then.
        return privacyCheckbox.isChecked();
    }

}
