/*
 * Holds the face-detection message and url of a risk verify step.
 */
package com.netease.epay.sdk.base.model;

public class RiskVerify {
    public String riskVerifyFaceDetectMsg;
    public String riskVerifyFaceDetectUrl;
}
