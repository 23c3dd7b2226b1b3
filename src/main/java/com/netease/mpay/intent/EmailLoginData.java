/*
 * Extends the account-login arguments with an email ticket, a guide text and a list of related
 * email accounts. The list travels as a Serializable ArrayList.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.RelatedAccounts;

import java.io.Serializable;
import java.util.ArrayList;

public class EmailLoginData extends AccountLoginData {
    public ArrayList<RelatedAccounts.RelatedAccount> relatedEmails;
    public String ticket;
    public String guideText;

    public EmailLoginData(Intent intent) {
        super(intent);
        ticket = getString(intent, IntentExtraKey.TICKET);
        guideText = getString(intent, IntentExtraKey.GUIDE_TEXT);
        // Unchecked cast: the stored value is taken to be an ArrayList of RelatedAccount.
        relatedEmails = (ArrayList<RelatedAccounts.RelatedAccount>) getSerializable(intent, IntentExtraKey.RELATED_EMAIL_LIST);
    }

    public EmailLoginData(AccountLoginData authData, String ticket, String guideText, ArrayList<RelatedAccounts.RelatedAccount> relatedMobiles) {
        // The account fields come from the AccountLoginData copy constructor, and the
        // relatedMobiles argument is stored as relatedEmails.
        super(authData);
        this.ticket = ticket;
        this.guideText = guideText;
        this.relatedEmails = relatedMobiles;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        putString(bundle, IntentExtraKey.TICKET, ticket);
        putString(bundle, IntentExtraKey.GUIDE_TEXT, guideText);
        // ArrayList implements Serializable, so the cast holds for any list stored in this field.
        putSerializable(bundle, IntentExtraKey.RELATED_EMAIL_LIST, (Serializable) relatedEmails);
    }
}
