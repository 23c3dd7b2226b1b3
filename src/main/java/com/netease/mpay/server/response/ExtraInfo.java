/*
 * A plain serializable title and page address, set by the constructor and carried with a login
 * answer.
 */
package com.netease.mpay.server.response;

import java.io.Serializable;

/**
 * An entrance the server offers with a login answer: a title and the page it opens.
 */
public class ExtraInfo implements Serializable {
    public String title;
    public String url;

    public ExtraInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
