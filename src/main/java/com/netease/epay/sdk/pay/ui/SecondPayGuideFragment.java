/*
 * Shows a guide after a failed payment: one recommended alternative, picked by
 * secondPayInfo.recommendSwitchPayMethod, plus a link to the other pay methods. newInstance puts
 * the SecondPayInfo into the arguments, and onCreate reads it back. onViewCreated sets the texts
 * for the chosen method. The click handlers from initView set fields on the "pay" controller from
 * ControllerRouter and on PayData, then either dismiss the guide or finish the current activity
 * and open PayingActivity or CardPayActivity. The first display and each click are logged through
 * trackData with the fail reason and order id.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.SplitPayMarkBiz;
import com.netease.epay.sdk.base_pay.model.SecondPayInfo;
import com.netease.epay.sdk.base_pay.model.SplitInfo;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;
import java.util.Map;

public class SecondPayGuideFragment extends SdkFragment {

    /**
     * Key under which newInstance stores the SecondPayInfo in the arguments; onCreate looks it up
     * in the saved state first, then in the arguments.
     */
    private static final String INTENT_SECOND_PAYINFO = "SecondPayInfo";

    private ImageView closeView;
    private TextView title;
    private TextView message;
    private Button recommendPay;
    private TextView otherPay;
    /**
     * Set only in onCreate; onViewCreated, the click handlers and trackData all read its fields,
     * so they depend on it being non-null.
     */
    private SecondPayInfo secondPayInfo;


    /**
     * Called from onViewCreated before any text is set, so title, message and both buttons are
     * bound by the time the texts are applied.
     */
    private void initView(View view) {
        closeView = (ImageView) UiUtil.findById(view, R.id.iv_frag_close_c);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the guide; the host activity and the controller fields
                // stay unchanged.
                trackData("closeButton", "click", null);
                dismissAllowingStateLoss();
            }
        });

        title = (TextView) UiUtil.findById(view, R.id.tv_titlemsg_title);
        message = (TextView) UiUtil.findById(view, R.id.tv_titlemsg_msg);
        recommendPay = (Button) UiUtil.findById(view, R.id.btn_recommend_pay);
        otherPay = (TextView) UiUtil.findById(view, R.id.btn_other_pay);

        otherPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开支付选择界面
                Map<String, String> customFields = new HashMap<String, String>();
                // The visible label of the tapped control is logged as bizType.
                customFields.put("bizType", otherPay.getText().toString());
                trackData(null, "click", customFields);
                // Inside PayingActivity the chooser is shown in place. Any other host is finished,
                // foceToPayChooser is set on the controller, and PayingActivity is started.
                if (getActivity() instanceof PayingActivity) {
                    //如果是在pay页
                    PayChooserFragment.showPayChooserFragment(getActivity());
                    dismissAllowingStateLoss();
                } else {
                    //不在pay页
                    getActivity().finish();
                    PayController controller = ((PayController) ControllerRouter.getController("pay"));
                    if (controller != null) {
                        controller.foceToPayChooser = true;
                    }
                    // finish() only schedules the close, so getActivity() still returns the
                    // attached activity for this start call.
                    PayingActivity.startActivity(getActivity());
                }
            }
        });

        recommendPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> fields = new HashMap<String, String>();
                fields.put("bizType", recommendPay.getText().toString());
                trackData(null, "click", fields);
                // Each known method value picks one branch; any other value only logs the click.
                // Example: "switchBalance" clears quickPayId, sets isSecondPayGuide and points
                // PayData.nowPayChooser at balanceInfo before PayingActivity restarts.
                if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
                    getActivity().finish();
                    PayController controller = ((PayController) ControllerRouter.getController("pay"));
                    if (controller != null) {
                        controller.quickPayId = null;
                        controller.isSecondPayGuide = true;
                    }
                    PayData.nowPayChooser = PayData.balanceInfo;
                    PayingActivity.startActivity(getActivity());
                } else if ("switchOtherCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
                    getActivity().finish();
                    PayController controller = ((PayController) ControllerRouter.getController("pay"));
                    if (controller != null) {
                        // An empty quickPayId keeps whatever card id the controller already holds;
                        // isSecondPayGuide is set either way.
                        if (!TextUtils.isEmpty(secondPayInfo.quickPayId)) {
                            controller.quickPayId = secondPayInfo.quickPayId;
                        }
                        controller.isSecondPayGuide = true;
                    }
                    PayingActivity.startActivity(getActivity());
                } else if ("newCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
                    getActivity().finish();
                    PayController controller = ((PayController) ControllerRouter.getController("pay"));
                    // Both fields are written only when bankStyleId is non-empty. parseBoolean
                    // yields true only for "true" in any letter case, so null or "1" gives false.
                    if (controller != null && !TextUtils.isEmpty(secondPayInfo.bankStyleId)) {
                        controller.supportGateSign = Boolean.parseBoolean(secondPayInfo.supportGateSign);
                        controller.bankStyleId = secondPayInfo.bankStyleId;
                    }
                    // Card payment opens with no extras, after the controller fields above have
                    // been set.
                    JumpUtil.go2Activity(getActivity(), CardPayActivity.class, null);
                } else if ("originCardBindAgain".equals(secondPayInfo.recommendSwitchPayMethod)) {
                    // Three cases by host: AddCardDialogActivity keeps the guide open,
                    // CardPayActivity only dismisses it, and any other host is finished and
                    // CardPayActivity is opened with type 8 in its bundle.
                    if (getActivity() instanceof AddCardDialogActivity) {
                        // no action inside AddCardDialogActivity
                    } else if (getActivity() instanceof CardPayActivity) {
                        dismissAllowingStateLoss();
                    } else {
                        getActivity().finish();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 8);
                        JumpUtil.go2Activity(getActivity(), CardPayActivity.class, bundle);
                    }
                } else if ("switchSplitPay".equals(secondPayInfo.recommendSwitchPayMethod)) {
                    getActivity().finish();
                    // When invoked from H5, SplitPayMarkBiz runs first and the SDK exits with
                    // FC1811 only in its success callback; otherwise it exits with FC1811 at once.
                    if (BaseData.invokeByH5) {
                        new SplitPayMarkBiz().execute(getActivity(), new SplitInfo(), new NetCallback() {
                            @Override
                            public void success(FragmentActivity activity, Object result) {
                                SdkExitKeeper.callExitFailed("FC1811", null);
                            }
                        });
                    } else {
                        SdkExitKeeper.callExitFailed("FC1811", null);
                    }

                }
            }
        });
    }


    /**
     * Carries the info in the arguments, which onCreate falls back to when no saved state holds
     * it.
     */
    public static SecondPayGuideFragment newInstance(SecondPayInfo secondPayInfo) {
        SecondPayGuideFragment instance = new SecondPayGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT_SECOND_PAYINFO, secondPayInfo);
        instance.setArguments(bundle);
        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state lacking the key is replaced by the arguments; if both are null the method
        // returns with secondPayInfo still null.
        if (savedInstanceState == null || !savedInstanceState.containsKey(INTENT_SECOND_PAYINFO)) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState == null) {
            return;
        }
        secondPayInfo = savedInstanceState.getParcelable(INTENT_SECOND_PAYINFO);
        // A missing info ends the SDK flow with FC0000 instead of logging the response event.
        if (secondPayInfo != null) {
            trackData(null, "response", null);
        } else {
            SdkExitKeeper.callExitFailed("FC0000", "用户手动退出该业务");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.epaysdk_frag_secondpay_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // An empty failReason hides the title. originCardBindAgain and switchSplitPay below hide
        // it too, even when a reason is present.
        if (TextUtils.isEmpty(secondPayInfo.failReason)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(secondPayInfo.failReason);
        }

        message.setText(secondPayInfo.secondPayGuideMsg);
        // An unrecognized method leaves the button with its layout text, matching the click
        // handler, which does nothing for such values.
        if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("余额支付");
        } else if ("switchOtherCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("确认使用");
        } else if ("newCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("添卡支付");
        } else if ("originCardBindAgain".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("重绑该卡并支付");
            title.setVisibility(View.GONE);
        } else if ("switchSplitPay".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("分次支付");
            title.setVisibility(View.GONE);
        }
    }


    /**
     * Adds errorMsg and bizNo to the caller's map, or to a new map when none is given, so a passed
     * map is modified. Every event goes to cashier/errorPop with the given element and event ids.
     */
    public void trackData(String elementId, String eventId, Map<String, String> customFields) {
        Map<String, String> fields = customFields == null ? new HashMap<String, String>() : customFields;
        fields.put("errorMsg", secondPayInfo.failReason);
        fields.put("bizNo", BaseData.getBus().orderId);
        EpayDaTrackUtil.trackEvent("cashier", "cashier", "errorPop", elementId, eventId, fields);
    }
}
