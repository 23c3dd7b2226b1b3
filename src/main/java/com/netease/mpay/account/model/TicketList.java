/*
 * Holds a token and a list of tickets, each with a key, value, expiry time and source, and stores
 * them flat in one string map. Each ticket field is written under a digit prefix plus the index
 * ("0"+i key, "1"+i value, "2"+i expiry, "3"+i source), and the token under "4". fromMap rebuilds
 * the list from those keys. isValid checks that every ticket still has a value and has not
 * expired, and deepCopy duplicates each ticket into a new list.
 */
package com.netease.mpay.account.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TicketList extends CopyableRecord {

    public static class Ticket extends CopyableRecord {

        public String key;
        public String value;
        public long expireTime;
        public String source;

        public Ticket duplicate() {
            return (Ticket) cloneRecord();
        }

        @Override
        public CopyableRecord copy()
        {
            return duplicate();
        }

        @Override
        void toMap(HashMap<String, String> target) {
        }

        @Override
        void fromMap(HashMap<String, String> src,
                         RecordFactory.ReadMode readMode) {
        }
    }

    public ArrayList<Ticket> tickets = new ArrayList<Ticket>();
    public String token;

    @Override
    void toMap(HashMap<String, String> target) {
        // Nothing, not even the token, is written when tickets is null. Example: two tickets give
        // the keys 00, 01, 10, 11, 20, 21, 30, 31, plus 4 for the token.
        if (tickets != null) {
            putString(target, "4", token);
            int size = tickets.size();
            for (int i = 0; i < size; i++) {
                Ticket ticket = tickets.get(i);
                putString(target, "0" + i, ticket.key);
                putString(target, "1" + i, ticket.value);
                putString(target, "2" + i, String.valueOf(ticket.expireTime));
                putString(target, "3" + i, ticket.source);
            }
        }
    }

    @Override
    void fromMap(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        token = getString(src, "4");
        // The count comes from the map size. Two tickets make 8 ticket keys plus the token key,
        // and 9 / 4 = 2. Tickets are appended to the current list, which a new record starts
        // empty.
        int size = src.size() / 4;
        for (int i = 0; i < size; i++) {
            Ticket ticket = new Ticket();
            ticket.key = getString(src, "0" + i);
            ticket.value = getString(src, "1" + i);
            // A missing expiry reads as 0, which isValid treats as expired.
            ticket.expireTime = optLong(src, "2" + i, 0L);
            ticket.source = getString(src, "3" + i);
            tickets.add(ticket);
        }
    }

    /**
     * A null or empty list is invalid. A single ticket with an empty value or an expiry before the
     * current time makes the whole list invalid.
     */
    public boolean isValid() {
        if (tickets != null && tickets.size() > 0) {
            for (Ticket ticket: tickets) {
                if (TextUtils.isEmpty(ticket.value) || ticket.expireTime < System.currentTimeMillis()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public CopyableRecord copy() {
        return deepCopy();
    }

    /**
     * The list is new and holds a duplicate of each ticket. Null tickets are dropped, and a null
     * list stays null.
     */
    public TicketList deepCopy() {
        TicketList ticketList = (TicketList)super.cloneRecord();
        if (ticketList != null) {
            if (tickets != null) {
                ticketList.tickets = new ArrayList<Ticket>();
                for (Ticket ticket: tickets) {
                    if (ticket != null) {
                        ticketList.tickets.add(ticket.duplicate());
                    }
                }
            }else {
                ticketList.tickets = null;
            }
        }
        return ticketList;
    }
}
