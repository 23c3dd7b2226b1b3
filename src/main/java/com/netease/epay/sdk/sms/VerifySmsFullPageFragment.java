package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.ui.IFullScreenFragment;

/**
 * The code page filling the screen (the wallet's own flows).
 */
public class VerifySmsFullPageFragment extends VerifySmsFragment implements IFullScreenFragment {
}
