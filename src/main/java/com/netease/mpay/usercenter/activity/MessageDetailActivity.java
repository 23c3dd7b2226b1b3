/*
 * onCreate finds the current account for the intent's user type, then its daily reward record,
 * then scans the record's items for the message id. If any link in that chain is missing, the page
 * ends with a CancelResult before any layout is set. Otherwise it marks the item read, saves the
 * whole record back under the account's userId, and only then inflates the layout and fills in the
 * title, summary and date. Back and close both finish the activity directly instead of going
 * through onBackPressed.
 */
package com.netease.mpay.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DailyItem;
import com.netease.mpay.account.model.DailyRewardRecord;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.MessageData;

import java.util.Date;

/**
 * A mailbox message's page: its title, text and date from the mailbox's local copy, where it is
 * marked read (the user center sends the read marks to the service when the mailbox closes).
 * Without the logged-in account's copy of the message it ends as cancelled: the mailbox asks for
 * a new login.
 */
public class MessageDetailActivity extends UserCenterBaseActivity<MessageData> {

    public MessageDetailActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected MessageData parseIntent(Intent intent) {
        return new MessageData(intent);
    }

    /**
     * Overrides go straight to finish(), skipping any back-press handling the activity has.
     */
    @Override
    protected void onGoBack() {
        activity.finish();
    }

    @Override
    protected void onCloseWindow() {
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayConfigLoader loader = new PayConfigLoader(activity, data.getGameId());
        LoginAccount account = loader.getAccountStore().getCurrentAccount(data.getUserType());
        // With no current account there is no record, and the page cancels below.
        DailyRewardRecord record = account != null ? loader.getDailyRewardStore().getRecord(account.userId) : null;
        DailyItem message = null;
        // The loop does not stop at a match, so when ids repeat the last matching item wins.
        // TextUtils.equals also treats two null ids as equal.
        for (int i = 0; record != null && record.items != null && i < record.items.size(); i++) {
            if (TextUtils.equals(record.items.get(i).id, data.messageId)) {
                message = record.items.get(i);
            }
        }
        // The return comes before setContentView, so a cancelled page never shows its layout.
        if (message == null) {
            new CancelResult().finishActivity(activity);
            return;
        }
        // The item is changed in place inside record, and the whole record is then saved. account
        // cannot be null here, because a message is only found through an account's record.
        message.readState = 1;
        loader.getDailyRewardStore().saveRecord(account.userId, record);

        // The buttons and the title are set only after this layout exists, because they are looked
        // up in it.
        activity.setContentView(R.layout.netease_mpay__login_game_message_detail);
        showBackButton(true);
        showCloseButton(true);
        setTitle(activity.getResources().getString(R.string.netease_mpay__set_mailbox));
        ((TextView) activity.findViewById(R.id.netease_mpay__login_message_title)).setText(message.title);
        ((TextView) activity.findViewById(R.id.netease_mpay__login_message_abstract)).setText(message.summary);
        ((TextView) activity.findViewById(R.id.netease_mpay__login_message_date)).setText(DateFormat.format("yyyy-MM-dd", new Date(message.timestamp)).toString());
    }
}
