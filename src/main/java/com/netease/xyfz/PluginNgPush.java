/*
 * Connects the activity to the push SDK. At creation it reads any notification that launched the
 * activity, then starts asynchronous SDK initialisation; the success callback starts the push
 * service and sets isInit. Notifications that arrive through onCreate or onNewIntent are only
 * logged. The JSONArray-driven methods create, remove and list local alarms through
 * NativePushManager, and create and remove only log until isInit is true, so they must run after
 * the init callback has succeeded.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

import org.json.JSONArray;
import org.json.JSONException;

/******************************************************************************
* 网易推送 sdk 接入，并提供本地提醒的创建、移除与查询
*******************************************************************************/


public class PluginNgPush implements IPlugin {

    public static final String TAG = "PluginNGPush";
    public final static String CLIENT_KEY = "YOUR_CLIENT_KEY";

    public final static String PRODUCT_ID = "YOUR_PRODUCT_ID";

    /**
     * Set only in onInitSuccess and never cleared; a failed init leaves alarm creation and removal
     * disabled for the life of this object.
     */
    private boolean isInit = false;

    @Override
    public String getName() {
        return "NgPush";
    }

    @Override
    public void onCreate(final Activity context, Bundle bundle) {

        //check if this activity triggered by Push message
        NotifyMessage msg = NotifyMessage.getFrom(context);
        // Null when the activity was started normally rather than from a notification; the message
        // is handled before init begins and does not need isInit.
        if (msg != null) {
            onPushNotification(msg);
        }

        PushManager.initWithProductId(context,
                PRODUCT_ID, CLIENT_KEY, new PushManager.PushManagerCallback(){

                    @Override
                    public void onInitSuccess() {
                        Log.i(TAG, "onInitSuccess");

                        // These settings are applied only on a successful init; onInitFailed only
                        // logs, leaving both the settings and isInit untouched.
                        PushManager.startService();
                        PushManager.applicationLifeListen(context.getApplication());
                        PushManager.enableSound(false);
                        PushManager.enableVibrate(true);
                        PushManager.enableRepeatProtect(false);

                        isInit = true;
                    }

                    @Override
                    public void onInitFailed(String i) {
                        Log.e(TAG, "onInitFailed:" + i);
                    }
                });
    }

    public void onPushNotification(NotifyMessage msg) {

        Log.d(TAG, "new intent title:"
                + msg.getTitle()
                + " msg:"
                + msg.getMsg()
                + " ext:"
                + msg.getExt());
    }


    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void onRestart(Activity context) {

    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {

    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration configuration) {

    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
        // Handles a notification delivered as a new intent to the existing activity, which the
        // check in onCreate does not see.
        NotifyMessage msg = NotifyMessage.getFrom(intent);
        if (msg != null) {
            onPushNotification(msg);
        }
    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle bundle) {

    }

    @Override
    public void onBackPressed(Activity context) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Forwards every permission result to the push SDK, whatever the request code.
        PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //定义的撤销一个或者所有提醒
    public static final int REMOVE_ONE=1;
    public static final int REMOVE_ALL=2;

    //定义的一次性和重复型闹钟
    public static final int SET_ONCE=1;
    public static final int REPEAT=2;


    //定义重复型里面的具体重复类型
    public static final int SET_DAY_REPEAT=2;
    public static final int SET_WEEK_REPEAT=3;
    public static final int SET_MONTH_REPEAT=4;

    public static final int DELAY=1;

    /**
     * Ignores args and does not check isInit; it returns an empty array when the SDK gives no
     * alarm list, and otherwise one string per alarm in the SDK's order.
     */
    public JSONArray getAllNativePush(JSONArray args){
        JSONArray _result = new JSONArray();


        String[] alarmlist =  NativePushManager.getAllAlarms();

        if(alarmlist != null){
            for(int i = 0; i<alarmlist.length; ++i){
                _result.put(alarmlist[i]);
            }
        }

        return _result;
    }

    public void removeNativePush(JSONArray args) throws JSONException {

        if(!isInit) {
            Log.e(TAG, "[removeNativePush] not init");
            return;
        }
        // args is [flag, alarmId] for REMOVE_ONE and [flag] for REMOVE_ALL; any other flag falls
        // through and removes nothing. A missing or non-integer element throws JSONException to
        // the caller.
        int flag = args.getInt(0);
        if(flag == REMOVE_ONE){

            String alarmId = args.getString(1);
            if(!NativePushManager.removeAlarm(alarmId)){
                Log.e(TAG, "[removeNativePush] removeAlarm err");
                return;
            }
        }else if( flag == REMOVE_ALL ){
            if(!NativePushManager.removeAllAlarms()){
                Log.e(TAG, "[removeNativePush] removeAllAlarms err");
                return;
            }
        }
    }

    public void createNativePush(JSONArray args) throws JSONException {

        if(!isInit) {
            Log.e(TAG, "[createNativePush] not init");
            return;
        }

        // Layout of args: 0 id, 1 title, 2 message, 3 extra, 4 alarm type. SET_ONCE reads a delay
        // at 5; REPEAT reads hour, minute, second and time-zone id at 5 to 8, a repeat type at 9,
        // and that type's own values from 10. Each SDK step returns on its first failure, so
        // startAlarm is reached only when every earlier call has succeeded.
        String alarmId = args.getString(0);
        String title = args.getString(1);
        String message = args.getString(2);
        String extra = args.getString(3);
        if(!NativePushManager.newAlarm(alarmId, title, message, extra)){
            Log.e(TAG, "[createNativePush] newAlarm err");
            return;
        }


        int alarm_type=args.getInt(4);

        if (alarm_type==SET_ONCE) {
            int delay = args.getInt(5);
            if(!NativePushManager.setOnceLater(alarmId,delay)){
                Log.e(TAG, "[createNativePush] setOnceLater err");
                return;
            }
        }else if (alarm_type==REPEAT) {


            int hourOfDay = args.getInt(5);
            int minute = args.getInt(6);
            int second = args.getInt(7);
            String timeZoneId = args.getString(8);

            if(!NativePushManager.setAlarmTime(alarmId, hourOfDay, minute, second, timeZoneId)){
                Log.e(TAG, "[createNativePush] setAlarmTime err");
                return;
            }

            int repeat_type=args.getInt(9);
            // Inside REPEAT the value 1 (SET_ONCE) means a single calendar date, read as year,
            // month and day from indexes 10 to 12.
            if (repeat_type==SET_ONCE) {
                int year=args.getInt(10);
                int month=args.getInt(11);
                int day=args.getInt(12);

                if(!NativePushManager.setOnceNew(alarmId,year,month,day)){
                    Log.e(TAG, "[createNativePush] setOnceNew err");
                    return;
                }
            }else if(repeat_type==SET_DAY_REPEAT){

                // For example [id, title, msg, extra, 2, 21, 0, 0, "UTC", 2] sets 21:00:00 in UTC
                // with a daily repeat and reads nothing past index 9.
                if(!NativePushManager.setDayRepeat(alarmId)){
                    Log.e(TAG, "[createNativePush] setDayRepeat err");
                    return;
                }
            }else if(repeat_type==SET_WEEK_REPEAT){
                // Reads one weekday number at index 10 and converts it with getWeek; an unmapped
                // value becomes 0 and is still passed to the SDK.
                int week=args.getInt(10);

                if(!NativePushManager.setWeekRepeat(alarmId,getWeek(week))){
                    Log.e(TAG, "[createNativePush] setWeekRepeat err");
                    return;
                }
            }else if(repeat_type==SET_MONTH_REPEAT){
                int month_day=args.getInt(10);
                // The day of the month at index 10 goes through PushConstants.MONTH_DAY before the
                // SDK call.
                if(!NativePushManager.setMonthRepeat(alarmId,PushConstants.MONTH_DAY(month_day))){

                    Log.e(TAG, "[createNativePush] setMonthRepeat err");
                    return;
                }
            }else{
                // A repeat type other than 1 to 4 returns here after newAlarm and setAlarmTime
                // have already run, so the alarm is never started.
                Log.e(TAG, "[createNativePush] alarm_type err");
                return;
            }
        }else{
            Log.e(TAG, "[createNativePush] set_alarm_time err");
            return;
        }


        if(!NativePushManager.startAlarm(alarmId)){
            Log.e(TAG, "[createNativePush] startAlarm err");
            return;
        }
    }
    
    // 星期几（0 和 7 都表示周日）转为推送 sdk 的星期位标记
    public int getWeek(int week){
        // Each weekday n from 1 to 6 maps to the single bit 2^(n-1), for example 3 to 4, and both
        // 0 and 7 map to 64; any other value, such as 8 or -1, returns 0.
        switch (week) {
            case 0: return 64;
            case 1: return 1;
            case 2: return 2;
            case 3: return 4;
            case 4: return 8;
            case 5: return 16;
            case 6: return 32;
            case 7: return 64;
        }

        return 0;
    }
}
