/*
 * Holds the face-detection configuration returned by the main-config request: detection parameters
 * plus optional agreement text for the consent dialog.
 */
package com.netease.epay.sdk.face.model;

public class FaceMain {//生物活体检测配置

    public static final String ST = "ST";
    public static final String WEBANK_H5 = "WEBANK";
    public static final String WEBANK_SDK = "WEBANK_SDK";

    public String suggestChannel;
    public String livenessSeq;
    public String livenessLevel;
    public String hackThreshold;
    public String detectTimeout;
    public String checkType;
    public AgreementInfo agreementInfo;
    public boolean isNeedSetShortPwd;

    /**
     * Non-static inner class, so each instance belongs to an enclosing FaceMain.
     */
    public class AgreementInfo {
        public String agreementTitle;
        public String agreementAddress;
        public String agreementContent;
        public boolean defaultChooseAgreement;
    }
}
