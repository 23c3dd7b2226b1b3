/*
 * Shows a one-tap login page for a single account, gated by a privacy-agreement checkbox.
 * bindViews fills in the account icon, the name and the scene-dependent button labels, then builds
 * the checkbox, the tip and the linked rule text. The login button calls onLogin directly when the
 * box is ticked; otherwise it goes through loginAfterAgreement, which either shows a message or
 * opens an agreement dialog. agreedToRule is fixed from the login type at bind time and picks
 * between those two paths; it also decides whether a layout listener keeps the tip in step with
 * the checkbox. show() clears the checkbox every time the page appears.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.OneStepPayHandler;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.login2.PrivacyAlertDialog;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.view.widget.PrivacyTip;
import com.netease.mpay.view.widget.PrivacyCheckbox;
import com.netease.mpay.widget.LinkTextUtils;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class OnePassLoginView extends BaseLoginPage<OnePassLoginView.AccountInfo2, OnePassLoginView.Callback2> {

    /**
     * Data supplied by the caller. accountName is displayed and passed to onLogin. A non-empty
     * linkTitle adds an extra link to the rule text, and that link opens url. loginType decides
     * agreedToRule.
     */
    public static class AccountInfo2 {
        private String accountName;
        private String linkTitle;
        private String url;
        private int loginType;

        public AccountInfo2(String accountName, String linkTitle, String url, int loginType) {
            this.accountName = accountName;
            this.linkTitle = linkTitle;
            this.url = url;
            this.loginType = loginType;
        }
    }

    /**
     * Receives the page's user actions. onRuleChecked is told the checkbox state after each toggle
     * and after the dialog's agree.
     */
    public interface Callback2 extends ScreenListener {
        void loadAccountIcon(ImageView iconView);

        void onLogin(String accountName);

        void onPrivacyRuleClick();

        void onServiceRuleClick();

        void onLoginWithOther();

        void onLinkClick(String url);

        void onRuleChecked(boolean allChecked);
    }

    private PrivacyCheckbox ruleCheckbox;
    private PrivacyTip privacyTip;
    /**
     * True only when the account's loginType is in LoginTypeHelper.privacyTipTypes. It selects the
     * dialog path in loginAfterAgreement and enables the tip's layout listener.
     */
    private boolean agreedToRule;
    private View privacyContentView;

    public OnePassLoginView(Activity activity, AccountInfo2 initData, Callback2 callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_one_pass), initData, callback);
    }

    @Override
    void bindViews() {
        // This is set before bindPrivacyViews and the listener block below, because both of them
        // read it.
        this.agreedToRule = LoginTypeHelper.privacyTipTypes.contains(initData.loginType);

        ImageView accountIcon = rootView.findViewById(R.id.netease_mpay__account_icon);
        viewCallback.loadAccountIcon(accountIcon);

        TextView accountView = rootView.findViewById(R.id.netease_mpay__account);
        accountView.setText(initData.accountName);

        Button loginBtn = rootView.findViewById(R.id.netease_mpay__login);
        // In the role-bind scene, both this button and the other-login link use bind wording
        // instead of login wording.
        loginBtn.setText(SdkContext.getInstance().isRoleBindLoginScene() ? R.string.netease_mpay__confirm_bind : R.string.netease_mpay__confirm_login);
        loginBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                // ruleCheckbox is assigned by bindPrivacyViews further down in this same method.
                if (ruleCheckbox.isChecked()) {
                    viewCallback.onLogin(initData.accountName);
                } else {
                    loginAfterAgreement(() -> viewCallback.onLogin(initData.accountName));
                }
            }
        });

        TextView otherLoginView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        otherLoginView.setText(SdkContext.getInstance().isRoleBindLoginScene() ? R.string.netease_mpay__bind_other_channel : R.string.netease_mpay__login_with_other_accounts);
        otherLoginView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                viewCallback.onLoginWithOther();
            }
        });
        // This must run before the block below: it assigns privacyContentView, ruleCheckbox and
        // privacyTip, and dereferencing privacyContentView would otherwise fail.
        bindPrivacyViews();
        if (agreedToRule) {
            // The listener runs on every global layout pass, so the tip follows the current state.
            // It is shown while the page is visible and the box is unticked, and dismissed as soon
            // as either changes.
            privacyContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (null != rootView && ruleCheckbox != null) {
                        if (rootView.getVisibility() == View.VISIBLE && !ruleCheckbox.isChecked()) {
                            Logger2.log("OnePassLoginView renderLayout mLoginPrivacyTip.show();");
                            privacyTip.show();
                        } else {
                            Logger2.log("OnePassLoginView renderLayout mLoginPrivacyTip.dismiss();");
                            privacyTip.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * One click listener is shared by the checkbox container and the agreement text, so tapping
     * either toggles the box. The PrivacyCheckbox's own listener also forwards changes to
     * notifyRuleChecked.
     */
    private void bindPrivacyViews() {
        privacyContentView = rootView.findViewById(R.id.netease_mpay__privacy_checkbox_content);
        ThrottledClickListener l = new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                boolean changeTo = !ruleCheckbox.isChecked();
                ruleCheckbox.setChecked(changeTo);
                // The state is read back from the checkbox rather than from changeTo, so the
                // callback reports what the widget actually holds.
                notifyRuleChecked(ruleCheckbox.isChecked());
            }
        };
        privacyContentView.setOnClickListener(l);

        TextView agreeRuleView = (TextView) rootView.findViewById(R.id.netease_mpay__agree_rule);
        agreeRuleView.setOnClickListener(l);
        // This removes the tint Android draws behind a tapped clickable span in this text.
        agreeRuleView.setHighlightColor(Color.TRANSPARENT);
        renderRuleText(agreeRuleView, false);
        this.ruleCheckbox = new PrivacyCheckbox(
                rootView.findViewById(R.id.netease_mpay__rule_selected),
                rootView.findViewById(R.id.netease_mpay__rule_unselected),
                false).setListener(new PrivacyCheckbox.CheckListener() {
            @Override
            public void onCheckedChanged(boolean selected) {
                notifyRuleChecked(selected);
            }
        });
        this.privacyTip = new PrivacyTip(activity, agreeRuleView);
    }

    private void notifyRuleChecked(boolean selected) {
        viewCallback.onRuleChecked(selected);
    }

    /**
     * Builds the rule sentence in this order: the agreed prefix, then the optional linkTitle and a
     * separator, then the privacy rule, a separator and the service rule. Each link records its
     * start and end character offsets. For example, with a 5-character prefix and a 3-character
     * linkTitle, that link spans 5 to 8, and the privacy rule starts after the separator. alert
     * switches the link colour from h13 to h5, for use in the dialog.
     */
    private void renderRuleText(TextView textView, boolean alert) {
        int textColor = ViewUtils.resolveColor(activity, alert ? R.color.netease_mpay__font_h5 : R.color.netease_mpay__font_h13, true);
        ArrayList<LinkTextUtils.SpanApplier> spans = new ArrayList<>();

        StringBuilder sb = new StringBuilder(PluginHelper.getText(activity, R.string.netease_mpay__privacy_agreed));
        if (!TextUtils.isEmpty(initData.linkTitle)) {
            int start = sb.length();
            sb.append(initData.linkTitle);
            // Link type 1 opens initData.url, type 3 is the privacy rule and type 2 is the service
            // rule. RuleLinkListener dispatches on these values.
            spans.add(new LinkTextUtils.LinkRange(start, sb.length(), textColor, new RuleLinkListener(1)));
            sb.append(PluginHelper.getText(activity, R.string.netease_mpay__ji));
        }
        // start is reused here, whether or not the linkTitle block ran.
        int start = sb.length();
        sb.append(PluginHelper.getText(activity, R.string.netease_mpay__privacy_rule_text));
        spans.add(new LinkTextUtils.LinkRange(start, sb.length(), textColor, new RuleLinkListener(3)));
        sb.append(PluginHelper.getText(activity, R.string.netease_mpay__ji));
        start = sb.length();
        sb.append(PluginHelper.getText(activity, R.string.netease_mpay__service_rule_text));
        spans.add(new LinkTextUtils.LinkRange(start, sb.length(), textColor, new RuleLinkListener(2)));
        LinkTextUtils.setTextWithLinks(textView, sb.toString(), spans);
    }

    /**
     * When agreedToRule is false, only a message is shown and the action never runs, so the user
     * has to tick the box first. Otherwise a dialog shows the rule text in the alert colour.
     * Agreeing ticks the box, notifies the callback, then runs the action; refusing does nothing
     * and leaves the box unticked.
     */
    private void loginAfterAgreement(Runnable action) {
        if (!agreedToRule) {
            viewCallback.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__agree_rule_to_login));
        } else {
            new PrivacyAlertDialog(activity, new PrivacyAlertDialog.PrivacyAlertListener() {
                @Override
                public void onAgree() {
                    ruleCheckbox.setChecked(true);
                    notifyRuleChecked(true);
                    action.run();
                }

                @Override
                public void onBindMessage(TextView textView) {
                    renderRuleText(textView, true);
                }

                @Override
                public void onRefuse() {

                }
            }).show();
        }
    }

    /**
     * Maps a link type set by renderRuleText to a callback. Any value other than 1, 2 or 3 is
     * ignored.
     */
    private class RuleLinkListener extends ThrottledClickListener {
        private final int linkType;

        private RuleLinkListener(int linkType) {
            this.linkType = linkType;
        }

        @Override
        public void onViewClick(View v) {
            if (viewCallback == null) {
                return;
            }
            if (1 == linkType) {
                // The URL is registered with markDirectLoad before onLinkClick is called.
                OneStepPayHandler.DirectLoadRegistry.markDirectLoad(initData.url);
                viewCallback.onLinkClick(initData.url);
            } else if (2 == linkType) {
                viewCallback.onServiceRuleClick();
            } else if (3 == linkType) {
                viewCallback.onPrivacyRuleClick();
            }
        }
    }

    /**
     * Unticking on every show makes the user agree again each time the page appears. The null
     * check covers a call before bindPrivacyViews has created the checkbox.
     */
    @Override
    public void show() {
        super.show();
        if (ruleCheckbox != null) {
            ruleCheckbox.setChecked(false);
        }
    }
}
