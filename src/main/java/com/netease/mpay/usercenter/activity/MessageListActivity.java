/*
 * Shows the user's mailbox messages for the current game as a list, or an empty-mailbox screen
 * when there are none. onCreate first loads message history from local storage behind a progress
 * indicator. If that fails with anything other than a logout error, it fetches from the remote
 * source instead, and a logout error at either stage ends the screen with a cancel result. Loaded
 * items go to showMessages, which picks the layout and builds the list adapter. Tapping a row
 * marks it read, refreshes the list and opens the detail screen with request code 0, and a cancel
 * result from that screen also ends this one.
 */
package com.netease.mpay.usercenter.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PhoneUtils;
import com.netease.mpay.R;
import com.netease.mpay.account.model.DailyItem;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.AuthCallbackData;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.MessageData;
import com.netease.mpay.login2.HistoryTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.AdapterBinder;
import com.netease.mpay.widget.image.ImageLoader;
import com.netease.mpay.widget.sound.SoundBox;

import java.util.ArrayList;
import java.util.Date;

public class MessageListActivity extends UserCenterBaseActivity<AuthCallbackData> {

    private Alerter2 messageStore;

    private Resources resources;

    /**
     * Created in showMessageList and used by openMessage to redraw rows after a read-state change,
     * so it is only set once a non-empty list has been shown.
     */
    private AdapterBinder.AdapterHolder<DailyItem> messageAdapter;

    private ListView messageListView;

    public MessageListActivity(FragmentActivity activity) {
        super(activity);
    }

    protected AuthCallbackData createIntentData(Intent intent) {
        return new AuthCallbackData(intent);
    }

    @Override
    protected void onGoBack() {
        activity.finish();
    }

    @Override
    protected void onCloseWindow() {
        new LoginCancelResult().finishActivity(activity);
    }

    private void showMessageList(AdapterView<ListAdapter> list, final ArrayList<DailyItem> messages) {
        // Read once per list build and passed as both width and height, so every message icon is
        // requested as a square of this size.
        final int iconSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_40);

        final AdapterBinder.ItemBinder.ItemRenderer<DailyItem> itemRenderer = new AdapterBinder.ItemBinder.ItemRenderer<DailyItem>() {
            @Override
            public void bindItem(View rootView, DailyItem message, int position) {
                ImageLoader loader = new ImageLoader(message.iconUrl, iconSize, iconSize);
                // The same logo drawable serves as placeholder while loading and as the error
                // image, so a row shows the logo whenever the icon cannot be loaded.
                loader.placeholder(R.drawable.netease_mpay__ic_message_logo).error(R.drawable.netease_mpay__ic_message_logo).into(activity.getApplicationContext(), data.getGameId(),
                        rootView.findViewById(R.id.netease_mpay__login_message_insect)
                );

                TextView titleTv = rootView.findViewById(R.id.netease_mpay__login_message_title);
                titleTv.setText(message.title);
                TextView abstractTv = rootView.findViewById(R.id.netease_mpay__login_message_abstract);
                abstractTv.setText(message.summary);

                TextView dateTv = rootView.findViewById(R.id.netease_mpay__login_message_date);
                // The timestamp is taken as milliseconds since the epoch, and only the
                // year-month-day part is displayed.
                dateTv.setText(DateFormat.format("yyyy-MM-dd", new Date(message.timestamp)).toString());

                ImageView newTag = rootView.findViewById(R.id.netease_mpay__login_tool_new);
                // 0 marks an unread message, 1 a read one
                switch (message.readState) {
                    case 1:
                        newTag.setVisibility(View.INVISIBLE);
                        break;
                    case 0:
                        newTag.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
        // Binds the messages list to the view with the item layout and renderer; openMessage later
        // changes items in this same list, so notifying the adapter re-runs bindItem with the new
        // readState.
        messageAdapter = new AdapterBinder.AdapterHolder<>(activity, list, messages, R.layout.netease_mpay__login_game_message_item, itemRenderer);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is fetched from the view by position and cast to DailyItem; openMessage
                // ignores a null result.
                DailyItem message = (DailyItem) list.getItemAtPosition(position);
                openMessage(message);
                // Plays sound 1 from the shared SoundBox after the detail screen has been
                // requested.
                SoundBox.getInstance().playSound(1);
            }
        });
    }

    private void openMessage(DailyItem message) {
        if (message == null) {
            return;
        }
        // The read flag is changed only on the in-memory item, before the refresh, so the "new"
        // tag hides at once; nothing here writes it back to storage.
        message.readState = 1;
        messageAdapter.getAdapter().notifyDataSetChanged();

        // Request code 0 is the value onActivityResult checks; the detail screen receives only the
        // common data and the message id.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.UserMessageDetailActivity,
                new MessageData(data.getCommonData(), message.id), null, 0);
    }


    private void showMessages(ArrayList<DailyItem> messages) {
        // Null and empty both lead to the empty-mailbox layout; the remote-failure path passes an
        // empty list on purpose to land here.
        if (messages == null || messages.isEmpty()) {
            activity.setContentView(R.layout.netease_mpay__login_game_message_empty_list);
            // Called after setContentView in both branches because each branch installs a new
            // layout whose title bar must be set up again.
            setupTitleBar();
            TextView mailBoxTv = activity.findViewById(R.id.netease_mpay__return_tips);
            // The guide text is built from a template string together with the game's display
            // name.
            mailBoxTv.setText(PhoneUtils.getDisplayName(activity, data.getGameId(), R.string.netease_mpay__set_empty_mailbox_guide_template));
            return;
        }

        activity.setContentView(R.layout.netease_mpay__login_game_message_list);
        setupTitleBar();
        messageListView = activity.findViewById(R.id.netease_mpay__login_game_message_list);

        showMessageList(messageListView, messages);
    }

    private void setupTitleBar() {
        showBackButton(true);
        showCloseButton(true);
        setTitle(resources.getString(R.string.netease_mpay__set_mailbox));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be cached before any history result arrives, since setupTitleBar and
        // showMessageList both read it.
        resources = activity.getResources();

        messageStore = new Alerter2(activity);

        // Only this local fetch shows a progress indicator; the remote fallback runs without one.
        new HistoryTask(activity, data.getGameId(), data.getUserType(),
                HistoryTask.HistoryTaskType.FETCH_HISTORY_LOCAL, new ResultCallback2<ArrayList<DailyItem>>() {
            @Override
            public void onFailure(ErrorCode errCode, String errMsg) {
                // A logout error skips the remote fallback and ends the screen through relogin.
                if (errCode == ErrorCode.ERR_LOGOUT) {
                    relogin();
                } else {
                    new HistoryTask(activity, data.getGameId(),
                            data.getUserType(), HistoryTask.HistoryTaskType.FETCH_HISTORY_REMOTE, new ResultCallback2<ArrayList<DailyItem>>() {
                        @Override
                        public void onFailure(ErrorCode errCode, String errMsg) {
                            if (errCode == ErrorCode.ERR_LOGOUT) {
                                relogin();
                            } else {
                                // Any remote failure other than logout still shows a screen, the
                                // empty mailbox, instead of leaving the page blank.
                                showMessages(new ArrayList<DailyItem>());
                            }
                        }

                        @Override
                        public void onSuccess(ArrayList<DailyItem> dailyItems) {
                            // A null success result sets no content at all, unlike a failure,
                            // which shows the empty mailbox.
                            if (dailyItems != null) {
                                showMessages(dailyItems);
                            }
                        }
                    }).execute();
                }
            }

            @Override
            public void onSuccess(ArrayList<DailyItem> dailyItems) {
                if (dailyItems != null) {
                    showMessages(dailyItems);
                }
            }
        }).withProgress().execute();
    }

    @Override
    protected AuthCallbackData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult activityResult) {
        super.onActivityResult(requestCode, resultCode, data, activityResult);

        // Only results from the message detail screen, launched with code 0, are handled; a cancel
        // there ends this screen too.
        if (requestCode == 0) {
            if (activityResult instanceof CancelResult) {
                relogin();
            }
        }
    }

    private void relogin() {
        // Skips the cancel result if the activity is already finishing, so a second logout signal
        // does not finish it twice.
        if (!isFinishing()) {
            new CancelResult().finishActivity(activity);
        }
    }
}
