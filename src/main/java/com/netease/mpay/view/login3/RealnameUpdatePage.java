/*
 * Shows an existing real-name record (name, id type and id number) and lets the user confirm it,
 * close the page or open the about page. Confirming runs a check through the listener. Its
 * callback reports an error, ends in submit or skip (after an optional oversea-verify dialog), or
 * asks for face detection when the server returns a code list. A face detection result feeds its
 * uuid back into the same check, so one confirmation can run the check twice: first with a null
 * uuid, then with the detection uuid. bind swaps in new data and reruns bindViews, which rebuilds
 * texts and listeners from that data.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.login2.QueryCodesTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.realname.FaceDetectCallback;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.List;

public class RealnameUpdatePage extends BaseLoginPage<RealnameUpdatePage.RealnameUpdateData, RealnameUpdatePage.RealnameUpdateListener> {

    /**
     * The record shown on the page. The constructor takes region before idNumber, so callers must
     * keep that order. extraInfo is set afterwards through the chaining setter and is passed
     * unchanged to every check.
     */
    public static class RealnameUpdateData {

        private String realName;
        private String type;
        private String idNumber;
        private String region;
        private String extraInfo;
        private boolean aboutEnabled;
        private String message;
        private boolean overseaVerifyEnabled;

        public RealnameUpdateData(String realName, String type, String region, String idNumber, boolean aboutEnabled, String message, boolean overseaVerifyEnabled) {
            this.realName = realName;
            this.type = type;
            this.idNumber = idNumber;
            this.region = region;
            this.aboutEnabled = aboutEnabled;
            this.message = message;
            this.overseaVerifyEnabled = overseaVerifyEnabled;
        }

        public RealnameUpdateData setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }
    }

    public interface RealnameUpdateListener extends ScreenListener {
        void onClose();

        void onError(ResultCallback2.ErrorCode code, String msg);

        void detectFace(GLFaceDetectData glDetectData, FaceDetectCallback faceDetectCallback);

        void checkRealname(String realname, String idNumber, String region, String extraInfo, String uuid, QueryCodesTask.IntListCallback callback);

        void submitRealname(boolean isSkip, boolean force);

        void onOpenAbout();

        void skipRealname(boolean isSkip, boolean force);
    }

    public RealnameUpdatePage(Activity activity, RealnameUpdateData initData, RealnameUpdateListener viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_update), initData, viewCallback);
    }

    /**
     * Runs after a successful check. When oversea verification applies, the user chooses to submit
     * now or skip. Otherwise the page skips at once. Every path passes isSkip as true together
     * with the response's shouldLogin flag.
     */
    private void showOverseaVerifyDialog(RealnameResponse response) {
        if (isOverseaVerifyNeeded()) {
            new Alerter2(activity).showAlertDialog(
                    PluginHelper.getText(activity, R.string.netease_mpay__realname_update_oversea_verify_msg),
                    PluginHelper.getText(activity, R.string.netease_mpay__realname_submit_now),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewCallback.submitRealname(true, response.shouldLogin);
                        }
                    },
                    PluginHelper.getText(activity, R.string.netease_mpay__skip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewCallback.skipRealname(true, response.shouldLogin);
                        }
                    },
                    false);
        } else {
            viewCallback.skipRealname(true, response.shouldLogin);
        }
    }

    /**
     * Sends the stored record to the server check. uuid is null when the confirm button starts the
     * check and holds the face-detection uuid when a detection result restarts it; the callback
     * picks the next step.
     */
    private void startRealnameCheck(String uuid) {
        viewCallback.checkRealname(initData.realName,
                initData.idNumber,
                initData.region,
                initData.extraInfo,
                uuid,
                new QueryCodesTask.IntListCallback() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode code, String errorMessage) {
                        viewCallback.onError(code, errorMessage);
                    }

                    @Override
                    public void onSuccess(RealnameResponse response) {
                        showOverseaVerifyDialog(response);
                    }

                    @Override
                    public void onIntList(String message, List<Integer> glFaceCodes) {
                        // A code list means the check wants face detection; without face-detect
                        // support the page only shows a message and the flow stops there.
                        if (SdkAvailability.isFaceDetectAvailable()) {
                            showFaceDetectDialog(message, glFaceCodes);
                        } else {
                            viewCallback.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__realname_need_face_not_support));
                        }
                    }
                });
    }

    private void showFaceDetectDialog(String message, final List<Integer> glFaceCodes) {
        // An empty server message falls back to the built-in text.
        if (TextUtils.isEmpty(message)) {
            message = PluginHelper.getText(activity, R.string.netease_mpay__realname_need_face_msg);
        }
        new Alerter2(activity).setStatTags(
                "realname_gl_face_detect",
                "agree",
                "cancel")
                .showCustomAlertDialog(
                        PluginHelper.getText(activity, R.string.netease_mpay__realname_need_face_title),
                        message,
                        PluginHelper.getText(activity, R.string.netease_mpay__realname_need_face_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startGlFaceDetect(glFaceCodes);
                            }
                        },
                        PluginHelper.getText(activity, R.string.netease_mpay__realname_need_face_cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancel does nothing, so declining leaves the user on this page with
                            // nothing submitted.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        false,
                        null, R.layout.netease_mpay__login_alert_dialog_with_title);
    }

    private void startGlFaceDetect(final List<Integer> glFaceCodes) {
        // GLFaceDetectData takes name, region, id number, which is a different order from this
        // page's data constructor.
        GLFaceDetectData glDetectData = new GLFaceDetectData(initData.realName, initData.region, initData.idNumber);
        viewCallback.detectFace(glDetectData, new FaceDetectCallback() {
            @Override
            public void onError(int glResultCode, String glResultMsg) {
                viewCallback.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__realname_need_face_gl_face_error));
            }

            @Override
            public void onSuccess(String glUuid) {
                startRealnameCheck(glUuid);
            }

            @Override
            public void onFailure(String glUuid, int glResultCode, String glResultMsg) {
                // A failed detection still counts when its result code is in the server's list.
                // For example, with codes [3, 5], result 5 reruns the check with glUuid, while
                // result 4 only shows the error text.
                if (glFaceCodes.contains(glResultCode)) {
                    startRealnameCheck(glUuid);
                } else {
                    viewCallback.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__realname_need_face_gl_face_error));
                }
            }
        });
    }

    /**
     * True only when the data enables oversea verification and Base64Util.isOversea returns false
     * for the record's region.
     */
    private boolean isOverseaVerifyNeeded() {
        return initData.overseaVerifyEnabled && !Base64Util.isOversea(initData.region);
    }

    @Override
    void bindViews() {
        TextView msgView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_msg);
        String message = initData.message;
        if (TextUtils.isEmpty(message)) {
            message = PluginHelper.getText(activity, R.string.netease_mpay__realname_update_msg);
        }
        // The message is set through AASProxy instead of setText, using the data's message or the
        // built-in text when it is empty.
        AASProxy.getInstance().setNtSdkStringWithReplaceH22(activity, msgView, message);

        TextView aboutView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_about);
        // The about row is hidden only when about is disabled and the region counts as oversea; in
        // every other case it is shown and clickable.
        if (!initData.aboutEnabled && Base64Util.isOversea(initData.region)) {
            rootView.findViewById(R.id.netease_mpay__realname_update_about_region).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.netease_mpay__realname_update_about_region).setVisibility(View.VISIBLE);
            aboutView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    viewCallback.onOpenAbout();
                }
            });
        }

        TextView nameView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_name);
        if (nameView != null) {
            nameView.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__realname_update_name, initData.realName));
        }

        TextView idView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_id);
        if (idView != null) {
            // Mainland regions use the id-card label and all others use the passport label, both
            // with the same id number.
            idView.setText(Base64Util.isMainland(initData.region) ? PluginHelper.getFormattedText(activity, R.string.netease_mpay__realname_update_id, initData.idNumber)
                    : PluginHelper.getFormattedText(activity, R.string.netease_mpay__realname_update_passport, initData.idNumber));

        }

        TextView typeView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_type);
        if (typeView != null) {
            typeView.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__realname_update_type, initData.type));
        }

        TextView noMainlandTipView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_no_mainland_tip);
        if (noMainlandTipView != null) {
            // The tip uses the same condition that later decides whether a successful check shows
            // the oversea-verify dialog.
            noMainlandTipView.setVisibility(isOverseaVerifyNeeded() ? View.VISIBLE : View.GONE);
        }

        View negativeView = rootView.findViewById(R.id.netease_mpay__realname_negative);
        negativeView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                viewCallback.onClose();
            }
        });

        View positiveView = rootView.findViewById(R.id.netease_mpay__realname_positive);
        positiveView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                // Confirm starts the first check without a uuid.
                startRealnameCheck(null);
            }
        });
    }

    /**
     * Replaces the data and rebinds. Each view holds one click listener, so the new listeners
     * replace the ones set by the previous bind.
     */
    public void bind(RealnameUpdateData updateData) {
        initData = updateData;
        bindViews();
    }
}
