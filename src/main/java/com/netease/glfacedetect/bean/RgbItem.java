/*
 * Plain mutable colour holder; the fields are public ints, so nothing here keeps them within
 * 0-255.
 */
package com.netease.glfacedetect.bean;

/** The colour of one lighting frame, each part 0-255. */
public class RgbItem {
    public int r;
    public int g;
    public int b;
}
