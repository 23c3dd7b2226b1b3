/*
 * Stand-in for the Douyin (ByteDance) Open SDK, which no registry serves. Only the members the app calls.
 * Behaves as the real SDK does when the Douyin app is not installed: nothing is sent, no result comes back.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
