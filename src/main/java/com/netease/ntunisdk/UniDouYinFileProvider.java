package com.netease.ntunisdk;

import androidx.core.content.FileProvider;

/** Hands shared images and videos to the Douyin app (authority "<package>.unidouyin.fileprovider"). */
public class UniDouYinFileProvider extends FileProvider {
}
