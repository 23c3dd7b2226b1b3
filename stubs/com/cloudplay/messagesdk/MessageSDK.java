/*
 * Stand-in for the cloud-play message SDK (com.cloudplay.messagesdk), which links a game running
 * on a cloud-gaming server to the player's device. This build never runs in the cloud, so it
 * answers as the SDK does outside the cloud: not running in the cloud, no config info, and every
 * message fails to send.
 */
package com.cloudplay.messagesdk;

import java.util.concurrent.atomic.AtomicLong;

public class MessageSDK {
    private static final AtomicLong ids = new AtomicLong();

    private MessageHandler handler;

    private MessageSDK() {
    }

    public static MessageSDK init(String packageName, String bid) {
        return new MessageSDK();
    }

    public void setMessageHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public boolean isRunningCloud() {
        return false;
    }

    public String getConfigInfo() {
        return "";
    }

    public void setDebug(boolean debug) {
    }

    public void sendMessage(String message, SendListener listener) {
        if (listener != null) listener.sendResult(false, "m" + ids.incrementAndGet());
    }

    public void disConnect() {
    }
}
