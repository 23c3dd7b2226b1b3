/*
 * Starts H5 face detection for the faceH5 controller. With no usable agreement in the config,
 * go2FaceActivity uploads at once. Otherwise it shows the agreement dialog if camera permission is
 * held, or requests that permission first. A grant uploads directly; a denial or cancel closes the
 * flow. The upload stores the returned orderNo as verifyId, opens the returned face URL and
 * finishes this screen.
 */
package com.netease.epay.sdk.face_base.ui;

import android.Manifest;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IOuterDaService;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.face.model.UploadIndifityResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;

import org.json.JSONObject;

public class FaceH5TransparentActivity extends BaseFaceTransparentActivity {

    /**
     * Request code that onSDKPermissionGranted matches to recognise this camera request.
     */
    private static final int REQ_CODE_FACE = 10;

    @Override
    public BaseFaceController getFaceController() {
        return (BaseFaceController) ControllerRouter.getController("faceH5");
    }

    @Override
    protected void onSDKPermissionGranted(int requestCode) {
        super.onSDKPermissionGranted(requestCode);
        // Granting goes straight to the upload; the agreement dialog is only shown when the
        // permission was already held.
        if (REQ_CODE_FACE == requestCode) {
            uploadIndifityInfo(FaceH5TransparentActivity.this);
        }
    }

    @Override
    protected void onSDKPermissionDenied(int requestCode, String permission) {
        super.onSDKPermissionDenied(requestCode, permission);
        // The denial is recorded as an EP0208 event before the flow closes with FC0102.
        Watch.Builder builder = new SWBuilder();
        builder.action("face_permission_denied").errorCode("EP0208").errorDes(getString(R.string.epaysdk_permission_open_camera_denied));
        PacManHelper.eat(builder.build());
        closeFaceController("FC0102", getString(R.string.epaysdk_permission_open_camera_denied));//访问摄像头失败
    }

    @Override
    protected void onSDKPermissionCanceled() {
        super.onSDKPermissionCanceled();
        // Cancelling closes with FC0000, the same code as the agreement dialog's left button.
        closeFaceController("FC0000", "用户手动退出该业务");
    }

    @Override
    protected String getPermissionWarmingInfo() {
        return getString(R.string.epaysdk_permission_open_camera_warming);
    }

    @Override
    protected String getSDKPermissionDesc(String permissions) {
        // Example: with content text C, permissions P gives "P，C". With no usable agreement the
        // part after the full-width comma is empty.
        return String.format("%s，%s", permissions, getDialogMessage());
    }

    @Override
    protected String getSDKPermissionDescLeftBtn() {
        return getString(R.string.epaysdk_permission_open_camera_left_button);
    }

    @Override
    protected String getSDKPermissionDescRightBtn() {
        return getString(R.string.epaysdk_permission_open_camera_right_button);
    }

    @Override
    protected void go2FaceActivity(String VerifyId) {
        if (!hasAgreementInfo()) {//未拉取到协议信息时直接进行人脸
            uploadIndifityInfo(this);
            return;
        }

        boolean canUseCamera = PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA);
        if (canUseCamera) {
            showAgreementDialog();
        } else {
            requestSDKPermission(REQ_CODE_FACE, Manifest.permission.CAMERA);
        }

    }

    /**
     * Content text alone is enough; without it, both address and title are needed. Example: a
     * title with an empty address and no content gives false, so detection starts without the
     * dialog.
     */
    private boolean hasAgreementInfo() {
        if (agreementInfo == null) {
            return false;
        }

        if (!TextUtils.isEmpty(agreementInfo.agreementContent)) {
            return true;
        }

        return !(TextUtils.isEmpty(agreementInfo.agreementAddress) || TextUtils.isEmpty(agreementInfo.agreementTitle));
    }

    private String getDialogMessage() {
        if (!hasAgreementInfo()) {
            return "";
        }

        if (!TextUtils.isEmpty(agreementInfo.agreementContent)) {
            return agreementInfo.agreementContent;
        }

        // A title that already contains the opening book-title mark is not wrapped again. Example:
        // 服务协议 becomes 《服务协议》, while 《服务协议》 stays as it is.
        String msgFormat = agreementInfo.agreementTitle.contains("《")
                ? "为了更好地保障您的合法权益，请您阅读并同意<a href=\"%s\">%s</a>"
                : "为了更好地保障您的合法权益，请您阅读并同意<a href=\"%s\">《%s》</a>";

        // The address becomes the link target and the title the link text of an HTML anchor.
        return String.format(msgFormat, agreementInfo.agreementAddress, agreementInfo.agreementTitle);
    }

    private void showAgreementDialog() {
        // Accepting starts the upload; refusing closes with FC0000.
        TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return getDialogMessage();
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_permission_open_camera_right_button);
            }

            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_permission_open_camera_left_button);
            }

            @Override
            public void leftClick() {
                closeFaceController("FC0000", "用户手动退出该业务");
            }

            @Override
            public void rightClick() {
                uploadIndifityInfo(FaceH5TransparentActivity.this);
            }
        });

        LogicUtil.showFragmentInActivity(fragment, FaceH5TransparentActivity.this);
    }

    private void uploadIndifityInfo(FragmentActivity context) {
        String orderId = BaseData.getBus().orderId;
        BaseFaceController controller = getFaceController();
        JSONObject dataForFace = controller.getDataForFace();
        // The H5 terminal type is added on top of the shared face body; orderId comes from the
        // global bus.
        LogicUtil.jsonPut(dataForFace, "faceVerifyTermType", "h5");
        WebankBiz.uploadIdentity(context, dataForFace, controller.getBizType(), orderId, new NetCallback<UploadIndifityResp>() {
            @Override
            public void success(FragmentActivity fragmentActivity, UploadIndifityResp uploadIndifityResp) {

                // Stored before the web page opens, so FaceH5FetchResultActivity can send it later
                // as orderNo.
                controller.verifyId = uploadIndifityResp.orderNo;
                // Opens from the context argument with both titles enabled and the last flag set
                // to true, then this screen finishes.
                FaceWebViewActivity.launch(context, uploadIndifityResp.faceUrl, null, true, null, true, null, true);
                //上报埋点，成功和失败都统计
                if (ControllerRouter.supportPluginMode()) {
                    // Tracked only in plugin mode, with 1 on success and 0 on failure.
                    ApiProxyManager.get().visit(IOuterDaService.class).trackEvent("1060300219", BaseData.getBus().orderId, "1");
                }
                finish();
            }

            @Override
            public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse response) {
                // On failure this screen stays open behind the message; dismissing it closes the
                // flow with the server code.
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc,
                                new OnlyMessageFragment.IOnlyMessageCallback() {
                        @Override
                        public void callback(String code, String msg) {
                            closeFaceController(code, msg);
                        }
                    })
                        , FaceH5TransparentActivity.this);
                if (ControllerRouter.supportPluginMode()) {
                    ApiProxyManager.get().visit(IOuterDaService.class).trackEvent("1060300219", BaseData.getBus().orderId, "0");
                }
            }
        });
    }


}
