/*
 * Opens the card bank detail screen inside AddCardDialogActivity, first fetching identity info
 * when BaseData has none cached. A successful fetch stores the true name and identity in BaseData.
 * The screen opens after either a success or an unhandled failure, so an identity error never
 * blocks it. getCardBankDetailFragment is protected, so a subclass can supply a different fragment
 * for the same flow.
 */
package com.netease.epay.sdk.base_card.biz;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.model.JsonBuilder;

public class CardBankDetailHelper {

    private void showDialogFragment(FragmentActivity activity, Fragment fragment) {
        // Does nothing unless the activity is non-null and the fragment is an SdkFragment;
        // instanceof already rules out a null fragment.
        if (activity != null && fragment != null && fragment instanceof SdkFragment) {
            AddCardDialogActivity.startActivity(activity, (SdkFragment) fragment);
        }
    }

    protected Fragment getCardBankDetailFragment(String banksInfo) {
        return CardBankDetailFragment.getInstance(banksInfo);
    }

    // 拉起详情界面
    public void jumpToCardBankDetail(FragmentLayoutActivity activity, final String banksInfo) {
        // BaseData.identityInfo acts as a cache: once it is set, later calls skip the request and
        // open the screen at once.
        if (BaseData.identityInfo == null) {
            // 先查询身份信息
            HttpClient.startRequest("get_identity_info.htm", new JsonBuilder().build(), false, activity,
                new NetCallback<IdentityData>() {
                    @Override
                    public void success(FragmentActivity activity, IdentityData response) {
                        // Nothing is cached unless both response and identityInfo are non-null, so
                        // the next call requests again.
                        if (response != null && response.identityInfo != null) {
                            BaseData.setUserName(response.identityInfo.trueName);
                            BaseData.identityInfo = response.identityInfo;
                        }
                        showDialogFragment(activity, getCardBankDetailFragment(banksInfo));
                    }

                    /**
                     * 身份信息查询出现错误后，也开启卡银行详情界面
                     */
                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse raw) {
                        showDialogFragment(activity, getCardBankDetailFragment(banksInfo));
                    }
                });

        } else {
            showDialogFragment(activity, getCardBankDetailFragment(banksInfo));
        }
    }

}
