/* Stand-in for the cloud-play LP message SDK's receive handler (com.cloudgame.lpmessage), which no public registry serves. */
package com.cloudgame.lpmessage;

public interface LPMessageHandler {
    void onReceiveMessage(LPMessageInfo info);
}
