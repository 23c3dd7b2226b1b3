/*
 * Routes file downloads through the downloader returned by SdkMgr.getDLInst(), which takes JSON
 * commands through extendFunc and reports back through onFinish. download() turns a URL into a
 * path key, stores the caller's callback in dict and a timeout task in expireTask under that key,
 * and then sends or queues the request. finishRequest() later removes savePath from the reported
 * path, passes the file bytes (or null on error or timeout) to dispatcher(), and cancels the
 * timeout. The mode moves from NORMORL to SWICHING in setAppendMode() and to APPEND once the
 * downloader reports __DOWNLOAD_START__. initialize() must run, from onCreate or setEnabled,
 * before download(), because it creates dict and waitList.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.download.listener.DownloadListener;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.utils.MD5Utils;

// 轨道加速服务
//
// enabled:    1=enable, 0=disable, disable in default
// cache:      cache size in mb. disable it to close cache
public class PluginOrbit implements IPlugin, DownloadListener {
    private final static String TAG = "PluginOrbit";
    private Activity mContext;
    /**
     * Replaced in initialize() by the app's external files directory "orbit"; it is both the cache
     * and download root and the prefix removed from reported paths.
     */
    private String savePath =  "/storage/emulated/0/Android/data/com.netease.xyfz/files/orbit";
    /**
     * Sent as the threadnum option of setAppendMode(); onCreate sets "64" only when use_orbit is
     * 1.
     */
    private String threadNum;
    private ORIBIT_MODE mode = ORIBIT_MODE.NORMORL;
    private boolean _inited = false;
    private boolean _enabled = true;
    public boolean enabled() {
        return _enabled;
    }
    /**
     * Turning on before the first initialize() runs it, which needs mContext from onCreate;
     * turning off does not undo anything already initialized.
     */
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
        if (enabled && !_inited) {
            initialize();
        }
    }

    /**
     * Starts disabled and turns on only when the manifest meta-data use_orbit equals 1; a missing
     * bundle or a failed lookup leaves it off and skips initialize(). The timer and expireTask are
     * created either way.
     */
    @Override
    public void onCreate(Activity mContext, Bundle savedInstanceState) {
        this.mContext = mContext;
        _enabled = false;
        timer = new Timer("expire");
        expireTask = new Hashtable<String, TimerTask>();
        try
        {
            PackageManager packMan = mContext.getPackageManager();
            //通过包的名字以及附加数据的flag从PackageManager中获取信息ApplicationInfo，这个对象里面包含了xml文件里的信息，也包括自定义的信息
            ApplicationInfo info = packMan.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            //通过包的名字获取PackageManager中的Bundle,Bundle中有很多数据，自定义的数据是其中的一部分
            //bundle可以存储所有的数据，当然也包括自定义的数据{key:value} value为自定义的数据
            Bundle bundle = info.metaData;
            //拿到key为use_orbit的数据
            int orbitEnabled = bundle != null ? bundle.getInt("use_orbit", 0) : 0;
            if (orbitEnabled == 1) {
                threadNum = "64";
                _enabled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        if (!_enabled) return;
        initialize();    
    }

    /**
     * Registers this object as the download callback, then sends the cache setup and switches to
     * append mode, so mode is SWICHING after setup.
     */
    private void initialize() {
        dict = new Hashtable<String, OrbitFinishCallback>();
        savePath = mContext.getExternalFilesDir("orbit").getPath();
        waitList = new ArrayList<JSONObject>();
        SdkMgr.getDLInst().setContext(mContext);
        SdkMgr.getDLInst().setDownloadCallback(this);
        _inited = true;

        // With custom cache enabled the size is 0, which sends enable false; otherwise 2048 MB is
        // used.
        setCache(Utils.isSettingEnableCustomCache(true) ? 0 : 2048);
        setAppendMode(null);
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
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // After onDestroy the timer is null, so a later download() sends its request with no
        // timeout.
        timer.cancel();
        timer = null;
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
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public String getName() {
        return "Orbit";
    }

    /**
     * A "task" result without a tasks array describes one file: when finished is true and
     * filebytes holds bytes, they are wrapped in a stream for the callback; any other case gives
     * the callback null.
     */
    @Override
    public void onFinish(final JSONObject result) {
        String type = result.optString("type");
        if ("task".equals(type)) {
            JSONArray tasks = result.optJSONArray("tasks");
            if (tasks == null) {
                boolean finished = result.optBoolean("finished");
                int code = result.optInt("code");
                Object filebytes = result.opt("filebytes");
                // A missing filebytes value is null and takes the error branch; any value other
                // than a byte array makes this cast throw ClassCastException.
                byte[] fileBuffer = (byte[]) filebytes;
                if (finished && fileBuffer != null) {
                    InputStream stream = new ByteArrayInputStream(fileBuffer);
                    String filepath = result.optString("filepath");
                    File f = new File(filepath);
                    finishRequest(filepath, stream);
                } else {
                    finishRequest(result.optString("filepath"), null); // error occur
                }
            }
            else {
                for (int i = 0; i < tasks.length(); ++i) {
                    JSONObject item = tasks.optJSONObject(i);
                    boolean finished = item.optBoolean("finished");
                    int code = item.optInt("code");
                    String filename = item.optString("filename");
                }
            }
        }
        else if ("job".equals(type)) {
            String filename = result.optString("filename");
            Log.d(TAG, "job: filename = " + filename);
            // Ends the switch begun by setAppendMode(): under the waitList lock, so download()
            // cannot queue at the same time, the mode becomes APPEND and the held requests are
            // sent in the order they were queued.
            if ("__DOWNLOAD_START__".equals(filename)) {
                synchronized (waitList) {
                    if (mode == ORIBIT_MODE.SWICHING) {
                        mode = ORIBIT_MODE.APPEND;
                        for (JSONObject json: waitList) {
                            SdkMgr.getDLInst().extendFunc(json.toString());
                        }
                    }
                }
            }
            else if ("__DOWNLOAD_LOCAL_CHECK__".equals(filename)) {
            }
            else if ("__DOWNLOAD_REQUEST_START__".equals(filename)) {
            }
            else if ("__DOWNLOAD_PARAMS_ERROR__".equals(filename)) {
                String msg = result.optString("error");
                Log.d(TAG, "__DOWNLOAD_PARAMS_ERROR__: error = " + msg); // wrong setup
            }
            else if ("__DOWNLOAD_NETWORK_LOST__".equals(filename)) {
            }
            else if ("__DOWNLOAD_CONFIG_ERROR__".equals(filename)) {
            }
            else if ("__DOWNLOAD_CANCEL__".equals(filename)) {
            }
            else if ("__DOWNLOAD_RETRY__".equals(filename)) {
            }
            else if ("__DOWNLOAD_STORAGE_ERROR__".equals(filename)) {
            }
            else if ("__DOWNLOAD_END__".equals(filename)) {
            }
        }
    }

    // 下载线程数
    public void setThreadNum(String num) {
        threadNum = num;
    }

    // 开启缓存，size 为缓存大小（单位 mb）
    public void setCache(int size) {
        //开启缓存设置：
        JSONObject methodjson = new JSONObject();
        try {
            JSONObject cacheinfo = new JSONObject();
            cacheinfo.put("enable", size > 0 ? true : false);
            cacheinfo.put("path", savePath);
            cacheinfo.put("capacity", size * 1024L * 1024L);
        
            JSONObject option = new JSONObject();            
            option.putOpt("cache", cacheinfo);

            // 下载组件设置函数
            methodjson.put("methodId", "downloadsetoptions");
            methodjson.put("options", option);
            SdkMgr.getDLInst().extendFunc(methodjson.toString());
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    // 切换到边下边玩模式（rootUrl是边下边玩的根路径）
    public void setAppendMode(String rootUrl) {
        JSONObject methodjson = new JSONObject();
        try {
            methodjson.put("methodId", "downloadappendstart");
            methodjson.put("downloadid", MD5Utils.getMD5(savePath)); // 设置游戏切片的ID
            methodjson.put("projectid", "g123"); // 设置游戏ID
            methodjson.put("type", "patch"); // 下载类型
            methodjson.put("rootpath", savePath); // 指定根目录
            methodjson.put("rammode", true); // 优先使用内存模式
            methodjson.put("wifionly", "false"); // 是否只允许wifi环境下下载
            methodjson.put("logopen", "false"); // 是否开启日志
            methodjson.put("threadnum", threadNum); // 设置下载线程数
            if (rootUrl != null)
                methodjson.put("rooturl", rootUrl);
            // The mode becomes SWICHING before the request is sent, because the downloader may
            // answer __DOWNLOAD_START__ from its own thread at once; if building the JSON fails,
            // the mode is left unchanged.
            mode = ORIBIT_MODE.SWICHING;
            SdkMgr.getDLInst().extendFunc(methodjson.toString());
            Log.d(TAG, "orbit change to append mode");
            Log.d(TAG, methodjson.toString());
        }catch(Exception e) {
        }
    }

    /**
     * Receives the downloaded file as a stream, or null when the download failed or timed out.
     */
    interface OrbitFinishCallback {
        public void call(InputStream stream);
    }

    /**
     * Maps a path key built by changeUrl() to its waiting callback; a second download() of the
     * same path replaces the earlier callback.
     */
    private Dictionary<String, OrbitFinishCallback> dict = null;
    /**
     * Holds append requests made while the mode is SWICHING; it is also the lock for the SWICHING
     * checks in download() and onFinish.
     */
    private ArrayList<JSONObject> waitList = null;
    /**
     * A callback fires at most once because it is removed after the call; a later timeout or
     * duplicate report finds no entry, and any stream it carries is closed instead.
     */
    private void dispatcher(String filepath, InputStream stream) {
        if (filepath.startsWith(savePath)) {
            filepath = filepath.substring(savePath.length());
        }
        OrbitFinishCallback cb = dict.get(filepath);
        if (cb == null) {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        cb.call(stream);
        dict.remove(filepath);
    }

    private String changeUrl(String url) {
        String path = url;
        try {
            URI uri = new URI(url);
            path = uri.getPath(); // /patch/g123/XXXX.zip
        }catch(URISyntaxException e) {
            e.printStackTrace();
            path = path.replaceFirst("http://", "").replaceFirst("https://", "");
            int t = path.indexOf("/");
            if (t != -1) {
                path = path.substring(t);
            }
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            t = path.lastIndexOf("/");
            path = path.substring(t);
        }
        return path;
    }

    /**
     * Timeout tasks keyed like dict, so finishRequest() can cancel the task for a finished path.
     */
    private Dictionary<String, TimerTask> expireTask = null;
    private Timer timer = null;
    // 下载函数
    public void download(String url, OrbitFinishCallback cb, int timeout) {
        JSONObject downloadjson = new JSONObject();
        String path = changeUrl(url);
        // The size comes from the digits between the last slash and the next underscore: for
        // .../1024_a.zip it is "1024"; with no underscore or with non-digit text it stays "0".
        int i = url.lastIndexOf("/") + 1;
        int j = url.indexOf("_", i);
        String size = "0";
        if (j > 0) {
            String substr = url.substring(i, j);
            boolean match = substr.matches("\\d+");
            if (match) {
                size = substr;
            }
        }
        try {
            JSONObject downfile = new JSONObject();            
            downfile.put("targeturl", url);// 网络文件地址
            downfile.put("filepath", savePath + path); // 下载到本地的路径
            downfile.put("size", size); // 文件大小
            downfile.put("hash", ""); // 文件hash
                       
            JSONArray downarr = new JSONArray();
            downarr.put(downfile);

            // 下载函数设置
            downloadjson.put("methodId", "download");
            downloadjson.put("projectid", "g123"); // 设置游戏ID
            downloadjson.put("downloadid", MD5Utils.getMD5(path)); // 设置游戏切片的ID
            downloadjson.put("type", "patch"); // 下载类型
            downloadjson.put("downfile", downarr); // 数组下载文件                      
            downloadjson.put("env", "inner");

            // The callback is registered before the request goes out, so a reply can always find
            // it.
            dict.put(path, cb);

            final String filepath = path;
            // If timeout milliseconds pass first, the callback receives null and is removed.
            TimerTask task = new TimerTask() {
              @Override
                public void run() {
                    finishRequest(filepath, null);
                }
            };
            try {
                // The timer is null once onDestroy has run; in that case the request is still
                // sent, but with no timeout.
                if (timer != null) {
                    timer.schedule(task, timeout);
                    expireTask.put(path, task);
                }
            }catch(IllegalStateException e) {
                e.printStackTrace();
            }

            // Outside NORMORL the method becomes downloadappend; while SWICHING the request waits
            // in waitList until __DOWNLOAD_START__, otherwise it is sent at once.
            if (mode != ORIBIT_MODE.NORMORL) {
                downloadjson.put("methodId", "downloadappend");
                synchronized (waitList) {
                    if (mode == ORIBIT_MODE.SWICHING) {
                        waitList.add(downloadjson);
                        return;
                    }
                }
            }

            SdkMgr.getDLInst().extendFunc(downloadjson.toString());
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(JSONObject result) {
        
    }
    /**
     * Shared by onFinish and the timeout task. Reported paths carry the savePath prefix, which is
     * removed to recover the key used by download(); the callback runs before the timeout is
     * cancelled.
     */
    private void finishRequest(String filepath, InputStream stream)
    {
        if (filepath.startsWith(savePath)) {
            filepath = filepath.substring(savePath.length());
        }
        dispatcher(filepath, stream);
        TimerTask task = expireTask.get(filepath);
        if (task != null) {
            expireTask.remove(filepath);
            task.cancel();
        }
    }
}
