/* Stand-in for the cloud-play message SDK: the receiver of messages from the cloud side. */
package com.cloudplay.messagesdk;

import com.cloudplay.messagesdk.entity.MessageInfo;

public interface MessageHandler {
    void onReceiveMessage(MessageInfo messageInfo);
}
