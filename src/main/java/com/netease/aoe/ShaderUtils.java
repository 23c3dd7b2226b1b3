/*
 * Copies the Y plane pixel by pixel and the chroma plane in V/U pairs into a new array, so the
 * input is never changed. Width and height must be even.
 */
package com.netease.aoe;

/**
 * Rotates an NV21 frame (a width x height Y plane, then interleaved V/U rows at half size) by a
 * quarter turn; the result is height wide and width high.
 */
public class ShaderUtils {

    /** A quarter turn clockwise. */
    public static byte[] NV21_rotate_to_90(byte[] nv21, int width, int height) {
        int ySize = width * height;
        byte[] out = new byte[ySize * 3 / 2];
        int i = 0;
        // Output row x is input column x read from the bottom up, which turns the frame clockwise.
        // For width 4 and height 2, the out array is 12 bytes and starts with input bytes 4, then
        // 0.
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = nv21[y * width + x];
            }
        }
        // Each V/U byte pair moves as one unit, and its two bytes stay in V-then-U order. The
        // chroma plane has height/2 rows of width bytes.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = nv21[ySize + y * width + x];
                out[i++] = nv21[ySize + y * width + x + 1];
            }
        }
        return out;
    }

    /** A quarter turn counter-clockwise. */
    public static byte[] NV21_rotate_to_270(byte[] nv21, int width, int height) {
        int ySize = width * height;
        byte[] out = new byte[ySize * 3 / 2];
        int i = 0;
        // Columns are taken from right to left and each one is read from the top down, which turns
        // the frame counter-clockwise.
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                out[i++] = nv21[y * width + x];
            }
        }
        // x starts at width-2 so that the rightmost V/U pair comes first.
        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                out[i++] = nv21[ySize + y * width + x];
                out[i++] = nv21[ySize + y * width + x + 1];
            }
        }
        return out;
    }
}
