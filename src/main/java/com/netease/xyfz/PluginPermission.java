/*
 * Requests Android runtime permissions one at a time for the script side and reports each answer
 * back through the Egret plugin's sendToJS. aquairePermission() builds a one-item list,
 * initPermission() keeps the entries still denied and counts each denial in shared preferences,
 * and reqPermission() asks for the first of them with request code 1001.
 * onRequestPermissionsResult() turns the system's answer into an onRequestPermissionsResult or
 * onRequestPermissionsResultFailed event. checkStorageManager() handles all-files access on
 * Android 11 and later separately.
 */
package com.netease.xyfz;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PluginPermission implements IPlugin
{
    public static final String TAG="Permission";
    private Activity context;
    /**
     * Matched in onRequestPermissionsResult to tell requests made here from others.
     */
    private final int mRequestCode = 1001;
    private List<String> mPermissionList;
    private List<String> permissions;
    public PluginPermission(){}

    /**
     * Takes the first pending permission off the list and asks for it alone; an unset or empty
     * list asks for nothing.
     */
    private void reqPermission(){
        if(null==mPermissionList || mPermissionList.size()<=0)
        {
            return;
        }

        String permission = mPermissionList.get(0);
        mPermissionList.remove(0);
        ActivityCompat.requestPermissions(context, new String[]{permission}, mRequestCode);
    }

    /**
     * Needs mPermissionList created by aquairePermission(). Each denied permission's counter in
     * Dhh5PrefsFile, keyed by permission name, goes up by one; commit() writes synchronously.
     */
    private void initPermission()
    {
        mPermissionList.clear();

        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.size(); i++)
        {
            String permission = permissions.get(i);
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                SharedPreferences prefs = context.getSharedPreferences("Dhh5PrefsFile", 0);
                long n = prefs.getLong(permission, 0);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putLong(permission, n + 1);
                ed.commit();

                mPermissionList.add(permission);
            }
        }
    }

    //是否已经授权了
    public boolean hasPermission(String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED ;
    }

    //是否已获得所有文件访问权限，未获得时弹框引导授权
    public boolean checkStorageManager(String message)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
        {
            if ( !Environment.isExternalStorageManager() ) {
                Utils.showAlert(context, "友情提示", message,
                        "授权", "取消",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                 Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION );
                                 context.startActivity(intent);
                            }
                        },
                        null
                );
                return false;
            }
        }
        return true;
    }


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        // Both lists stay null until aquairePermission() creates them.
        context = activity;
        mPermissionList = null;
        permissions = null;
    }

    /**
     * Below Android 6.0 there are no runtime permissions and nothing is reported to JS; when the
     * permission is already granted nothing is requested and no result is sent either.
     */
    public void aquairePermission(String _permission)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return;
        }
        mPermissionList = new ArrayList<String>();
        permissions = new ArrayList<String>();

        permissions.add(_permission);

        initPermission();
        reqPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            PluginEgret egret = (PluginEgret)(((Client)context).getPlugin("Egret"));

            if (permissions == null || permissions.length == 0)
            {
                egret.sendToJS("onRequestPermissionsResultFailed", "{}");
                return;
            }
            if (grantResults == null || grantResults.length == 0)
            {
                egret.sendToJS("onRequestPermissionsResultFailed", "{}");
                return;
            }

            // 接收权限结果
            if (mRequestCode == requestCode) {

                JSONObject result = new JSONObject();
                result.put("permission", permissions[0]);
                result.put("grantResult", grantResults[0]);

                egret.sendToJS("onRequestPermissionsResult", result.toString());
                return;
            }

            // Results under other request codes chain: a granted WRITE_EXTERNAL_STORAGE leads to a
            // request for READ_PHONE_STATE.
            if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                aquairePermission(Manifest.permission.READ_PHONE_STATE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity,Configuration newConfig) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public String getName() {
        return TAG;
    }
}
