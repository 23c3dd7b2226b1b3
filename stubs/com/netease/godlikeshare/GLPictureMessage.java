/*
 * Stand-in for the Godlike share SDK (com.netease.godlikeshare), which no registry serves. Only the members
 * the app calls. Behaves as the real SDK does when the Godlike app is not installed: nothing is sent.
 */
package com.netease.godlikeshare;

import java.util.List;

public class GLPictureMessage implements IGLMessage {
    private List<String> imagesPath;
    private String text;

    public void setImagesPath(List<String> imagesPath) {
        this.imagesPath = imagesPath;
    }

    public void setText(String text) {
        this.text = text;
    }
}
