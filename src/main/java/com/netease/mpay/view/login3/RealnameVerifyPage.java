/*
 * Collects a name and id number for real-name verification. An optional region picker changes the
 * id label and, when verification is enabled, can switch the form into an oversea mode. Text
 * watchers keep trimmed copies of the inputs in fields, and submit reads those fields plus the
 * selected zone code rather than the views. submitVerify then closes (oversea mode), reports an
 * empty field, or calls the listener's verifyRealname and shows the returned message. bindViews
 * must run initInputs before initZoneSelector, because the zone setup calls updateIdHint, which
 * uses the id input, the id title, the name input and the submit button.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.account.model.ZoneInfo;
import com.netease.mpay.login2.IdentityVerifyTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.view.widget.ZoneListView;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class RealnameVerifyPage extends BaseLoginPage<RealnameVerifyPage.RealnameVerifyData, RealnameVerifyPage.RealnameVerifyListener> {

    /**
     * Page options: whether closing is allowed, whether oversea switching applies, the region
     * list, the default message and whether the Alipay entry may appear.
     */
    public static class RealnameVerifyData {

        protected String defaultMessage;
        protected boolean allowClose;
        protected boolean verifyEnabled;
        protected ArrayList<ZoneInfo> zones;
        protected boolean alipayOnePassEnabled;

        public RealnameVerifyData(boolean allowClose, boolean verifyEnable, String message,
                                  ArrayList<ZoneInfo> zones, boolean alipayOnePassEnabled) {
            this.defaultMessage = message;
            this.allowClose = allowClose;
            this.verifyEnabled = verifyEnable;
            this.zones = zones;
            this.alipayOnePassEnabled = alipayOnePassEnabled;
        }
    }

    public interface RealnameVerifyListener extends ScreenListener {

        void onClose();

        void showMessage(String message, boolean shouldLogin);

        void onAlipayOnePass();

        void onCancelVerify();

        void verifyRealname(String name, String idNumber, String region, IdentityVerifyTask.IdentityListener listener);
    }

    /**
     * Set only by updateIdHint; while true, submit closes the page instead of verifying.
     */
    private boolean overseaMode = false;
    private EditText nameInput;
    private TextView idTitle;
    private EditText idInput;
    private Button submitButton;
    /**
     * Current region selection. It is only filled from the first zone when empty, so a selection
     * made by the user survives a later bindViews.
     */
    private String zoneCode;
    private String zoneName;
    /**
     * Trimmed input copies; they stay null until the user types, and submitVerify treats null the
     * same as empty.
     */
    private String realName;
    private String idNumber;
    private ZoneListView<ZoneInfo> zoneList;

    public RealnameVerifyPage(Activity activity, RealnameVerifyData initData, RealnameVerifyListener viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_verify), initData, viewCallback);
    }

    private void showFieldError(IdentityVerifyTask.InvalidField field, String errorMessage) {
        // An empty message shows nothing, so an error without text gives the user no feedback.
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }
        viewCallback.showMessage(errorMessage);
    }

    private void initInputs() {
        nameInput = (EditText) rootView.findViewById(R.id.netease_mpay__realname_name);
        if (nameInput != null) {
            nameInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null) {
                        return;
                    }
                    // Trimming means a name of only spaces is stored as empty and rejected at
                    // submit.
                    realName = s.toString().trim();
                }
            });
        }

        idTitle = (TextView) rootView.findViewById(R.id.netease_mpay__realname_id_title);
        idInput = (EditText) rootView.findViewById(R.id.netease_mpay__realname_id);
        if (idInput != null) {
            idInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null) {
                        return;
                    }
                    idNumber = s.toString().trim();
                }
            });
            // The enter key on the id field runs the same submit as the button and also hides the
            // keyboard.
            idInput.setOnEditorActionListener(new ViewUtils.EnterKeyClickListener(submitClickListener));
        }

        // Looked up here because updateIdHint, reached from initZoneSelector, changes this
        // button's text.
        submitButton = (Button) rootView.findViewById(R.id.netease_mpay__realname_positive);
    }

    private void initZoneSelector() {
        ArrayList<ZoneInfo> zones = initData.zones;
        // Three cases: a null or empty list hides both the picker and the title; exactly one zone
        // shows its name with no list; two or more zones build the dropdown.
        boolean emptyZone = zones == null || zones.size() < 1;
        boolean zoneLocked = zones != null && zones.size() == 1;
        View zoneSelect = rootView.findViewById(R.id.netease_mpay__realname_zone);
        TextView zoneSelectTitle = (TextView) rootView.findViewById(R.id.netease_mpay__realname_zone_title);
        View zoneListView = rootView.findViewById(R.id.netease_mpay__realname_zone_list);
        if (emptyZone) {// 禁用
            zoneListView.setVisibility(View.GONE);
            zoneSelectTitle.setVisibility(View.GONE);
        } else { // 初始化
            if (TextUtils.isEmpty(zoneCode)) {
                ZoneInfo first = zones.get(0);
                zoneCode = first.code;
                zoneName = first.name;
            }
            // Runs before the early return, so a single locked zone still sets the id labels and
            // oversea mode.
            updateIdHint();
            zoneSelectTitle.setVisibility(View.VISIBLE);
            zoneSelectTitle.setText(zoneName);
            zoneListView.setVisibility(zoneLocked ? View.GONE : View.VISIBLE);
            if (zoneLocked) {
                return;
            }
            // Dropdown over the zones. Each item shows its name and keeps its ZoneInfo as the view
            // tag for the click handler.
            zoneList = new ZoneListView<ZoneInfo>(zones,
                    R.layout.netease_mpay__realname_country_zone_list,
                    R.id.netease_mpay__realname_zone_list,
                    R.layout.netease_mpay__realname_country_zone_list_item,
                    R.dimen.netease_mpay__list_item_02_height, R.dimen.netease_mpay__line_05_height,
                    4, -1, zoneSelect, R.dimen.netease_mpay__space_0) {
                @Override
                public void onDismiss() {

                }

                @Override
                public void bindItem(View view, ZoneInfo item, int position) {
                    if (item == null) {
                        return;
                    }
                    TextView zoneNameView = (TextView) view.findViewById(R.id.netease_mpay__realname_zone_name);
                    zoneNameView.setText(item.name);
                    view.setTag(item);
                    view.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // Closes the list first, then stores the chosen zone, updates the
                            // title and reruns updateIdHint so the labels and oversea mode follow
                            // the new zone.
                            toggleZoneList(false);
                            ZoneInfo curZone = (ZoneInfo) v.getTag();
                            zoneCode = curZone.code;
                            zoneName = curZone.name;
                            zoneSelectTitle.setText(zoneName);
                            updateIdHint();
                        }
                    });
                }
            };

            zoneSelect.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (zoneList != null) {
                        toggleZoneList(true);
                    }
                }
            });
        }
    }

    /**
     * Mainland zones get id-card labels and all others get passport labels. A zone that is neither
     * mainland nor oversea therefore gets passport labels but keeps an editable form with the
     * register text.
     */
    private void updateIdHint() {
        if (Base64Util.isMainland(zoneCode)) {
            idInput.setHint(R.string.netease_mpay__realname_idcard_hint);
            idTitle.setText(R.string.netease_mpay__realname_id);
        } else {
            idInput.setHint(R.string.netease_mpay__realname_id_hint);
            idTitle.setText(R.string.netease_mpay__realname_passport);
        }
        // Only with verification enabled: zones not oversea by Base64Util.isOversea keep the form
        // editable; oversea zones lock inputs, show a guide and switch submit to a close action.
        if (initData.verifyEnabled) {
            if (!Base64Util.isOversea(zoneCode)) {
                submitButton.setText(R.string.netease_mpay__register_realname);
                nameInput.setEnabled(true);
                idInput.setEnabled(true);
                overseaMode = false;
            } else {
                // The guide message appears on every switch into an oversea zone, including the
                // default zone picked at bind time.
                viewCallback.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__oversea_realname_guide_hint));
                submitButton.setText(R.string.netease_mpay__oversea_realname_gm);
                nameInput.setEnabled(false);
                idInput.setEnabled(false);
                overseaMode = true;
            }
        }
    }

    /**
     * Used for the enter-key path; unlike the submit button's listener, it also hides the keyboard
     * after submitting.
     */
    private final View.OnClickListener submitClickListener = new ViewUtils.SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            submitVerify();
            ViewUtils.hideKeyboard(activity);
        }
    };

    private void submitVerify() {
        // Checks run in order: oversea mode closes, then an empty name, then an empty id number;
        // only a filled form reaches the server.
        if (overseaMode) {
            viewCallback.onClose();
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            showFieldError(IdentityVerifyTask.InvalidField.REALNAME, PluginHelper.getText(activity, R.string.netease_mpay__realname_name_error));
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            showFieldError(IdentityVerifyTask.InvalidField.ID_NUM, PluginHelper.getText(activity, R.string.netease_mpay__realname_id_error));
            return;
        }
        // zoneCode is sent as the region; it stays null when the data has no zones.
        viewCallback.verifyRealname(realName, idNumber, zoneCode, new IdentityVerifyTask.IdentityListener() {
            @Override
            public void onError(ResultCallback2.ErrorCode code, String msg, IdentityVerifyTask.InvalidField field) {
                showFieldError(field, msg);
            }

            @Override
            public void onSuccess(RealnameResponse response) {
                // On success, the response message is shown together with its shouldLogin flag.
                viewCallback.showMessage(response.message, response.shouldLogin);
            }
        });
    }

    @Override
    void bindViews() {
        initInputs();
        initZoneSelector();

        TextView msgView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_msg);
        String defaultMessage = initData.defaultMessage;
        // 默认文案, 数据下发. (data 覆盖 default)
        if (TextUtils.isEmpty(defaultMessage)) { // message missing, fall back to the default
            defaultMessage = new CommonConfigStore(activity).getCommonConfig().realnameVerifyMessage;
        }
        AASProxy.getInstance().setNtSdkStringWithReplaceH22(activity, msgView, defaultMessage);

        Button negativeButton = (Button) rootView.findViewById(R.id.netease_mpay__realname_negative);
        // The negative button is always labelled close and routes to onCancelVerify; onClose is
        // reached only through submit in oversea mode.
        negativeButton.setText(R.string.netease_mpay__close);
        negativeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                viewCallback.onCancelVerify();
            }
        });

        submitButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                submitVerify();
            }
        });

        View alipayOnePass = rootView.findViewById(R.id.netease_mpay__alipay_one_pass);
        // The Alipay entry needs all three: the data flag, an installed Alipay app and the
        // platform availability check. A click records a tracking event before calling the
        // listener.
        if (initData.alipayOnePassEnabled &&
                PackageUtils.isAlipayInstalled(activity) &&
                SdkAvailability.isPlatformAvailable((Context) activity, 20001)) {
            alipayOnePass.setVisibility(View.VISIBLE);
            alipayOnePass.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    MCountTracker.getInstance().trackActivityPage(activity, "realname_alipay");
                    viewCallback.onAlipayOnePass();
                }
            }.withClickAction());
        } else {
            alipayOnePass.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no dropdown was built (no zones or a single zone). It shows the list only
     * when hidden and dismisses it only when showing, so repeated calls do not stack.
     */
    public void toggleZoneList(boolean visible) {
        if (zoneList == null) {
            return;
        }
        if (visible) {
            if (!zoneList.isShowing()) {
                zoneList.show(activity, new ZoneListView.ZoneListCallback() {
                    @Override
                    public void onShow() {

                    }
                });
            }
        } else {
            if (zoneList.isShowing()) {
                zoneList.dismiss();
            }
        }
    }
}
