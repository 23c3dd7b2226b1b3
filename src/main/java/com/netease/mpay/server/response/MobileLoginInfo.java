/*
 * Plain fields for what a number may do. The initialisers give the state that a reply without
 * these keys leaves: no default method (-1), SMS code first, SMS enabled and voice code off.
 */
package com.netease.mpay.server.response;

/**
 * What the server allows for a mobile number: registered or not, the agreements to show and the
 * login methods (1 SMS code, 2 password) with the default one (-1 none).
 */
public class MobileLoginInfo extends BaseResponse {
    public boolean registered;
    public String regAgreement;
    public String privacyAgreement;
    public boolean methodOneAllowed;
    public boolean methodTwoAllowed;
    public int defaultMethod = -1;
    /** For the SMS-code page: the way to start on (1 SMS code, 2 voice code) and the ways offered. */
    public int priorMode = 1;
    public boolean smsEnabled = true;
    public boolean vvcEnabled;
}
