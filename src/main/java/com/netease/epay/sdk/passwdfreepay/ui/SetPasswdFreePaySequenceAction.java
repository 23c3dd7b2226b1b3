/*
 * Opens the pay-sequence update screen with the setup id and its default sequence list, which the
 * base class has already checked is non-empty.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PasswdFreePayInfo;

public class SetPasswdFreePaySequenceAction extends PreFetchPasswdFreePayInfoAction {

    public SetPasswdFreePaySequenceAction(SdkActivity act, BaseController controller) {
        super(act, controller);
    }

    @Override
    protected void next(OpenBaseInfo info) {
        PasswdFreePayInfo passwdFreePayInfo = info.passwdFreePayInfo;
        PaySequenceUpdateActivity.startWithCloseIcon(act, passwdFreePayInfo.passwdFreePayId, passwdFreePayInfo.defaultPaySequenceList);
    }
}
