/*
 * Base network callback that gives a default for every INetCallback hook, so subclasses override
 * only what they need. When a failure response carries suggested actions, it shows a suggestion
 * fragment instead of a toast. Closing that fragment routes to onUnhandledFail with toasting
 * switched off. The other hooks default to no-ops or return null, false or true.
 */
package com.netease.epay.sdk.base.network;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;

import java.util.List;

/**
 * 网络回调抽象类
 */
public abstract class AbsNetCallback<T> implements INetCallback<T> {
    /**
     * Cleared when the suggestion page is closed; nothing in this class sets it back to true.
     */
    private boolean shouldShowToast = true;

    public String clientRequestId;

    @Override
    public boolean parseFailureBySelf(NewBaseResponse baseResponse) {
        return false;
    }

    @Override
    public boolean onSuggestionError(FragmentActivity activity, String errorMsg, NewBaseResponse response, boolean isAttachedToPay) {
        if (response != null) {
            List suggestActions = response.suggestActions;
            // Returning false for a null response or an empty list means no suggestion page was
            // shown.
            if (suggestActions != null && suggestActions.size() > 0) {
                //前往固定的智能提示页面
                SuggestActionFragment suggestFragment = SuggestActionFragment
                        .newInstance(null, response.suggestActions, response.retcode,
                                     response.retdesc, isAttachedToPay);
                suggestFragment.setSuggestCloseClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Turned off before calling onUnhandledFail, so the default implementation
                        // shows no toast; a subclass override still runs.
                        shouldShowToast = false;
                        onUnhandledFail(activity, response);
                    }
                });
                // Subclasses decide through shouldDismissDialog whether the suggestion page
                // dismisses the dialog.
                suggestFragment.setShouldDismissDialog(shouldDismissDialog());
                LogicUtil.showFragmentWithConfig(
                        suggestFragment, suggestFragment.getClass().getSimpleName(), activity, false, true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response){
        if (shouldShowToast) {
            ToastUtil.show(activity,response.retdesc);
        }
    }

    /**
     * 是否需要关闭dialog
     */
    protected boolean shouldDismissDialog() {
        return true;
    }

    @Override
    public Class targetResponseClass(){
        return null;
    }

    @Override
    public T onBodyJson(String bodyJson) {
        return null;
    }

    /**
     * 稍后处理
     */
    @Override
    public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
    }

    @Override
    public void onRiskBlock(FragmentActivity activity, NewBaseResponse response){
    }

    @Override
    public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
    }

    @Override
    public void onResponseArrived() {
    }
}
