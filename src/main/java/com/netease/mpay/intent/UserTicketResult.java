/*
 * Carries one user ticket under result code 1014, written and read under the same extra key.
 * UserTicketRequest.dispatchResult passes it to its callback's onSuccess.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class UserTicketResult extends ActivityResult {

    public String userTicket;

    public UserTicketResult(Intent data) {
        this(IntentData.getString(data, IntentExtraKey.RESULT_GET_USER_TICKET));
    }

    public UserTicketResult(String userTicket) {
        super(1014);
        this.userTicket = userTicket;
    }

    @Override
    void fillBundle(Bundle b) {
        IntentData.putString(b, IntentExtraKey.RESULT_GET_USER_TICKET, userTicket);
    }
}
