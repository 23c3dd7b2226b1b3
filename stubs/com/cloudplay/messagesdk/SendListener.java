/* Stand-in for the cloud-play message SDK: the outcome of one sent message. */
package com.cloudplay.messagesdk;

public interface SendListener {
    void sendResult(boolean success, String messageId);
}
