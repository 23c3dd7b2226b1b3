/*
 * Watches another process through heartbeats and logs a crash record when they stop. Clients bind
 * to this service and get the HeartBeatAidl stub. Its handleMsg parses a JSON message, and a
 * heartbeat message stamps lastHeartBeatTime. A Timer started in onCreate fires every 2000 ms and
 * compares the current time with that stamp. After more than 3000 ms of silence it cancels its
 * task, appends a JSON line with the time and memory figures to watcher/crashRecord.txt under the
 * files directory, and exits the process. The stamp is written by binder calls and read on the
 * Timer's own thread.
 */
package com.netease.xyfz;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WatcherService extends Service {

    private static final String TAG = "-->WatcherService";
    private Timer timer = new Timer();
    /**
     * Set in onCreate to the files directory plus "/watcher". It stays null before that, which
     * writeCrashRecord checks.
     */
    private String crashRecordFilePath; //崩溃记录
    private final String crashRecordFileName = "crashRecord.txt";



    /**
     * Runs on the Timer thread once per period. A RemoteException from onTimerUpdate is only
     * printed, so later ticks still run.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            try {
                onTimerUpdate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returned from onBind, so its methods run on binder threads in this process. startService and
     * stopService only log.
     */
    private final HeartBeatAidl.Stub aidl = new HeartBeatAidl.Stub() {
        @Override
        public void startService() throws RemoteException {
            Log.d(TAG, "aidl startService()");
        }

        @Override
        public void stopService() throws RemoteException {
            Log.e(TAG, "aidl stopService()");

        }

        @Override
        public String handleMsg(String msgJson) throws RemoteException {
            Log.d(TAG, msgJson);

            // The reply is an empty string whatever the message holds.
            doHandleMsg(msgJson);

            return "";
        }
    };

    /**
     * Expects a JSON object whose "name" field is a string and whose "args" field is a string that
     * itself parses as a JSON object. A missing key or bad JSON throws, the catch below prints it,
     * and the message is ignored.
     */
    private void doHandleMsg(String msgJson) {
        Log.d(TAG, msgJson);
        try {
            JSONObject json = new JSONObject(msgJson);
            String name = json.getString("name");
            String args = json.getString("args");
            JSONObject jsonObject = new JSONObject(args);
            // Message names that match no case keep -1.
            int nameint = -1;
            switch(name) {
                case "MSG_HEART_BEAT":
                    nameint = 0; // 心跳消息
                    break;
                case "MSG_MAINPROCESS_ONRESUME":
                    nameint = 1; //恢复活动
                    break;
                case "MSG_MAINPROCESS_ONPAUSE":
                    nameint = 2; //暂停活动
                    break;
                case "MSG_MAINPROCESS_ONSTOP":
                    nameint = 3; //活动停止
                    break;
            }

            // Only the heartbeat code has an action. It refreshes the timestamp that onTimerUpdate
            // measures silence from.
            switch (nameint) {
                case 0: {
                    lastHeartBeatTime = System.currentTimeMillis();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Epoch milliseconds of the last heartbeat. onTimerUpdate may set it in the future to postpone
     * the next check.
     */
    private long lastHeartBeatTime = 0;

    public WatcherService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        // The timer's first tick comes on the Timer thread. The crash record path is set on the
        // next line.
        startTimer(); //开始监控心跳定时器
        crashRecordFilePath = getFilesDir() + "/watcher";

    }

    private void startTimer() {

        // With the 2000 ms period returned below, the check always passes. Resetting the stamp
        // first keeps startup time from counting as silence.
        if (getTimerUpdateMillis() > 0) {
            lastHeartBeatTime = System.currentTimeMillis();
            timer.schedule(timerTask, getDelayExecutedMillis(), getTimerUpdateMillis());
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return aidl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy()");

        // Ends the whole process once the service is destroyed, not just this component.
        System.exit(0);
    }

    public void onTimerUpdate() throws android.os.RemoteException {
        long currentTime = System.currentTimeMillis();
        // Example: a heartbeat lands at t=10000 and ticks come at 12000 and 14000. At 12000 the
        // gap is 2000, so nothing happens. At 14000 the gap is 4000, which is over 3000, so a
        // crash is declared. With a 2000 ms period, a crash is found 3000 to 5000 ms after the
        // last heartbeat.
        if ((currentTime - lastHeartBeatTime) > 3000) {  //超过3秒没有心跳上来 认为目标进程已经挂掉
            Log.d(TAG, "main processor crash");
            //重置时间 防止定时器回调频繁执行
            lastHeartBeatTime = System.currentTimeMillis() + 3000;

            // Stops further runs of the task before the record is written and the process exits.
            timerTask.cancel();

            writeCrashRecord(); //写崩溃记录

            System.exit(0);
        }

    }

    /**
     * The period in ms between timer checks, used by startTimer.
     */
    public long getTimerUpdateMillis() {
        return 2000;
    }

    public long getDelayExecutedMillis() {
        return 0;
    }

    /**
     * Reads the system's available memory through ActivityManager and formats the byte count as
     * readable text.
     */
    public String getAvailMemory() {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        //mi.availMem; 当前系统的可用内存

        return Formatter.formatFileSize(getApplication(), mi.availMem);// 将获取的内存大小规格化
    }
    /**
     * Reads only the first line of /proc/meminfo and splits it on whitespace. Example: "MemTotal:
     * 3915664 kB" gives tokens[1]="3915664", and 3915664 * 1024 = 4009639936 bytes. On an
     * IOException the result is 0 bytes, formatted.
     */
    public String getTotalMemory() {
        long totalBytes = 0;
        try {
            String path = "/proc/meminfo";
            //在这里是以FileReader的形式来读取·proc·目录下的meminfo文件
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(
                    fr, 8192);
            String content = reader.readLine();


            String[] tokens = content.split("\\s+");
            for (String num : tokens) {
                // Each token is logged with the whole line used as the log tag.
                Log.i(content, num + "\t");
            }

            //tokens[0]为字段名
            //tokens[1]为数字,单位为K(1024)
            //乘以1024转换为byte(1024)
            totalBytes = Integer.valueOf(tokens[1]).intValue() * 1024L;
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Formatter.formatFileSize(getApplication(),totalBytes);
    }

    /**
     * Creates the directory and the file if missing, then appends one JSON line per detected
     * crash, ending in "\r". The line holds "time", "totalMem" and "freeMem". Any exception is
     * only printed, so the caller goes on to exit either way.
     */
    private void writeCrashRecord() {
        try {
            if (crashRecordFilePath != null) {
                //create file
                File filePath = new File(crashRecordFilePath);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }

                File file = new File(crashRecordFilePath, crashRecordFileName);
                if (!file.exists()) {
                    file.createNewFile();
                    file.setWritable(true);
                }

                //write file
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("time", System.currentTimeMillis());
                jsonObject.put("totalMem", getTotalMemory());
                jsonObject.put("freeMem", getAvailMemory());

                // Append mode keeps earlier crash records in the file.
                FileWriter fw = new FileWriter(file.getPath(), true);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(jsonObject.toString() + "\r");
                bw.close();
            }
        }
        catch (Exception e ) {
            e.printStackTrace();
        }
    }

    private void onTargetPause() {
        //暂停后2秒内如果没有心跳上来判断目标进程异常
        lastHeartBeatTime = System.currentTimeMillis() + 2000;
        startTimer();
    }

    /**
     * Cancels both the Timer and its task, which stops all heartbeat checks. Null fields are
     * skipped and any exception is printed.
     */
    private void onTargetStopOrPause() {
        try {
            if (timer != null) {
                timer.cancel();
            }

            if (timerTask != null) {
                timerTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
