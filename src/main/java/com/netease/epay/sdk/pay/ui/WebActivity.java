/*
 * Hosts WebPayFullFragment as the first page, built from the intent's URL and PayData.mainOrderId.
 * On exit it passes the exit code to the controller named by the current page's getType(). When
 * another fragment is on top, it falls back to "pay".
 */
package com.netease.epay.sdk.pay.ui;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The screen of a web page that pays: the H5 cashier the pay flow opens with "WebActivity_h5PostUrl"
 * (subclasses show other pay pages). Leaving it tells the page's flow.
 */
public class WebActivity extends FragmentLayoutActivity {

    @Override
    public Fragment getFirstFragment() {
        return WebPayFullFragment.newInstance(true, getIntent().getStringExtra("WebActivity_h5PostUrl"), PayData.mainOrderId);
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
        Fragment page = getCurrentFragment();
        // A subclass page can report a different route through getType; any other fragment on top
        // defaults to the "pay" controller.
        String type = page instanceof WebPayFullFragment ? ((WebPayFullFragment) page).getType() : "pay";
        BaseController controller = ControllerRouter.getController(type);
        // When no controller is registered under that route, the exit is reported to no one.
        if (controller != null) {
            controller.deal(new BaseEvent(code, this));
        }
    }
}
