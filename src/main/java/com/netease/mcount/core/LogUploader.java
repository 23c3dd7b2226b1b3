/*
 * saveEvent records the agent in the agents map, appends the event and may upload at once. The
 * DRPFAgent alarm calls uploadAll, which uploads every recorded agent whose server config allows
 * it. onConfigLoaded deletes the queue when the agent is switched off. Every queue change rewrites
 * the whole file under the LogUploader class lock, and upload is static synchronized on that same
 * lock, so saveEvent and pendingCount wait while an upload, including its HTTP post, is running.
 */
package com.netease.mcount.core;

import android.content.Context;

import com.netease.mcount.event.LogEvent;
import com.netease.mcount.net.ConfigException;
import com.netease.mcount.net.HttpPoster;
import com.netease.mcount.util.LogUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event queue of each agent, one JSON event per line in files/mcount/<key>.events, and its
 * upload to the log server (POST {server}/mcount/upload) in batches of UPLOAD_BATCH, oldest
 * first. A batch leaves the queue only when the server took it. The queue keeps at most
 * MAX_STORED events, dropping the oldest; each time it grows to a multiple of UPLOAD_BATCH
 * events it is uploaded at once instead of waiting for the scheduled upload (so a server that
 * refuses is asked again once per batch, not once per event).
 */
public class LogUploader {
    /**
     * Both the number of events per POST and the step of queue sizes that trigger an immediate
     * upload.
     */
    public static final int UPLOAD_BATCH = 20;
    /**
     * Once the cap is reached, each new event pushes out the oldest one; for example, the 1001st
     * event drops the first.
     */
    public static final int MAX_STORED = 1000;

    /** Agents that stored events: key -> {app context, appKey, appSecret}. */
    private static final Map<String, Object[]> agents = new ConcurrentHashMap<String, Object[]>();

    private static void remember(Context context, String appKey, String appSecret) {
        // Stores the application context when there is one, so the map does not hold on to the
        // calling activity.
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        agents.put(LogUtil2.makeKey(appKey, appSecret), new Object[]{app, appKey, appSecret});
    }

    private static File queueFile(Context context, String key) {
        File dir = new File(context.getFilesDir(), "mcount");
        if (!dir.exists()) dir.mkdirs();
        // One queue file per agent, named by its key, so agents never read each other's events.
        return new File(dir, key + ".events");
    }

    private static List<String> readQueue(File file) {
        List<String> lines = new ArrayList<String>();
        // No file yet means an empty queue.
        if (!file.exists()) return lines;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                // Blank lines are skipped, so the trailing newline that writeQueue writes never
                // becomes an empty event.
                if (line.length() > 0) lines.add(line);
            }
        } catch (Exception e) {
            // A failed read is logged, and the queue is treated as empty.
            LogUtil2.logException(e);
        }
        return lines;
    }

    private static void writeQueue(File file, List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) sb.append(line).append('\n');
        // FileOutputStream truncates the file, so each write replaces the whole queue.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    public static void saveEvent(Context context, String appKey, String appSecret, LogEvent event) {
        String key = LogUtil2.makeKey(appKey, appSecret);
        remember(context, appKey, appSecret);
        int size;
        boolean grew;
        synchronized (LogUploader.class) {
            File file = queueFile(context, key);
            List<String> lines = readQueue(file);
            // toString() puts the whole event on one line, which the one-event-per-line format
            // relies on.
            lines.add(event.toJson().toString());
            // Worked out before trimming, so it is true only when nothing gets dropped. For
            // example, the 20th event gives size 20 and an upload, while the 1001st gives grew
            // false and no immediate upload.
            grew = lines.size() <= MAX_STORED;
            while (lines.size() > MAX_STORED) lines.remove(0);
            writeQueue(file, lines);
            size = lines.size();
        }
        // Called after leaving the block, but upload takes the same class lock, so it still waits
        // for any other queue writer. Once the queue is full, only the alarm sends new events.
        if (grew && size % UPLOAD_BATCH == 0) {
            upload(context, appKey, appSecret);
        }
    }

    /** Number of events waiting for upload. */
    public static int pendingCount(Context context, String appKey, String appSecret) {
        synchronized (LogUploader.class) {
            return readQueue(queueFile(context, LogUtil2.makeKey(appKey, appSecret))).size();
        }
    }

    /** A config that switches the agent off drops what is waiting. */
    public static void onConfigLoaded(Context context, String appKey, String appSecret) {
        String key = LogUtil2.makeKey(appKey, appSecret);
        remember(context, appKey, appSecret);
        // Reads the config through getServerConfig, so before any fetch this decision uses the
        // default ServerConfig.
        if (!AppConfig2.getInstance(appKey, appSecret).getServerConfig(context).enabled) {
            synchronized (LogUploader.class) {
                queueFile(context, key).delete();
            }
        }
    }

    public static boolean isUploadScheduled(Context context, String appKey, String appSecret) {
        // Answers from the per-agent UploadScheduler, not from the queue file.
        return UploadScheduler.getInstance(appKey, appSecret).isScheduled();
    }

    /** Uploads the queue batch by batch; stops at the first batch the server does not take. */
    public static synchronized void upload(Context context, String appKey, String appSecret) {
        String key = LogUtil2.makeKey(appKey, appSecret);
        AppConfig2 config = AppConfig2.getInstance(appKey, appSecret);
        File file = queueFile(context, key);
        while (true) {
            // Each round re-reads the file that dropHead has just shortened, so the next batch
            // starts at the new head.
            List<String> lines = readQueue(file);
            if (lines.isEmpty()) return;
            // For example, 45 queued events go out as batches of 20, 20 and 5.
            int n = Math.min(UPLOAD_BATCH, lines.size());
            JSONObject body = new JSONObject();
            try {
                JSONArray events = new JSONArray();
                for (int i = 0; i < n; i++) events.put(new JSONObject(lines.get(i)));
                body.put("app_key", appKey);
                body.put("channel", appSecret);
                // App-set values are preferred over the keyData ones. putOpt skips nulls, so unset
                // fields are left out of the body.
                body.putOpt("sub_app_key", config.subAppKey != null ? config.subAppKey : config.keyDataSubAppKey);
                body.putOpt("app_unique_id", config.appUniqueId != null ? config.appUniqueId : config.keyDataAppUniqueId);
                body.putOpt("app_channel", config.appChannel);
                body.putOpt("login_channel", config.loginChannel);
                body.put("events", events);
            } catch (JSONException e) {
                // a stored line that does not parse is dropped with its batch
                LogUtil2.logException(e);
                dropHead(file, n);
                // Continues with the next batch after a bad line's batch is dropped.
                continue;
            }
            try {
                JSONObject resp = HttpPoster.post(AppConfig2.serverUrl() + "/mcount/upload", body);
                // Only a response code of 0 counts as accepted, and a missing code reads as -1. A
                // refused batch stays at the head and is sent again on the next trigger.
                if (resp.optInt("code", -1) != 0) {
                    LogUtil2.logWarn("upload refused: " + resp);
                    return;
                }
            } catch (ConfigException e) {
                // A ConfigException from the post also ends the run, leaving the batch queued for
                // a later attempt.
                LogUtil2.logDebug(appKey, appSecret, "upload failed: " + e.getMessage());
                return;
            }
            // Events leave the queue only after the server accepts them. If the process dies
            // between the post and this line, the same batch is sent again later.
            dropHead(file, n);
        }
    }

    private static void dropHead(File file, int n) {
        synchronized (LogUploader.class) {
            List<String> lines = readQueue(file);
            // Re-reads the file instead of trusting the caller's list. The min guards a file
            // shorter than n, which then becomes empty.
            writeQueue(file, new ArrayList<String>(lines.subList(Math.min(n, lines.size()), lines.size())));
        }
    }

    /** Uploads what every agent that stored events still has waiting, where the server lets the alarm run. */
    public static void uploadAll() {
        for (Object[] agent : agents.values()) {
            Context context = (Context) agent[0];
            String appKey = (String) agent[1];
            String appSecret = (String) agent[2];
            ServerConfig config = AppConfig2.getInstance(appKey, appSecret).getServerConfig(context);
            // Both the agent and its alarm switch must be on. Otherwise its events go out only
            // through saveEvent's batch trigger, which checks neither flag.
            if (config.enabled && config.drpfConfig.enabled) {
                upload(context, appKey, appSecret);
            }
        }
    }
}
