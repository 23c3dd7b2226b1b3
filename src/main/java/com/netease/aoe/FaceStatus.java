/*
 * Result holder returned by native DetectFaceStatus; before filling, the status is -1, the image
 * is not optimal and the score is zero.
 */
package com.netease.aoe;

public class FaceStatus {
    public float[] headpose;
    public float[] face_landmarks;
    public float[] face_rect;
    public int current_face_status;
    public boolean is_optimal_image;
    public float speed;
    public float face_score;

    public FaceStatus() {
        current_face_status = -1;
        is_optimal_image = false;
        face_score = 0;
    }
}
