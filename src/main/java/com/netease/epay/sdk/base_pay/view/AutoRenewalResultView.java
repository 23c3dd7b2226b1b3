/*
 * Displays the details of an auto-renewal agreement in four item rows inflated from a layout, and
 * lets the user act on the pay-sequence row. showInfo fills three of the rows and keeps the
 * agreement id. The click listener on the pay-sequence row reads that id and routes a
 * "setAutoRenewalPaySequence" request with it. A click before showInfo, or after showInfo with an
 * empty id, does nothing.
 */
package com.netease.epay.sdk.base_pay.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.model.AutoRenewalInfo;
import com.netease.epay.sdk.base.view.CommonItemLayout;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

public class AutoRenewalResultView extends LinearLayout {

    private CommonItemLayout itemServiceName;
    private CommonItemLayout itemPlatformAccount;
    private CommonItemLayout itemServiceDesc;
    private CommonItemLayout itemPaySequence;

    private String autoRenewalId;

    public AutoRenewalResultView(Context context) {
        this(context, null);
    }

    public AutoRenewalResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoRenewalResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor funnels into this one, so init runs exactly once per instance. The
     * four-argument LinearLayout constructor it calls needs API level 21 or higher.
     */
    public AutoRenewalResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.epaysdk_view_auto_renewal_result, this);

        itemServiceName = findViewById(R.id.item_service_name);
        itemPlatformAccount = findViewById(R.id.item_platform_account);
        itemServiceDesc = findViewById(R.id.item_service_desc);
        itemPaySequence = findViewById(R.id.item_pay_sequence);

        itemPaySequence.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until showInfo runs, autoRenewalId is still null, so this guard drops early
                // clicks as well as clicks for an agreement without an id.
                if (TextUtils.isEmpty(autoRenewalId))
                    return;

                ControllerRouter.route("setAutoRenewalPaySequence", getContext(),
                        ControllerJsonBuilder.getSetAutoRenewalPaySequenceJson(autoRenewalId), new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult result) {

                            }
                        });
            }
        });
    }

    /**
     * info must be non-null, since its fields are read directly. The pay-sequence row's value is
     * not set here; only the id is kept for the click handler.
     */
    public void showInfo(AutoRenewalInfo info) {
        autoRenewalId = info.autoRenewalId;
        itemServiceName.setValue(info.serviceContent);
        itemPlatformAccount.setValue(info.platformAccountId);
        itemServiceDesc.setValue(info.serviceDesc);
    }
}
