/*
 * Opens the limit-update screen for the fetched setup. It passes the setup id and the limit list,
 * with the first entry marked isChoose preselected.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;

public class SetPasswdFreePayLimitAction extends PreFetchPasswdFreePayInfoAction {
    public SetPasswdFreePayLimitAction(SdkActivity act, BaseController controller) {
        super(act, controller);
    }

    @Override
    protected void next(OpenBaseInfo info) {
        String passwdFreePayLimitId = null;
        // 取已选中的限额项的id, 没有选中项时为null
        if (info.payLimitInfoList != null) {
            // The first chosen entry wins. If entries at index 1 and 2 are both chosen, index 1's
            // id is used. A null list or no chosen entry leaves the id null.
            for (int i = 0; i < info.payLimitInfoList.size(); i++) {
                if (info.payLimitInfoList.get(i).isChoose) {
                    passwdFreePayLimitId = info.payLimitInfoList.get(i).id;
                    break;
                }
            }
        }
        PayLimitUpdateActivity.startWithCloseIcon(act, info.passwdFreePayInfo.passwdFreePayId, info.payLimitInfoList, passwdFreePayLimitId);
    }
}
