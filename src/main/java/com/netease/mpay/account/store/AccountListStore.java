/*
 * Wraps one JsonPrefs file per game holding three entries: the account list in last-used-first
 * order, a map from login key to user id, and the last user id. Every method rereads prefs and
 * writes whole values back, and the class keeps no copy of its own. Many methods are plain aliases
 * of findByUserId, getCurrentAccount, getAll, saveAccount, logout and remove. Every write of the
 * account list is also passed to MpayManager.
 */
package com.netease.mpay.account.store;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.netease.mpay.MpayManager;
import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.account.model.LoginAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The accounts saved on this device for one game and, per login key (the game key or user type
 * the login was made for), the account logged in under it. Looking an account up by a text tries
 * the login keys first, then the user ids.
 */
public class AccountListStore {
    /**
     * The three prefs keys: KEY_LOGINS maps a login key to a user id, and KEY_LAST holds a single
     * user id.
     */
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_LOGINS = "logins";
    private static final String KEY_LAST = "last";

    private final JsonPrefs prefs;

    public AccountListStore(Context context, String gameId) {
        prefs = new JsonPrefs(context, gameId, "accounts");
    }

    // ---- storage ----

    private ArrayList<LoginAccount> readAccounts() {
        // A missing entry reads as a new empty list, so callers never get null.
        ArrayList<LoginAccount> list = prefs.read(KEY_ACCOUNTS, new TypeToken<ArrayList<LoginAccount>>() {
        }.getType());
        return list != null ? list : new ArrayList<LoginAccount>();
    }

    /** Saves the device's accounts; the pay confirmation asks for their waiting payments. */
    private void writeAccounts(List<LoginAccount> accounts) {
        prefs.write(KEY_ACCOUNTS, accounts);
        // The MpayManager call comes after the write and receives the same list that was just
        // stored.
        MpayManager.getInstance().updateAccountList2(accounts);
    }

    private HashMap<String, String> readLogins() {
        // A missing map reads as an empty HashMap, which callers may fill and write back.
        HashMap<String, String> logins = prefs.read(KEY_LOGINS, new TypeToken<HashMap<String, String>>() {
        }.getType());
        return logins != null ? logins : new HashMap<String, String>();
    }

    private static LoginAccount byUserId(ArrayList<LoginAccount> list, String userId) {
        // Returns the first match by user id in list order; a null id matches nothing, not even an
        // account whose id is null.
        if (userId == null) {
            return null;
        }
        for (LoginAccount a : list) {
            if (TextUtils.equals(userId, a.userId)) {
                return a;
            }
        }
        return null;
    }

    // ---- look-ups ----

    public LoginAccount findByUserId(String userId) {
        return byUserId(readAccounts(), userId);
    }

    public LoginAccount findAccount(String userId) {
        return findByUserId(userId);
    }

    public LoginAccount find(String userId) {
        return findByUserId(userId);
    }

    public LoginAccount getByUid(String userId) {
        return findByUserId(userId);
    }

    public LoginAccount get(String userId) {
        return findByUserId(userId);
    }

    /** The account logged in under this key, else the account with this user id. */
    public LoginAccount getAccount(String keyOrUserId) {
        // Login keys take precedence: if the text is a key mapped to a user, that user's account
        // is returned even when another account's user id equals the text.
        LoginAccount account = getCurrentAccount(keyOrUserId);
        return account != null ? account : findByUserId(keyOrUserId);
    }

    /** The account logged in under this login key, or null. */
    public LoginAccount getCurrentAccount(String key) {
        // A key with no login, or one whose user id is no longer in the list, gives null;
        // saveAccount never stores a null key, so a null key finds nothing.
        String userId = readLogins().get(key);
        return byUserId(readAccounts(), userId);
    }

    public LoginAccount getCurrentAccount() {
        // Uses the last-saved user id, whatever the login key.
        return byUserId(readAccounts(), prefs.<String>read(KEY_LAST, String.class));
    }

    public LoginAccount getAccountByGameKey(String gameKey) {
        return getCurrentAccount(gameKey);
    }

    public LoginAccount getAccountByKey(String key) {
        return getCurrentAccount(key);
    }

    public LoginAccount getByKey(String key) {
        return getCurrentAccount(key);
    }

    public LoginAccount getLoggedInAccount(String key) {
        return getCurrentAccount(key);
    }

    public LoginAccount getSelectedAccount(String key) {
        return getCurrentAccount(key);
    }

    public LoginAccount getSessionAccount(String key) {
        return getCurrentAccount(key);
    }

    public LoginAccount getLastAccount(String key) {
        return getCurrentAccount(key);
    }

    public LoginAccount getAccountByToken(String token) {
        // Matches on the account field, not on userId; the first match wins.
        if (token == null) {
            return null;
        }
        for (LoginAccount a : readAccounts()) {
            if (TextUtils.equals(token, a.account)) {
                return a;
            }
        }
        return null;
    }

    // ---- lists ----

    public AccountList2 getAll() {
        // Pairs the stored list with the last user id.
        return new AccountList2(readAccounts(), prefs.<String>read(KEY_LAST, String.class));
    }

    public AccountList2 load() {
        return getAll();
    }

    public AccountList2 load(Context context) {
        return getAll();
    }

    public AccountList2 loadAll(Context context) {
        return getAll();
    }

    public AccountList2 loadAccounts() {
        return getAll();
    }

    /** The accounts, with the one logged in under this key (if any) as the default. */
    public AccountList2 loadAccounts(String key) {
        AccountList2 list = getAll();
        LoginAccount current = getCurrentAccount(key);
        if (current != null) {
            list.defaultAccountId = current.userId;
        }
        return list;
    }

    public AccountList2 query(String key) {
        return loadAccounts(key);
    }

    public AccountList2 getAccountList(String key) {
        return loadAccounts(key);
    }

    /** At most limit accounts, the last used first; limit 0 or less means all. */
    public AccountList2 getAccountList(int limit) {
        AccountList2 list = getAll();
        // Removes from the tail, where the least recently saved accounts sit. Example: with five
        // accounts and limit 3, indexes 4 and then 3 are removed. The stored list is not changed.
        while (limit > 0 && list.accounts.size() > limit) {
            list.accounts.remove(list.accounts.size() - 1);
        }
        return list;
    }

    public ArrayList<LoginAccount> listByLoginType(int loginType) {
        // Keeps accounts whose loginType equals the argument exactly, in stored order.
        ArrayList<LoginAccount> result = new ArrayList<LoginAccount>();
        for (LoginAccount a : readAccounts()) {
            if (a.loginType == loginType) {
                result.add(a);
            }
        }
        return result;
    }

    public ArrayList<LoginAccount> findAccountsByType(int loginType) {
        return listByLoginType(loginType);
    }

    // ---- changes ----

    /**
     * Saves the account as the last used one (first in the list, replacing the saved record of the
     * same user); with login set it becomes the account logged in under the key.
     */
    public void saveAccount(LoginAccount account, String key, boolean login) {
        // A record without a user id cannot be keyed, so nothing is written.
        if (account == null || account.userId == null) {
            return;
        }
        ArrayList<LoginAccount> list = readAccounts();
        // Replacing by user id keeps one record per user, and the new record always goes in front.
        LoginAccount old = byUserId(list, account.userId);
        if (old != null) {
            list.remove(old);
        }
        list.add(0, account);
        writeAccounts(list);
        // The last user id is set even when login is false, so getCurrentAccount() follows every
        // save.
        prefs.write(KEY_LAST, account.userId);
        // Without a key the account is saved, but no login key points at it.
        if (login && key != null) {
            HashMap<String, String> logins = readLogins();
            logins.put(key, account.userId);
            prefs.write(KEY_LOGINS, logins);
        }
    }

    public void save(LoginAccount account, String key, boolean login) {
        saveAccount(account, key, login);
    }

    public void saveLoggedInAccount(LoginAccount account, String key, boolean login) {
        saveAccount(account, key, login);
    }

    public void saveAll(AccountList2 accounts) {
        if (accounts == null) {
            return;
        }
        // The list is written as given, in its own order. A null lastUserId leaves the stored last
        // id unchanged, and the logins map is not touched.
        writeAccounts(accounts.accounts);
        if (accounts.lastUserId != null) {
            prefs.write(KEY_LAST, accounts.lastUserId);
        }
    }

    /**
     * Applies the service's account policy after a login: a positive number is how many saved
     * accounts the device keeps, the account just logged in first; any other policy keeps all.
     */
    public void applyPolicy(LoginAccount account, String policy) {
        int max;
        try {
            // A null or non-numeric policy returns at once, because Integer.parseInt throws
            // NumberFormatException for both.
            max = Integer.parseInt(policy);
        } catch (NumberFormatException e) {
            return;
        }
        ArrayList<LoginAccount> list = readAccounts();
        // Nothing is written when the list already fits the limit.
        if (account == null || max <= 0 || list.size() <= max) {
            return;
        }
        // Moving the account to the front ensures it survives the cut. Example: with policy "2",
        // list [A, B, C] and account C, the list becomes [C, A, B] and [C, A] is written.
        LoginAccount current = byUserId(list, account.userId);
        if (current != null) {
            list.remove(current);
            list.add(0, current);
        }
        // Only the account list is rewritten; the logins map and the last user id stay as they
        // were.
        writeAccounts(new ArrayList<LoginAccount>(list.subList(0, max)));
    }

    /** Ends the login under this key; the account stays saved. */
    public void logout(String userId, String key) {
        HashMap<String, String> logins = readLogins();
        // The key is removed only while it still points at this user, so a later login of another
        // user under the same key survives.
        if (key != null && TextUtils.equals(userId, logins.get(key))) {
            logins.remove(key);
            prefs.write(KEY_LOGINS, logins);
        }
    }

    public void invalidate(String userId, String key) {
        logout(userId, key);
    }

    public void detachSession(String userId, String key) {
        logout(userId, key);
    }

    /** Ends every login of the user; the account stays saved, its token marked not logged in. */
    public void removeLogin(String userId, String token) {
        ArrayList<LoginAccount> list = readAccounts();
        LoginAccount account = byUserId(list, userId);
        if (account != null) {
            account.extFlagTwo = false;
            writeAccounts(list);
        }
        HashMap<String, String> logins = readLogins();
        // removeIf on the values view removes those entries from the map itself, and prefs are
        // written only when at least one was removed.
        if (logins.values().removeIf(v -> TextUtils.equals(v, userId))) {
            prefs.write(KEY_LOGINS, logins);
        }
    }

    /** Deletes the account and every login of it; the deleted accounts are returned. */
    public ArrayList<LoginAccount> remove(String userId, String token) {
        // The result holds zero or one account, because only the first match by user id is taken.
        ArrayList<LoginAccount> removed = new ArrayList<LoginAccount>();
        ArrayList<LoginAccount> list = readAccounts();
        LoginAccount account = byUserId(list, userId);
        if (account != null) {
            list.remove(account);
            removed.add(account);
            writeAccounts(list);
        }
        // Logins of this user are dropped whether or not an account was found.
        HashMap<String, String> logins = readLogins();
        if (logins.values().removeIf(v -> TextUtils.equals(v, userId))) {
            prefs.write(KEY_LOGINS, logins);
        }
        return removed;
    }

    public void deleteLocal(String userId, String token) {
        remove(userId, token);
    }

    public void removeAccount(String userId, String key) {
        remove(userId, null);
    }
}
