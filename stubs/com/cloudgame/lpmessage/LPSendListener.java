/* Stand-in for the cloud-play LP message SDK's send listener (com.cloudgame.lpmessage), which no public registry serves. */
package com.cloudgame.lpmessage;

public interface LPSendListener {
    void onResult(boolean result, String details);
}
