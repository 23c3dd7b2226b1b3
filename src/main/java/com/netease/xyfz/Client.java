/*
 * Main activity: it builds a fullscreen window around a root FrameLayout, lets the base class
 * register and start the plugins, then shows the launch view and gives the layout to the Egret
 * plugin's launcher. A floating input view is placed from given coordinates, and the root scrolls
 * it into sight when the soft keyboard shrinks the visible area. System bars are hidden on create,
 * focus, configuration change and on the switch away from the launch view. Once bound,
 * HeartBeatService gets resume, pause and stop messages, and it is unbound on destroy or on a
 * confirmed exit. Plugins are fetched by name, so they must be registered in initPlugins first.
 */
package com.netease.xyfz;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

/*


	该类流程如下

    1.加载界面，空白的Activity

    2.初始化加载引擎


 */



public class Client extends Dhh5Client {
    public static final String LaunchState_default = "s1";
    public static final String LaunchState_s1 = "s1";
    public static final String LaunchState_s2 = "s2";

    private Dhh5InputView m_input_view = null;
    /**
     * True while a delayed reapply of the system UI flags is pending; setSystemUIVisilityMode
     * clears it.
     */
    private boolean m_is_delay_system_ui = false;
    private Handler handler = new Handler();
    private FrameLayout rootLayout = null;
    /**
     * Set by initService and reused by stopService to ask whether the service is running.
     */
    private static String mServiceCanonicalName;
    private HeartBeatService heartBeatService;
    /**
     * heartBeatService stays null until the bind completes, so the lifecycle hooks send nothing
     * before then.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HeartBeatService.HeartBeatBinder binder = (HeartBeatService.HeartBeatBinder) service;
            heartBeatService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    //  设备适配刘海屏.
    private void initScreenParms() {
        // Reflection lets this run where layoutInDisplayCutoutMode does not exist: getField throws
        // and the empty catch leaves the window attributes as they were.
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                return;
            }

            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            Field layoutInDisplayCutoutMode = lp.getClass().getField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutMode.setInt(lp, 1);
            this.getWindow().setAttributes(lp);

        } catch (Exception exp) {
        }
    }




    public void addLaunchView() {
        // Needs the plugin that Dhh5Client.initPlugins registers; a plugin of another type under
        // this name would fail the cast.
        final PluginLaunchView pluginLaunchView = (PluginLaunchView) pluginMgr.getPlugin("Launch");
        pluginLaunchView.addLaunchView(this);
    }

    @Override
    protected void initPlugins(){
        // super runs first, so the standard plugins and these are all registered before
        // pluginMgr.onCreate is broadcast.
        super.initPlugins();

        pluginMgr.register(new PluginUniSDK());
        pluginMgr.register(new PluginPermission());
        pluginMgr.register(new PluginNgPush());
        pluginMgr.register(new PluginNgVoice());
        pluginMgr.register(new PluginShare());
        pluginMgr.register(new PluginOrbit());

    }

    /**
     * requestWindowFeature must precede setContentView, and onCreate runs both before
     * super.onCreate, so the content view exists before the plugins' onCreate.
     */
    private void initView() {
        //隐藏标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //隐藏状态
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ADJUST_RESIZE shrinks the visible frame when the keyboard opens, which the layout
        // listener in onCreate measures.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.setContentView(R.layout.activity_main);

        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);

    }

    private void initService(){
        mServiceCanonicalName = HeartBeatService.class.getCanonicalName();
        // Binds only when no instance is running; BIND_AUTO_CREATE creates the service if needed,
        // and the connection callback stores it.
        boolean bIsServiceRun = Utils.isServiceRunning(this,mServiceCanonicalName );

        if(!bIsServiceRun){
            //本地服务没有启动
            try {
                Intent i = new Intent(this, HeartBeatService.class);
                bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
                Log.d("xyfz", "start HeartBeatService");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void startWatcherService() {
        initService();
    }

    private void stopService() {
        // Unbinds and stops only when the service is reported running; exceptions, such as
        // unbinding a connection never bound, are printed and ignored.
        boolean bIsServiceRun = Utils.isServiceRunning(this,mServiceCanonicalName );
        if(bIsServiceRun){
            try {
                Log.d("xyfz", ">>>> stop service");
                unbindService(serviceConnection);
                Intent i = new Intent(this, HeartBeatService.class);
                stopService(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The view and the Efunction context are set before super.onCreate registers the plugins;
        // plugin lookups must come after it.
        initView();

        Efunction.getInstance().setContext(this);

        super.onCreate(savedInstanceState);

        addLaunchView();
        // 引擎加载器初始化设置
        final PluginEgret pluginEgret = (PluginEgret)pluginMgr.getPlugin("Egret");
        pluginEgret.initLauncher(rootLayout);

        initScreenParms(); //适配刘海屏


        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 在用户的点击事件中弹出输入框，在输入框不需要显示输入法模块高度
        m_input_view = new Dhh5InputView(this);

        // Runs on every layout pass. heightDiff is the part of the window below the visible frame:
        // a 1920 px decor with visible bottom 1200 gives 720, the input view turns 1200 into a
        // scroll offset, and the root scrolls by it; otherwise both reset.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                //判断窗口可见区域大小

                Rect r = new Rect();
                //获取窗口可见区域
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);


				//获取屏幕的高度
                int heightDiff = getWindow().getDecorView().getHeight()
                        - r.bottom;

                if (heightDiff > 0) {
                    int nHeight = m_input_view.adjustLocation(r.bottom);
                    rootLayout.scrollTo(0, nHeight);

                } else {
                    m_input_view.resetLocation();
                    rootLayout.scrollTo(0, 0);
                }

            }
        });


        //install
        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
        // A missing "install" key means first launch: the flag is committed synchronously and
        // installLog is sent, so later launches skip this.
        Boolean bInstall = preferences.getBoolean("install", false);

        if(!bInstall){

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("install", true);
            editor.commit();

            final PluginUniSDK pluginUniSDK = (PluginUniSDK) pluginMgr.getPlugin("UniSDK");
            pluginUniSDK.installLog();
        }
        // Clears the pending-delay guard and hides the system bars right away.
        m_is_delay_system_ui = false;
        setSystemUIVisilityMode();

    }

    @Override
    public void onBackPressed(){
        // Overrides the base class, which would call super first: only the plugins see the press.
        pluginMgr.onBackPressed(this);
    }

    public void switchToEgret() {
        // Clears the Egret plugin's need_alert, removes the launch view, hides the bars with a
        // delayed reapply and releases the "activate" condition in AppDump.
        final PluginEgret pluginEgret = (PluginEgret)pluginMgr.getPlugin("Egret");
        pluginEgret.need_alert = false;
        // remove splash

        final PluginLaunchView pluginLaunchView = (PluginLaunchView)pluginMgr.getPlugin("Launch");
        pluginLaunchView.removeLaunchView();

        setSystemUiVisibilityDelay();

        // 去除启动时 检测变量
        final PluginAppDump pluginAppDump = (PluginAppDump)pluginMgr.getPlugin("AppDump");
        pluginAppDump.unbindConditon("activate", "启动界面隐藏");



    }

    public boolean showInputView(String key, String type, int x, int y,
                                 int w, int h, float size, int color,
                                 boolean multiLine, int max) {

        // Sets text, bounds, font, length limit, line mode and type before show(true); returns
        // true in every case.
        m_input_view.setText(key);
        m_input_view.initLocation(x, y, w, h);
        m_input_view.setFontSize(size);
        m_input_view.setFontColor(Color.BLACK);
        m_input_view.setMaxLength(max);
        m_input_view.setMultiLine(multiLine);
        m_input_view.setType(type);
        m_input_view.show(true);
        return true;
    }

    public void closeInputView() {
        m_input_view.show(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        Log.d("xyfz","on focus changed" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied each time the window regains focus.
        if(hasFocus)
        {
            setSystemUIVisilityMode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        setSystemUIVisilityMode();

    }

    @Override
    protected void onResume() {
        Log.d("xyfz","onResume");
        // The message goes out before the base class notifies the plugins; nothing is sent until
        // the connection has completed.
        if(heartBeatService != null){
            heartBeatService.sendMsgToWatcher("MSG_MAINPROCESS_ONRESUME", null);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("xyfz","onPause");
        if(heartBeatService != null){
            heartBeatService.sendMsgToWatcher("MSG_MAINPROCESS_ONPAUSE", null);
        }
        super.onPause();
    }
    @Override
    protected void  onStop(){
        Log.d("xyfz","onStop");
        if(heartBeatService != null){
            heartBeatService.sendMsgToWatcher("MSG_MAINPROCESS_ONSTOP", null);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("xyfz","onDestroy");

        // The service is unbound before super.onDestroy notifies the plugins.
        stopService();
        killWatcher();

        super.onDestroy();

    }

    private void killWatcher() {
    }

    public  void setSystemUIVisilityMode() {

        Log.d("xyfz", "set system ui");
        // API 19 and up get sticky immersive mode with hidden status and navigation bars and a
        // layout that extends under them; older releases get the fixed value 8. Clearing the flag
        // here also releases the guard set by setSystemUiVisibilityDelay.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            int uiflag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            uiflag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiflag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiflag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiflag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION; // hide nav bar
            uiflag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(uiflag);

        } else {  // less than 4.4
            int uiflag = 8;
            getWindow().getDecorView().setSystemUiVisibility(uiflag);
        }
        m_is_delay_system_ui = false;

    }

    /**
     * Applies the same flags now and again after 500 ms on a Handler tied to the calling thread's
     * looper. The guard keeps repeated calls from stacking delayed runs until that run, or any
     * other setSystemUIVisilityMode call, clears it.
     */
    public void setSystemUiVisibilityDelay() {

        if(m_is_delay_system_ui){
            return;
        }

        // make status bar hide;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            int uiflag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            uiflag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiflag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiflag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION; // hide nav bar
            uiflag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiflag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(uiflag);
        } else {  // less than 4.4
            int uiflag = 8;
            getWindow().getDecorView().setSystemUiVisibility(uiflag);
        }


        Runnable runable = new Runnable() {
            public void run() {
                setSystemUIVisilityMode();
            }
        };

        Handler handler = new Handler();
        m_is_delay_system_ui = true;
        handler.postDelayed(runable, 500);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so super.onKeyDown never sees it and the exit
        // dialog handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onDialogExit(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onDialogExit(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("确认要退出？");

        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming stops the heartbeat service before finish(), matching what
                        // onDestroy does.
                        stopService();
						killWatcher();
						finish();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

}
