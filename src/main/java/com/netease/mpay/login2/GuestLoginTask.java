/*
 * Logs in again with a stored guest account and, after success, may show a bind prompt that holds
 * back the caller's success callback. buildRequest turns the stored LoginAccount into a login
 * request; onLoginSucceeded copies missing fields from it into the response and finishes the
 * login, and for loginType 2 showBindGuide decides from the saved GuestRecord and the entrance
 * settings whether to prompt. That decision is kept in guideState, which the callback built in
 * wrapCallback reads on success to show the bind dialog and an optional save-photo step before
 * passing success on.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.localstore.GuestStore;
import com.netease.mpay.storage.CipherStore;
import com.netease.mpay.storage.ImageData;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.GuestRecord;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.request.login.LoginAccountRequest;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.view.widget.LoadingView;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LoginTraceLog;

import java.util.Date;

public class GuestLoginTask extends BaseLoginTask {

    public interface BindListener {
        void onBind();
    }

    interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Holds the bind-dialog decision between showBindGuide and the wrapped success callback;
     * enabled stays false unless enable is called.
     */
    private static class GuideState {
        ConfirmCallback confirmCallback;
        boolean enabled = false;
        String uuid = null;
        boolean showSaveGuide = false;
        void enable(String uuid, boolean showSaveGuide, ConfirmCallback callback) {
            this.enabled = true;
            this.uuid = uuid;
            this.showSaveGuide = showSaveGuide;
            this.confirmCallback = callback;
        }
    }

    private LoginAccount guestInfo;
    private BindListener bindListener;
    private GuideState guideState;

    public GuestLoginTask(Activity activity, String gameId, String appKey, LoginAccount guestInfo, boolean saveAccount, LoginCallback callback, BindListener bindListener) {
        // The base gets a null callback, and the inherited callback field is set right after from
        // the argument.
        super(activity, gameId, appKey, new LoginOptions(), saveAccount, null);

        this.guestInfo = guestInfo;
        this.callback = callback;
        this.bindListener = bindListener;
        this.guideState = new GuideState();
    }

    /**
     * Returns true only when all five hold: the entrance enables the save guide, the guest uuid is
     * non-empty, that uuid is not yet in the media store, storage is scoped, and the record says
     * no photo was saved.
     */
    private boolean shouldShowSaveGuide(GuestStore guest, LoginEntrance loginEntrance) {
        Logger2.log("Enter shouldShowSaveGuestPictureGuide");
        final boolean autoSaveEnabled = loginEntrance.saveGuideEnabled;
        String guestUuid = guest.getUuid();
        boolean hasGuestUUID = !TextUtils.isEmpty(guestUuid);
        Logger2.log("shouldShowSaveGuestPictureGuide guest.getUUID() = " + guestUuid);
        boolean hasUUIDSaved2Media = hasGuestUUID && guest.isUuidInMediaStore(guestUuid);
        Logger2.log("shouldShowSaveGuestPictureGuide hasUUIDSaved2Media = "  +hasUUIDSaved2Media);
        boolean saveCompleted = guest.getGuestRecord().photoSaved;
        final boolean showSaveGuide = autoSaveEnabled && hasGuestUUID && !hasUUIDSaved2Media && CipherStore.isScopedStorage() && !saveCompleted;
        return showSaveGuide;
    }

    private void showBindGuide(final RequestContext context, final LoginResp userInfo){
        boolean shouldShow = true;
        AccountTypeChecker accountTypeChecker = AccountTypeChecker.load(activity,gameId);
        LoginEntrance loginEntrance = accountTypeChecker.getEntrance(2);
        // Seconds since the epoch; lastShownTime holds the same units because it is set from this
        // value.
        final long now = new Date().getTime() / 1000;
        GuestRecord record = context.store.getGuestStore().getGuestRecord();
        // needBind 0 never shows and 2 always shows; any other value uses the time rules in
        // default, which Java matches regardless of its place before case 2.
        switch(guestInfo.needBind){
            case 0:
                shouldShow = false;
                break;
            default:
                // After a prompt has been shown, show again when it was dismissed and the entrance
                // is repeatable, or when more than expireTime has passed since it was last shown.
                if (record.shown) {
                    if ((record.dismissed && loginEntrance.repeatable) || now - record.lastShownTime > loginEntrance.expireTime) {
                        shouldShow = true;
                    } else {
                        shouldShow = false;
                    }
                } else {
                    // Before any prompt, the first pass stamps lastShownTime with now and saves
                    // it, so the cacheTime wait starts at this login; e.g. with cacheTime 3600, a
                    // stamp at 1000 and a later login at 5000 give 4000 > 3600 and the prompt
                    // shows.
                    if (record.lastShownTime <= 0) {
                        record.lastShownTime = now;
                        context.store.getGuestStore().saveGuestRecord(record);
                    }
                    if ((record.dismissed && loginEntrance.repeatable) || now - record.lastShownTime > loginEntrance.cacheTime) {
                        shouldShow = true;
                    } else {
                        shouldShow = false;
                    }
                }
                break;
            case 2:
                shouldShow = true;
                break;
        }
        // Even when the rules say show, checkBindAvailable must also agree; on showing, the record
        // is set to shown, dismissed false and lastShownTime now, so the expireTime wait restarts.
        if (shouldShow && MpayManager.getInstance().checkBindAvailable(activity, gameId, appKey, (MpayManager.ErrorCallback) null)) {
            record.shown = true;
            record.lastShownTime = now;
            record.dismissed = false;
            context.store.getGuestStore().saveGuestRecord(record);
            // The uuid field holds the entrance's bind tips, the message the dialog shows later.
            guideState.enable(loginEntrance.getBindTips(activity),
                    /* shouldShowSaveGuestPictureGuide = */ shouldShowSaveGuide(context.store.getGuestStore(), loginEntrance),
                    new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Runs only if the user allows the save-photo step: saves an avatar
                            // image drawn for the display name under the guest uuid and marks the
                            // photo saved, so shouldShowSaveGuide stops returning true.
                            GuestStore guest = context.store.getGuestStore();
                            String guestUuid = guest.getUuid();
                            if (!TextUtils.isEmpty(guestUuid)) {
                                Bitmap bitmapAvatar = LoadingView.get(activity).load(userInfo.displayName);
                                String suffix = userInfo.displayName;
                                ImageData imageData = new ImageData(bitmapAvatar, suffix);
                                guest.saveUuid(guestUuid, imageData, true);

                                GuestRecord record = guest.getGuestRecord();
                                record.photoSaved = true;
                                guest.saveGuestRecord(record);
                            }
                        }
                    });
        }
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) throws ServerException.LoginError {
        // A guest without userId or account can't log in, so the user is told the login expired.
        if (guestInfo == null || TextUtils.isEmpty(guestInfo.userId) || TextUtils.isEmpty(guestInfo.account)) {
            throw new ServerException.LoginError(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        context.deliverAccount(guestInfo);
        AccountBindings request = null;
        LoginAccount account = guestInfo;
        // The final flag is true for loginType 7 or when isLoginBySms reports true; loginType 1
        // also gets the account's display text as ext info.
        request = new LoginAccountRequest(gameId, account.userId, context.guestInfo.deviceId, account.account, appKey, account.platform, 7 == account.loginType || AccountInfoMapper.isLoginBySms(account));
        if (1 == account.loginType) {
            ((LoginAccountRequest) request).setExtInfo(account.getDisplayText(true));
        }

        return request;
    }

    @Override
    protected void wrapCallback(TaskResult<LoginResp> result, final LoginCallback originalCallback) {
        super.wrapCallback(result, new LoginCallback() {
            private void showBindDialog(final String message, final LoginResp userInfo){
                // Success reaches the original callback only through the skip branch below;
                // choosing bind calls onBind instead and never reaches it.
                final LoginCallback downstream = originalCallback;

                Alerter2 alerter = new Alerter2(activity);
                alerter.setStatTags("bind_alert","bind","skip");
                DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // guideState is only enabled from showBindGuide, which runs only with a
                        // non-null bindListener, so the listener is set when this fires.
                        bindListener.onBind();
                    }
                };
                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // With the save guide on, a second dialog asks to allow saving the photo;
                        // either answer then passes success on, but only allow runs the confirm
                        // callback.
                        if (guideState.showSaveGuide && guideState.confirmCallback != null) {
                            Alerter2 alerter = new Alerter2(activity);
                            alerter.showAlertDialog(PluginHelper.getText(activity, R.string.netease_mpay__save_guest_photo_confirm),
                                    PluginHelper.getText(activity, R.string.netease_mpay__allow),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            guideState.confirmCallback.onConfirm();
                                            if (null != downstream) {
                                                downstream.onSuccess(message, userInfo);
                                            }
                                        }
                                    },
                                    PluginHelper.getText(activity, R.string.netease_mpay__refuse),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (null != downstream) {
                                                downstream.onSuccess(message, userInfo);
                                            }
                                        }
                                    },
                                    false);
                        } else {
                            if (null != downstream) {
                                downstream.onSuccess(message, userInfo);
                            }
                        }
                    }
                };
                alerter.showDialogWhenForeground(guideState.uuid,PluginHelper.getText(activity, R.string.netease_mpay__bind_immediately),confirm,PluginHelper.getText(activity, R.string.netease_mpay__try_next_time),cancel,false);
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, final String errorMessage) {
                // Errors are traced and forwarded unchanged; the bind dialog is not involved.
                LoginTraceLog.traceTokenVerifyDone(1, 0);

                if (null != originalCallback) {
                    originalCallback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(String message, LoginResp userInfo) {
                LoginTraceLog.traceTokenVerifyDone(0, 0);

                // When showBindGuide enabled the guide, success waits for the user's choice in the
                // bind dialog.
                if(guideState != null && guideState.enabled){
                    showBindDialog(message,userInfo);
                } else {
                    if (null != originalCallback) {
                        originalCallback.onSuccess(message, userInfo);
                    }
                }
            }
        });
    }

    @Override
    protected void onLoginSucceeded(RequestContext context, LoginResp userInfo) {
        // The stored guest's extInfoJson fills in only when the response has none.
        if (guestInfo.extInfoJson != null && userInfo.extInfoJson == null) {
            userInfo.extInfoJson = guestInfo.extInfoJson;
        }

        if(TextUtils.isEmpty(userInfo.globalGameUserId)) {
            userInfo.globalGameUserId = guestInfo.globalGameUserId; // if the userInfo.globalGameUserId is empty, it should use guestInfo.globalGameUserId.
        }

        // Only for loginType 30 does the guest's type replace the response's.
        if (30 == guestInfo.loginType) {
            userInfo.loginType = guestInfo.loginType;
        }

        finishLoginWithAccount(context, userInfo, guestInfo, null, true);

        // The bind guide is considered after the login is finished, and only for loginType 2 with
        // a bind listener.
        if(bindListener != null && 2 == guestInfo.loginType){
            showBindGuide(context, userInfo);
        }
    }

    @Override
    protected void onFinishLoading() {
        super.onFinishLoading();
        // Verification tracing starts once loading ends and is closed by traceTokenVerifyDone in
        // the wrapped callback.
        LoginTraceLog.traceTokenVerifyStart();
    }
}
