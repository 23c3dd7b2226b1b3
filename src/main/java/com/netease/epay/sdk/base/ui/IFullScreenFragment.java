package com.netease.epay.sdk.base.ui;

/**
 * Marks an SdkFragment that fills the screen (its own background, full-screen dialog style).
 */
public interface IFullScreenFragment {
}
