/*
 * Single-constant enum naming the SDK that starts an identification.
 */
package com.netease.gl.glidentify.constant;

/** Which SDK starts the identification. */
public enum Source {
    UNI_SDK
}
