/*
 * Real-name verification page that hosts three sub-pages through a PageSwitcher. Page 1 collects
 * identity input, page 2 confirms it, and page 3 shows the challenge code. The fields cache what
 * page 1 reports or what applyServerInfo() supplies, and page 2 is built or rebound from them.
 * Page actions map onto RealnameListener calls, except those that only move between pages: page 2
 * close goes to 1, page 2 about goes to 3, and page 3 back goes to 2.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.account.model.ZoneInfo;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.IdentityVerifyTask;
import com.netease.mpay.login2.QueryCodesTask;
import com.netease.mpay.realname.FaceDetectCallback;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;
import com.netease.mpay.server.response.AlipayVerifyResponse;
import com.netease.mpay.view.login3.BaseLoginPage;
import com.netease.mpay.view.login3.PageSwitcher;
import com.netease.mpay.view.login3.RealnameCodePage;
import com.netease.mpay.view.login3.RealnameUpdatePage;
import com.netease.mpay.view.login3.RealnameVerifyPage;

import java.util.ArrayList;

public class RealnameView extends BaseView<RealnameView.RealnameParams, RealnameView.RealnameListener> {
    /**
     * Builds sub-pages on request, numbered 1 to 3; any other number yields null.
     */
    private final PageSwitcher pageSwitcher = new PageFactory();
    private String realName;
    private String idNumber;
    private String mobile;
    private String userId;
    /**
     * Flag passed into the page 2 data next to idNumber. It is separate from data.verified, which
     * comes from RealnameParams.
     */
    private boolean verified;
    /**
     * Reset to null by each new page 1 verification, so page 2 gets the ticket from
     * applyServerInfo() only until the user verifies again.
     */
    private String ticket;

    public interface RealnameListener extends PageCallback {
        void verifyIdentity(String sName, String iId, String phone, IdentityVerifyTask.IdentityListener callback);

        void queryCodes(String name, String id, String phone, String token, String code, QueryCodesTask.IntListCallback callback);

        void onResult(boolean timeUpEntry, boolean enableEntry);

        void onFinish(boolean timeUpEntry, boolean enableEntry);

        void startFaceDetect(GLFaceDetectData faceDetectData, FaceDetectCallback faceDetectCallback);

        void onError(ResultCallback2.ErrorCode code, String message);

        void onContinue();

        void onCancel();
    }

    public RealnameView(Activity activity, RealnameParams data, RealnameListener listener) {
        super(activity, data, listener, R.layout.netease_mpay__realname);
    }

    /**
     * Fixed inputs for the page: the entry flags, the challenge code shown on page 3, the zone
     * list and sign ID for page 1, and the token and verified flag that page 2 always receives.
     */
    public static class RealnameParams {
        ArrayList<ZoneInfo> items;
        String code;
        String name;
        boolean faceVerify;
        boolean timesUp;
        boolean faceRequired;
        String token;
        boolean verified;

        public RealnameParams(boolean showEntriesUp, boolean faceVerifyEntry, String signId, String challengeCode, ArrayList<ZoneInfo> zonesList, String token, boolean verified, boolean faceRequired) {
            timesUp = showEntriesUp;
            faceVerify = faceVerifyEntry;
            name = signId;
            code = challengeCode;
            items = zonesList;
            this.token = token;
            this.verified = verified;
            this.faceRequired = faceRequired;
        }
    }

    /**
     * Whenever getPage(2) returns a RealnameUpdatePage, it is rebound with the current cached
     * fields before being shown. That way a page built earlier does not show stale values.
     */
    private void updateConfirmPage() {
        BaseLoginPage page = pageSwitcher.getPage(2);
        if (page instanceof RealnameUpdatePage) {
            RealnameUpdatePage.RealnameUpdateData confirmData = new RealnameUpdatePage.RealnameUpdateData(realName, idNumber, userId, mobile, verified, data.token, data.verified).setExtraInfo(ticket);
            ((RealnameUpdatePage) page).bind(confirmData);
        }
        pageSwitcher.showPage(2);
    }

    @Override
    protected void initContent() {
        // Hides the back button that BaseView.show() just made visible; leaving page 1 goes
        // through its onClose action instead.
        showGoBack(false);
        pageSwitcher.showPage(1);
    }

    private class PageFactory extends PageSwitcher {
        @Override
        public BaseLoginPage createPage(int page) {
            switch (page) {
                case 1: {
                    // The local variable `data` shadows the field inside this block, so the page
                    // parameters are read through RealnameView.this.data.
                    RealnameVerifyPage.RealnameVerifyData data = new RealnameVerifyPage.RealnameVerifyData(RealnameView.this.data.timesUp,
                            RealnameView.this.data.faceVerify, RealnameView.this.data.name,
                            RealnameView.this.data.items, RealnameView.this.data.faceRequired);
                    RealnameVerifyPage.RealnameVerifyListener actions = new RealnameVerifyPage.RealnameVerifyListener() {
                        @Override
                        public void verifyRealname(String sName, String phone, String iId,
                                      IdentityVerifyTask.IdentityListener callback) {
                            RealnameView.this.realName = sName;
                            RealnameView.this.mobile = phone;
                            RealnameView.this.userId = iId;
                            // Clears any ticket from an earlier applyServerInfo() so it is not
                            // carried into this new attempt's confirmation page.
                            RealnameView.this.ticket = null;
                            listener.verifyIdentity(sName, phone, iId, callback);
                        }

                        // Called with page 1's result. It stores the ID number and check flag,
                        // then moves to page 2 through updateConfirmPage().
                        public void showMessage(String idNumber, boolean sRealCheck) {
                            RealnameView.this.idNumber = idNumber;
                            RealnameView.this.verified = sRealCheck;
                            updateConfirmPage();
                        }

                        public void onCancelVerify() {
                            listener.onCancel();
                        }

                        // Closing page 1 leaves the whole real-name flow by calling the view-level
                        // onBack().
                        public void onClose() {
                            listener.onBack();
                        }

                        public void onAlipayOnePass() {
                            listener.onContinue();
                        }

                        public void showMessage(String challengeCode) {
                            listener.showMessage(challengeCode);
                        }
                    };
                    return new RealnameVerifyPage(activity, data, actions);
                }
                case 2: {
                    // Built from whatever fields are cached when page 2 is first requested. Later
                    // data reaches it only through updateConfirmPage().
                    RealnameUpdatePage.RealnameUpdateData data = new RealnameUpdatePage.RealnameUpdateData(realName, idNumber, userId, mobile, verified, RealnameView.this.data.token, RealnameView.this.data.verified).setExtraInfo(ticket);
                    RealnameUpdatePage.RealnameUpdateListener actions = new RealnameUpdatePage.RealnameUpdateListener() {

                        @Override
                        public void checkRealname(String name, String id, String phone, String token, String code, QueryCodesTask.IntListCallback callback) {
                            listener.queryCodes(name, id, phone, token, code, callback);
                        }

                        @Override
                        public void submitRealname(boolean timeUpEntry, boolean enableEntry) {
                            listener.onResult(timeUpEntry, enableEntry);
                        }

                        @Override
                        public void skipRealname(boolean timeUpEntry, boolean enableEntry) {
                            listener.onFinish(timeUpEntry, enableEntry);
                        }

                        @Override
                        public void detectFace(GLFaceDetectData faceDetectData, FaceDetectCallback faceDetectCallback) {
                            listener.startFaceDetect(faceDetectData, faceDetectCallback);
                        }

                        @Override
                        public void onError(ResultCallback2.ErrorCode code, String message) {
                            listener.onError(code, message);
                        }

                        @Override
                        public void onClose() {
                            // Closing the confirmation returns to page 1 rather than leaving the
                            // view.
                            pageSwitcher.showPage(1);
                        }

                        @Override
                        public void onOpenAbout() {
                            pageSwitcher.showPage(3);
                        }

                        @Override
                        public void showMessage(String challengeCode) {
                            listener.showMessage(challengeCode);
                        }
                    };
                    return new RealnameUpdatePage(activity, data, actions);
                }
                case 3: {
                    RealnameCodePage.RealnameCodeListener actions = new RealnameCodePage.RealnameCodeListener() {
                        @Override
                        public void onBack() {
                            pageSwitcher.showPage(2);
                        }

                        @Override
                        public void showMessage(String challengeCode) {
                            listener.showMessage(challengeCode);
                        }
                    };
                    // Here `data` is the RealnameParams field, since the local in cases 1 and 2 is
                    // scoped to those blocks. The page shows its code string.
                    return new RealnameCodePage(activity, data.code, actions);
                }
                default:
                    return null;
            }
        }

        @Override
        protected String getPageName(int page) {
            switch (page) {
                case 1: {
                    // Page 1's name depends on timesUp. Page 3 and unknown pages have no name, so
                    // null is returned.
                    return data.timesUp ? "realname_ondoing_times_up" : "realname_ondoing_time_left";
                }
                case 2: {
                    return "realname_confirm";
                }
                default:
                    return null;
            }
        }
    }

    /**
     * Fills the confirmation fields from a server response and shows page 2 in one step. It
     * overwrites any values page 1 had stored.
     */
    public void applyServerInfo(AlipayVerifyResponse sVir) {
        // Each value goes to the field that holds its place on page 2 (name, type, ID number,
        // region, the about flag), as page 1 fills them.
        realName = sVir.maskRealname;
        idNumber = sVir.realnameType;
        mobile = sVir.maskIdNum;
        userId = sVir.idRegion;
        verified = sVir.needAas;
        ticket = sVir.verifyTicket;

        updateConfirmPage();
    }
}
