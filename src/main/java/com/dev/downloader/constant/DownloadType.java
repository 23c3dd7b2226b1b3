/*
 * Each constant carries its lower-case string in value, which is what gets sent, not the
 * constant's name.
 */
package com.dev.downloader.constant;

/**
 * Download types; the value is the name used in the "type" param and in the CDN host labels.
 */
public enum DownloadType {
    Gdl("gdl"), Gph("gph"), Gsf("gsf"), Patch("patch"), Update("update"), List("list"), Other("other");

    public final String value;

    DownloadType(String value) {
        this.value = value;
    }
}
