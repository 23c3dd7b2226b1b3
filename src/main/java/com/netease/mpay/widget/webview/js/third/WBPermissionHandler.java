/*
 * Callback for asking for camera access before image picking.
 */
package com.netease.mpay.widget.webview.js.third;

public interface WBPermissionHandler {
    void requestCameraPermission(boolean isRequestImgPicker, boolean isMultiple);
}
