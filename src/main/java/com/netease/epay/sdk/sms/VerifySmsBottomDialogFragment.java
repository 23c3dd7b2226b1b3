package com.netease.epay.sdk.sms;

/**
 * The code page as a dialog at the bottom of the screen.
 */
public class VerifySmsBottomDialogFragment extends VerifySmsFragment {
}
