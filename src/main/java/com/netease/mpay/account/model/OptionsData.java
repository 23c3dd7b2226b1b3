/*
 * Plain container of the entries in the order given. Each OptionItem takes its three values at
 * construction, but its fields stay public and callers may change them later.
 */
package com.netease.mpay.account.model;

import java.util.ArrayList;

/**
 * The user center's entries as the service lists them for an account, in display order: each has
 * its key (what it opens: deposit, mail, forum, bind_mobile, payment_management, qrcode, ...), its
 * label and its icon.
 */
public class OptionsData {
    public ArrayList<OptionItem> items = new ArrayList<OptionItem>();

    public static class OptionItem {
        public String key;
        public String name;
        public String iconUrl;

        public OptionItem(String key, String name, String iconUrl) {
            this.key = key;
            this.name = name;
            this.iconUrl = iconUrl;
        }
    }
}
