/*
 * Holds only the next page address; redirectUrl stays null when the reply has none.
 */
package com.netease.mpay.server.response;

/**
 * Answer to a scanned-code login confirmed on this device: for a web page's login (H5 auth) the
 * page to open next; empty for a game on another device.
 */
public class GameLoginResp {
    public String redirectUrl;
}
