package com.netease.glfacedetect.activity;

import android.app.Activity;

/** The base of the face SDK's screens. */
public class BaseActivity extends Activity {
}
