/*
 * Stand-in for the Godlike share SDK (com.netease.godlikeshare), which no registry serves. Only the members
 * the app calls. Behaves as the real SDK does when the Godlike app is not installed: nothing is sent.
 */
package com.netease.godlikeshare;

public class SendMessageToGL {
    public static class Req extends BaseReq {
        public IGLMessage message;
        public int scene;
    }
}
