/*
 * Shows the mobile verification page with the back control hidden, handing the mobile number and
 * skipPassword flag to MobileVerify through the params. The callback also serves as the verify
 * page's view handler.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login3.MobileVerify;

public class MobileVerifyPage extends BaseView<MobileVerifyPage.MobileVerifyParams, MobileVerifyPage.MobileVerifyCallback> {

    public static class MobileVerifyParams extends MobileVerify.MobileVerifyData {

        /**
         * Both values pass unchanged to MobileVerifyData.
         */
        public MobileVerifyParams(String mobile, boolean skipPassword) {
            super(mobile, skipPassword);
        }
    }

    public interface MobileVerifyCallback extends PageCallback, MobileVerify.MobileVerifyView {

    }

    public MobileVerifyPage(Activity activity, MobileVerifyParams data, MobileVerifyCallback listener) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_verify);
    }

    @Override
    protected void initContent() {
        showGoBack(false);
        MobileVerify page = new MobileVerify(activity, data, listener);
        page.show();
    }
}
