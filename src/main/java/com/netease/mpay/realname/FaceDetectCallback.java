/*
 * Separates two failure kinds: onFailure when detection ran and rejected the face, keeping its
 * token, and onError when there is no detection result.
 */
package com.netease.mpay.realname;

/**
 * Answer of a face check (RealnameFaceVerifier): passed with the face token, failed detection
 * with the token and the face SDK's code, or no detection at all (error code and message).
 */
public interface FaceDetectCallback {
    void onSuccess(String token);

    void onFailure(String token, int code, String message);

    void onError(int code, String message);
}
