/*
 * Stores the mapping between a main account and a sub account in the AccountMapInfo table, using
 * the DataSupport and DbHelper base. One sub account can have rows under several main accounts.
 * saveAccountMapInfo keeps that sub account's login fields the same on all of its rows, while
 * payTime is set on each row separately by updatePayTime and ensureAccount. Queries close their
 * cursor in finally and swallow exceptions, so a failure can yield a partial list or null.
 * deleteExpired removes rows whose loginTime is more than seven days old.
 */
package com.netease.epaysdk.sac.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.epay.sdk.base.db.DataSupport;
import com.netease.epay.sdk.base.db.DbHelper;
import com.netease.epay.sdk.base.db.anno.ColumnField;
import com.netease.epay.sdk.base.db.anno.TableName;

import java.util.ArrayList;
import java.util.List;

/**
 * 主账号与子账号的对应关系
 */

@TableName("AccountMapInfo")
public class AccountMapInfo extends DataSupport {
    @ColumnField("mainAccountId")
    public String mainAccountId;//主账号
    @ColumnField("accountId")
    public String accountId;//子账号
    @ColumnField("loginId")
    public String loginId;//登录id
    @ColumnField("loginToken")
    public String loginToken;//登录token
    @ColumnField("loginKey")
    public String loginKey;//登录key
    @ColumnField("loginTime")
    public long loginTime;//登录时间,登录成功后同一子账号的所有记录都会更新
    /**
     * Zero means the row has never been marked as paid; queryPaidByMainAccountId skips such rows.
     */
    @ColumnField("payTime")
    public long payTime;//用于排序;登录后不用更新,支付time更新
    @ColumnField("tokenIv")
    public String tokenIv;//token的iv

    //保存登录信息,并同步到该子账号的所有记录
    public static boolean saveAccountMapInfo(AccountMapInfo accountMapInfo) {
        // All six string fields, including tokenIv, must be non-empty, or nothing is written.
        if (accountMapInfo == null || !accountMapInfo.isComplete()) {
            return false;
        }
        //没有对应关系时先保存
        if (findByMainAccountAndAccountId(accountMapInfo.mainAccountId, accountMapInfo.accountId) == null) {
            // A newly inserted row gets loginTime but keeps payTime at 0, so it stays out of the
            // paid list until updatePayTime runs.
            accountMapInfo.loginTime = System.currentTimeMillis();
            accountMapInfo.save();
        }
        //该子账号的所有记录,login字段都同步更新
        int count = 0;
        // The list includes a row inserted just above, so the loop below also refreshes it. For
        // example, a sub account mapped under two main accounts has both rows updated with the new
        // token.
        List<AccountMapInfo> accountMapInfoList = queryByAccountId(accountMapInfo.accountId);
        for (AccountMapInfo accMapInfo : accountMapInfoList) {
            accMapInfo.loginId = accountMapInfo.loginId;
            accMapInfo.loginToken = accountMapInfo.loginToken;
            accMapInfo.loginKey = accountMapInfo.loginKey;
            accMapInfo.tokenIv = accountMapInfo.tokenIv;
            accMapInfo.loginTime = System.currentTimeMillis();
            if (accMapInfo.update() > 0) {
                count++;
            }
        }

        // Returns true if at least one row reported an update, even when others failed.
        return count > 0;
    }

    /**
     * 查询该主账号下付过款的记录
     */
    public static List<AccountMapInfo> queryPaidByMainAccountId(String mainAccountId) {
        // An empty id returns null rather than an empty list, so callers must handle both.
        if (TextUtils.isEmpty(mainAccountId)) {
            return null;
        }

        DbHelper helper = DbHelper.getDbHelper("AccountMapInfo");
        String[] args = {mainAccountId};
        // Most recently paid rows come first because of the payTime desc order.
        Cursor cursor = helper.query("AccountMapInfo", null, "mainAccountId=? and payTime>0", args, null, null, "payTime desc");
        List<AccountMapInfo> accountMapInfoList = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                AccountMapInfo accountMapInfo = new AccountMapInfo();
                accountMapInfo.initFromCursor(cursor);
                if (accountMapInfo.payTime > 0) {
                    accountMapInfoList.add(accountMapInfo);
                }
            }
        } catch (Exception e) {
            // If an error occurs while reading, the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return accountMapInfoList;
    }

    /**
     * Never returns null; on a read error, it returns the rows read before the failure.
     */
    public static List<AccountMapInfo> queryByAccountId(String accountId) {
        List<AccountMapInfo> accountMapInfoList = new ArrayList<>();

        DbHelper helper = DbHelper.getDbHelper("AccountMapInfo");
        String[] args = {accountId};
        Cursor cursor = helper.query("AccountMapInfo", null, "accountId=?", args, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                AccountMapInfo accountMapInfo = new AccountMapInfo();
                accountMapInfo.initFromCursor(cursor);
                accountMapInfoList.add(accountMapInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return accountMapInfoList;
    }

    //如果还没有对应关系，使用该账号做主账号。
    public static boolean ensureAccount(String accId) {
        // First tries to stamp payTime on the self-mapping row (accId, accId). If no row was
        // updated, it inserts that row with loginTime and payTime both set to now.
        boolean updateExists = AccountMapInfo.updatePayTime(accId, accId);
        if (!updateExists) {
            AccountMapInfo accMapInfo = new AccountMapInfo();
            accMapInfo.mainAccountId = accId;
            accMapInfo.accountId = accId;
            accMapInfo.loginTime = System.currentTimeMillis();
            accMapInfo.payTime = System.currentTimeMillis();
            long result = accMapInfo.save();
            return result > 0;
        }
        return true;
    }

    @Override
    public String toString() {
        return "AccountMapInfo{" +
                "mainAccountId='" + mainAccountId + '\'' +
                ", accountId='" + accountId + '\'' +
                ", loginId='" + loginId + '\'' +
                ", loginToken='" + loginToken + '\'' +
                ", loginKey='" + loginKey + '\'' +
                ", loginTime=" + loginTime +
                ", payTime=" + payTime +
                ", tokenIv='" + tokenIv + '\'' +
                '}';
    }

    /**
     * Returns only the first matching row, and null when none matches or the read fails.
     */
    public static AccountMapInfo findByMainAccountAndAccountId(String mainAccountId, String accountId) {
        DbHelper helper = DbHelper.getDbHelper("AccountMapInfo");

        String[] args = {mainAccountId, accountId};
        Cursor cursor = helper.query("AccountMapInfo", null, "mainAccountId=? and accountId=?", args, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                AccountMapInfo accountMapInfo = new AccountMapInfo();
                accountMapInfo.initFromCursor(cursor);
                return accountMapInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    public static boolean updatePayTime(String mainAccountId, String accountId) {
        boolean isSuccess = false;
        // Empty ids return false without touching the database.
        if (TextUtils.isEmpty(mainAccountId) || TextUtils.isEmpty(accountId)) {
            return false;
        }

        AccountMapInfo accountMapInfo = findByMainAccountAndAccountId(mainAccountId, accountId);
        if (accountMapInfo != null) {
            accountMapInfo.payTime = System.currentTimeMillis();
            if (accountMapInfo.update() > 0) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * Used by saveAccountMapInfo to decide whether a record may be saved.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(mainAccountId) && !TextUtils.isEmpty(accountId)
                && !TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginToken)
                && !TextUtils.isEmpty(loginKey) && !TextUtils.isEmpty(tokenIv);
    }

    //找该accountId的第一条记录,没有返回null
    public static AccountMapInfo findFirstByAccountId(String accountId) {

        AccountMapInfo mapInfo = null;

        List<AccountMapInfo> relations = queryByAccountId(accountId);
        // Relies on queryByAccountId never returning null; row order is whatever the query
        // returns, since it has no ORDER BY.
        if (!relations.isEmpty()) {
            mapInfo = relations.get(0);
        }
        return mapInfo;
    }

    public static void deleteExpired() {
        List<AccountMapInfo> allLocalAccount = queryAll(AccountMapInfo.class);
        long currentTime = System.currentTimeMillis();
        // The limit is 7*24*60*60*1000 = 604,800,000 ms. A row last logged in 8 days ago
        // (691,200,000 ms) is deleted. Only loginTime counts here, so a recent payTime does not
        // keep a row.
        for (AccountMapInfo localAccount : allLocalAccount) {
            //7天
            if (currentTime - localAccount.loginTime > 7 * 24 * 60 * 60 * 1000l) {
                localAccount.delete();
            }
        }
    }

}
