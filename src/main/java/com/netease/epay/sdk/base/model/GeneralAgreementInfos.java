/*
 * Wrapper holding the server's list of general agreements to sign.
 */
package com.netease.epay.sdk.base.model;

import java.util.List;

/**
 * The general agreements the server lists at registration.
 */
public class GeneralAgreementInfos {
    public List<SignAgreementInfo> agreementInfos;
}
