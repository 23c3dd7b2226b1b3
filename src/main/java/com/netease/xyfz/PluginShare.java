/*
 * Turns share requests from the game's script side into unisdk share calls and reports each
 * outcome back through the Egret plugin as a JSON result with a reason code. A request is a
 * JSONArray: index 1 is the channel id, 2 to 4 are description, title and text, and 5 and 6 hold
 * the image, link or thumb depending on the share type. Image sources are resolved to files under
 * the app's external files dir: http URLs are downloaded into share/<hash>.<ext>, data: URIs are
 * decoded and written, and plain paths are used if they exist. Requests that cannot proceed yet
 * wait in taskMap, and doShare replays one of them through Efunction.ntShare after a download
 * finishes, storage permission is granted or focus returns with all-files access. hasPlatform sets
 * the platform field that getFileName reads, so it decides whether Weibo path rules apply.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginShare implements IPlugin {
    public static final String TAG = "share";

    public PluginShare() {

    }

    public String getName() {
        return TAG;
    }

    private Activity activity = null;
    /**
     * Share channel id to unisdk platform name; several ids share one name, and ids not listed
     * here make hasPlatform return false.
     */
    private Dictionary<Number, String> channelID2Plat = null;
    /**
     * Pending share requests keyed by the source URL they wait for, or by "wait"; a Hashtable,
     * whose single calls are synchronized, because the OkHttp callbacks in http2Local read and
     * remove entries from a background thread.
     */
    private Dictionary<String, JSONArray> taskMap = null;
    /**
     * Platform name of the last id hasPlatform found in channelID2Plat; null until then.
     */
    private String platform = null;

    /**
     * Must run before any other method, since both maps are created here and every other path
     * dereferences them.
     */
    public void onCreate(Activity act, Bundle savedInstanceState) {
        activity = act;
        // share channel id -> unisdk platform name
        channelID2Plat = new Hashtable<Number, String>();
        channelID2Plat.put(100, "Weibo");
        channelID2Plat.put(101, "Weixin");
        channelID2Plat.put(102, "Weixin");
        channelID2Plat.put(105, "QQ");
        channelID2Plat.put(106, "QQ");
        channelID2Plat.put(125, "Godlike");
        channelID2Plat.put(124, "Godlike");
        channelID2Plat.put(302, "Douyin");
        taskMap = new Hashtable<>();
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Log.d(TAG, "==========>PulinShareonWindowFocusChanged:" + hasFocus);
        if (!hasFocus) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                doShare();
            } else {
                clearTaskMap();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length > 0 && permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doShare();
            } else {
                if(taskMap.size() > 0) {
                    sendShareCallback(false, 203);
                    clearTaskMap();
                }
                Utils.showAlert(activity,
                        "友情提示",
                        "未开启存储权限，无法存储分享数据，分享功能无法使用，"
                                + " 建议开启该权限",
                        "去开启",
                        "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                gotoSetting(activity);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }
                );
            }
        }
    }
 

        
    /**
     * Opens this app's details page in system settings, using the legacy InstalledAppDetails
     * activity on API 8 and below; NEW_TASK lets a non-Activity context start it. If anything
     * throws, the general settings screen is opened instead.
     */
    public void gotoSetting(Context context) {

        Intent mIntent = new Intent();
        try {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= 9) {
                Log.e("AppSettings", "APPLICATION_DETAILS_SETTINGS");
                mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                mIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            context.startActivity(mIntent);
        } catch (Exception e) {
            Log.e("AppSettings", e.getLocalizedMessage());
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    private void clearTaskMap() {
        if (taskMap.size() > 0) {
            Enumeration<String> e = taskMap.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                taskMap.remove(key);
            }
        }
    }

    /**
     * Maps a share path to an absolute file under the external files dir, or null when the result
     * resolves outside it. With base "/x/files": "share/ab.png" gives "/x/files/share/ab.png",
     * "pic" gives "/x/files/pic.jpg", "/x/files/a.png" is kept, and on Weibo "a/b/c.png" gives
     * "/x/files/c.png".
     */
    private String getFileName(String path) {
        String baseDir = activity.getExternalFilesDir(null).getPath();
        String publicDir = baseDir;
        String result;
        // Reads the platform chosen by the last hasPlatform call; a save with no share before it
        // has none and is placed as for the other platforms.
        if ("Weibo".equals(platform)) {
            // Weibo: only the file name is kept, placed directly under the external files dir
            String[] dirs = path.split("/");
            String weiboPath = publicDir + "/" + dirs[dirs.length - 1];
            result = weiboPath;
        } else {
            // The slash is added only for relative paths, so an absolute path already under the
            // base still matches the startsWith test, and "/share/a.jpg" joins as base +
            // "/share/a.jpg".
            if (!path.startsWith("/")) {
                publicDir = publicDir + "/";
            }
            if (!path.startsWith(publicDir)) {
                // The test is contains, so ".jpg" or ".png" anywhere in the path counts as an
                // extension and no ".jpg" is appended.
                if (path.contains(".jpg") || path.contains(".png")) {
                    result = publicDir + path;
                } else {
                    result = publicDir + path + ".jpg";
                }
            } else {
                result = path;
            }
        }
        return isInsideDir(baseDir, result) ? result : null;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing, and the separator suffix keeps
     * "/x/files2" from passing as inside "/x/files". An IOException counts as outside, which makes
     * getFileName return null.
     */
    private boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unknown ids return false and leave platform unchanged; known ids overwrite platform even
     * when the SDK then reports the platform as unavailable.
     */
    boolean hasPlatform(int id) {
        String platName = channelID2Plat.get(id);
        if (platName == null) {
            return false;
        }
        platform = platName;
        return SdkMgr.getInst().ntHasPlatform(platName);
    }

    /**
     * The name is first looked up as a drawable of this package, decoded with inScaled off so its
     * pixel size is not changed by screen density. Otherwise it is read as a file through
     * getFileName; a rejected path, missing file or undecodable data gives null.
     */
    private Bitmap getShareThumbInner(String shareThumb) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        int shareThumbResId = activity.getResources().getIdentifier(shareThumb, "drawable", activity.getPackageName());
        if (shareThumbResId != 0) {
            return BitmapFactory.decodeResource(activity.getResources(), shareThumbResId, opt);
        } else {
            try {
                String fullPath = getFileName(shareThumb);
                if (fullPath == null) {
                    return null;
                }
                return BitmapFactory.decodeStream(new FileInputStream(fullPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Any exception, such as a null path, counts as not existing.
     */
    private boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * The format follows the resolved path: PNG if it contains ".png", else JPEG, where quality
     * applies. After writing, a media-scan broadcast announces the file. A rejected path is
     * skipped silently and write errors are only printed.
     */
    private void saveBitmap(Bitmap bitmap, String sharePath, int quality) {
        try {
            String path = getFileName(sharePath);
            if (path == null) {
                return;
            }
            FileOutputStream out = new FileOutputStream(path);
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            if (path.contains(".png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }
            bitmap.compress(compressFormat, quality, out);
            out.close();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads fixed indices 1 to 4; a missing index or wrong type gives null, which every caller
     * treats as a reason to stop.
     */
    private ShareInfo getShareBaseInfo(JSONArray jsonArray) {
        try {
            ShareInfo shareinfo = new ShareInfo();
            //设置分享的渠道
            shareinfo.setShareChannel(jsonArray.getInt(1));
            //设置分享的描述
            shareinfo.setDesc(jsonArray.getString(2));
            // 设置分享的标题
            shareinfo.setTitle(jsonArray.getString(3));
            // 设置分享的文字
            shareinfo.setText(jsonArray.getString(4));
            return shareinfo;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Success reason 1 is reported as soon as the request is handed to the SDK, without waiting
     * for the SDK's own result.
     */
    void doShareText(JSONArray jsonArray) {
        ShareInfo shareinfo = getShareBaseInfo(jsonArray);
        if (shareinfo == null) {
            return;
        }
        // 设置分享类型
        shareinfo.setType("TYPE_TEXT_ONLY");
        SdkMgr.getInst().ntShare(shareinfo);
        sendShareCallback(true, 1); // 1分享文本成功
    }

    /**
     * Gives a name relative to the files dir that depends only on the source string, so a later
     * request for the same URL finds the copy already downloaded. With no extension given, the
     * text after the last dot is used, or the whole string if it has no dot.
     */
    private String toShareFile(String img, String extension) {
        if (extension == null) {
            extension = img.substring(img.lastIndexOf(".") + 1);
        }
        String filename = String.format("share/%x.%s",
                img.hashCode(), extension);
        return filename;
    }


    /**
     * Replays only the first key the enumeration yields, in the Hashtable's unspecified order. The
     * entry is removed before re-dispatch so that, if its resource is still missing, checkResource
     * can queue it again.
     */
    public void doShare() {
        Enumeration<String> e = taskMap.keys();
        if (e.hasMoreElements()) {
            String key = e.nextElement();
            JSONArray task = taskMap.get(key);
            taskMap.remove(key);
            Efunction.getInstance().ntShare(task);
        }
    }

    /**
     * True only when sharing may go ahead now. A false from the Permission plugin's
     * storage-manager check ends it; on Android 11 and up nothing more is needed, while older
     * versions request WRITE_EXTERNAL_STORAGE and return false, with the answer arriving in
     * onRequestPermissionsResult.
     */
    public boolean checkPermision() {
        Client client = ((Client) activity);
        PluginPermission perm = (PluginPermission) client.getPlugin("Permission");
        boolean needPermission = perm.checkStorageManager("分享玩法需要您授权存储权限，用于存储分享得数据。");
        if (!needPermission) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        } else {
            if (!perm.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                perm.aquairePermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return false;
            }
            return true;
        }
    }

    /**
     * True if the file exists or its parent dir exists or can be created.
     */
    private boolean checkPath(String path) {
        if (fileIsExists(path)) {
            return true;
        }
        File file = (new File(path)).getParentFile();
        return file.exists() || file.mkdirs();
    }

    /**
     * Starts an asynchronous download into the hashed file for this URL. It returns without
     * downloading, and without a callback, when the path is rejected, the file already exists or
     * its dir cannot be made.
     */
    private void http2Local(String urlPath) {
        URL url = null;
        try {
            url = new URL(urlPath);
            String targetPath = toShareFile(url.getPath(), null);
            String realPath = getFileName(targetPath);
            if (realPath == null) {
                return;
            }
            if ((new File(realPath)).exists()) {
                return;
            }
            if (!checkPath(realPath)) {
                return;
            }

            // Final copy so the anonymous callback can capture it.
            final String path = realPath;
            Request request = new Request.Builder()
                    .url(urlPath)
                    .build();
            OkHttpClient httpClient = new OkHttpClient();
            Call call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                // Runs on an OkHttp thread; the task queued under this URL, if any, is failed with
                // reason 201 and dropped.
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.i(TAG, String.format("%s download failed", urlPath));
                    JSONArray failTask = taskMap.get(urlPath);
                    if (failTask != null) {
                        sendShareCallback(false, 201);
                        taskMap.remove(urlPath);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (!response.isSuccessful()) {
                            // A non-2xx status is thrown into the catch below so it gets the same
                            // cleanup as a write error.
                            throw new IOException("HTTP " + response.code());
                        }
                        File file = new File(path);
                        file.createNewFile();
                        byte[] buff = new byte[2048];
                        FileOutputStream fos = new FileOutputStream(file);
                        InputStream is = response.body().byteStream();
                        int len = 0;
                        while ((len = is.read(buff)) != -1) {
                            fos.write(buff, 0, len);
                        }
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A partial file is deleted so fileIsExists in getShareImage does not
                        // later treat it as a finished download.
                        new File(path).delete();
                        if (taskMap.get(urlPath) != null) {
                            sendShareCallback(false, 201);
                            taskMap.remove(urlPath);
                        }
                        return;
                    }
                    // Replays one pending task, which may not be the one that waited for this URL.
                    doShare();
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the local path, or "" when the resource is not ready; in that case the task is
     * queued under the URL unless an entry already exists, so a repeat request does not replace
     * the first.
     */
    private String checkResource(String url, JSONArray task) {
        String imagePath = getShareImage(url);
        if (imagePath.isEmpty() && taskMap.get(url) == null) {
            taskMap.put(url, task);
        }
        return imagePath;
    }

    /**
     * The key is fixed, so a second call replaces the first waiting request.
     */
    public void waitToShare(JSONArray jsonArray) {
        taskMap.put("wait", jsonArray);
    }

    /**
     * Three kinds of source: http URLs return the cached path if downloaded, else "" while a
     * download starts; data: URIs are written to a file and its path returned; anything else is
     * used as given if it exists, else "".
     */
    private String getShareImage(String img) {
        String imagePath;
        if (img.startsWith("http")) {
            URL url = null;
            try {
                url = new URL(img);
                String targetPath = toShareFile(url.getPath(), null);
                String realPath = getFileName(targetPath);
                if (realPath == null) {
                    return "";
                }
                boolean isHttpDownloaded = fileIsExists(realPath);
                Log.d(TAG, String.format("%s is downloaded : %b", img, isHttpDownloaded));
                imagePath = isHttpDownloaded ? realPath : "";
                if (!isHttpDownloaded) {
                    http2Local(img);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                imagePath = "";
            }
        } else if (img.startsWith("data:")) {
            // A data URI has no file name, so the hash of the whole URI plus a forced "jpg" names
            // the file.
            String targetPath = toShareFile(img, "jpg");
            String realPath = getFileName(targetPath);
            if (realPath == null) {
                return "";
            }
            boolean ret = checkPath(realPath);
            if (!ret) {
                return "";
            }
            File file = new File(realPath);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The relative name is passed because saveBitmap resolves it through getFileName
            // again.
            saveBase64str(img, targetPath, 100);
            imagePath = realPath;
        } else {
            boolean ret = fileIsExists(img);
            if (ret) {
                imagePath = img;
            } else {
                imagePath = "";
            }
        }
        return imagePath;
    }

    /**
     * Index 5 is the image source. When it is not ready the method returns with no callback and
     * the task stays queued for replay. Channel 103 also needs a thumb from index 6, failing with
     * reason 2 if it cannot be loaded; success is reason 0.
     */
    void doShareImg(JSONArray jsonArray) {
        ShareInfo shareinfo;
        Bitmap thumb = null;
        try {
            String shareImage = jsonArray.getString(5);
            String imagePath = checkResource(shareImage, jsonArray);
            if (imagePath.isEmpty()) {
                return;
            }

            shareinfo = getShareBaseInfo(jsonArray);
            if (shareinfo == null) {
                Log.e(TAG, "分享参数错误");
                return;
            }
            shareinfo.setImage(imagePath);
            if (jsonArray.getInt(1) == 103) {
                thumb = getShareThumbInner(jsonArray.getString(6));
                if (thumb == null) {
                    sendShareCallback(false, 2);
                    return;
                }
                shareinfo.setShareThumb(thumb);
            }
            // 设置分享类型
            shareinfo.setType("TYPE_IMAGE");
            SdkMgr.getInst().ntShare(shareinfo);
            sendShareCallback(true, 0);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } finally {
            // The thumb is recycled only after ntShare has returned.
            if (thumb != null) {
                thumb.recycle();
            }
        }
    }

    /**
     * Index 5 is the link and index 6 a drawable name or file for the thumb; a thumb that cannot
     * be loaded fails with reason 202, and success is reason 3.
     */
    void doShareLink(JSONArray jsonArray) {
        ShareInfo shareinfo;
        Bitmap thumb = null;
        try {
            shareinfo = getShareBaseInfo(jsonArray);
            if (shareinfo == null) {
                return;
            }
            //设置分享的链接
            shareinfo.setLink(jsonArray.getString(5));
            //设置分享的图片,必须是bitmap
            String shareImg = jsonArray.getString(6);
            thumb = getShareThumbInner(shareImg);
            if (thumb == null) {
                sendShareCallback(false, 202);
                return;
            }

            // Channel 105 gets an image file path instead of a bitmap, so the thumb is first
            // written to the file getFileName resolves and that path is set.
            if (jsonArray.getInt(1) == 105) {
                saveBitmap(thumb, shareImg, 100);
                String shareImgURI = getFileName(shareImg);
                shareinfo.setImage(shareImgURI);
            } else {
                shareinfo.setShareThumb(thumb);
            }
            // 设置分享类型
            shareinfo.setType("TYPE_LINK");
            SdkMgr.getInst().ntShare(shareinfo);
            sendShareCallback(true, 3);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } finally {
            if (thumb != null) {
                thumb.recycle();
            }
        }

    }

    // size in bytes of the bitmap encoded as JPEG at quality 100
    private int getBitmapSize(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return bytes.length;
    }

    /**
     * Center-crops to a 5:4 aspect. A 1000x500 source (ratio 2) keeps height 500 and width 625,
     * cut from x 188; a 400x400 source keeps width 400 and height 320, cut from y 40. When the
     * ratio is already within about 0.00001 of 1.25 the same object is returned.
     */
    private Bitmap cropImage(Bitmap source) {
        if (source == null) {
            return null;
        }
        float ratio_src = source.getWidth() / (float) source.getHeight();
        float ratio_dst = ratio_src - 1.25f;
        if (ratio_dst < 0.00001f && ratio_dst >= -0.000001f) {
            return source;
        }
        float x = 0, y = 0, w = source.getWidth(), h = source.getHeight();
        if (ratio_src > 1.25f) {
            w = h * 1.25f;
            x = (source.getWidth() - w) / 2;
        } else {
            h = w / 1.25f;
            y = (source.getHeight() - h) / 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(source,
                Math.round(x), Math.round(y),
                Math.round(w), Math.round(h),
                null, false);
        return bitmap;
    }

    /**
     * Shrinks a bitmap until its quality-100 JPEG is at most about maxkb KB; already under the
     * limit, the source itself is returned.
     */
    private Bitmap compressBitmap(Bitmap source, long maxkb) {
        if (source == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int size = baos.toByteArray().length;
        if (size / 1024 < maxkb) {
            return source;
        }

        // Byte count roughly follows pixel area, so the side scale is the square root of the size
        // ratio, lowered by 0.8 for margin. A 512 KB image with maxkb 128 scales by sqrt(0.25) *
        // 0.8 = 0.4, so 1000x800 becomes 400x320.
        double scale = Math.sqrt(maxkb * 1024.0 / baos.toByteArray().length) * 0.8;
        double w = source.getWidth() * scale;
        double h = source.getHeight() * scale;
        Bitmap tmp = Bitmap.createScaledBitmap(source, (int)w, (int)h, true);
        baos.reset();
        tmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        // Integer KB division means anything below (maxkb + 1) KB passes; quality drops 10 at a
        // time and stops at 0 even if still too large.
        while (baos.toByteArray().length / 1024 > maxkb && quality > 0) {
            baos.reset();
            quality -= 10;
            tmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        tmp.recycle();
        // The result is a new bitmap decoded from the final bytes, also written to share/temp.jpg
        // at the quality reached.
        Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
        
        String filename = "share/temp.jpg";
        Log.d(TAG, String.format("bitmap size: %d", baos.toByteArray().length/1024));
        baos.reset();
        saveBitmap(bitmap, filename, quality);
        return bitmap;
    }

    /**
     * Index 6 is the image source, index 5 the link and index 2 the path (also used as the
     * description). The thumb is cropped to 5:4 and compressed under 128 KB; if it cannot be
     * loaded the share fails with reason 2, and success is reason 0.
     */
    void doShareMinigame(JSONArray jsonArray) {
        ShareInfo shareinfo;
        Bitmap thumb = null;
        try {
            String shareImage = jsonArray.getString(6);
            String imagePath = checkResource(shareImage, jsonArray);
            if (imagePath.isEmpty()) {
                return;
            }

            shareinfo = getShareBaseInfo(jsonArray);
            if (shareinfo == null) {
                Log.e(TAG, "分享参数错误");
                return;
            }
            thumb = getShareThumbInner(imagePath);
            Bitmap cropped = cropImage(thumb);
            // cropImage may hand back the same object, so the original is recycled only when a new
            // bitmap was created.
            if (cropped != thumb) {
                thumb.recycle();
            }
            thumb = compressBitmap(cropped, 128);
            if (thumb != null) {
                shareinfo.setShareThumb(thumb);
                //设置分享的链接
                shareinfo.setLink(jsonArray.getString(5));
                // 设置分享类型
                shareinfo.setType("TYPE_MINI_PROGRAM");
                shareinfo.setPath(jsonArray.getString(2));
                SdkMgr.getInst().ntShare(shareinfo);
                sendShareCallback(true, 0);
                return;
            }
            sendShareCallback(false, 2);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } finally {
            if (thumb != null) {
                thumb.recycle();
            }
        }

    }

    /**
     * The Base64 payload is taken after the first comma of the data URI and decoded with default
     * flags; any failure is printed and ignored, and the decoded bitmap is recycled once saved.
     */
    public void saveBase64str(String imgstr, String prefile, int quality) {
        Bitmap bitmap = null;
        try {
            String[] baseStr = imgstr.split(",");
            byte[] imageBytes = Base64.decode(baseStr[1], 0);
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            saveBitmap(bitmap, prefile, quality);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Sends {"result": bool, "reason": int} to the script side as shareResultCallBack. Reasons
     * used here: 0 image or minigame, 1 text, 3 link, 2 missing thumb, 201 download failed, 202
     * link thumb missing, 203 storage denied. The activity must be a Client that has an Egret
     * plugin, or the error is only printed.
     */
    public void sendShareCallback(boolean isSuccess, int result) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("result", isSuccess);
            obj.put("reason", result);

            ((PluginEgret) ((Client) activity).getPlugin("Egret")).sendToJS("shareResultCallBack", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remaining lifecycle hooks need no work here.
     */
    public void onRestart(Activity act) {

    }

    public void onStart(Activity act) {

    }

    public void onResume(Activity act) {
    }

    public void onPause(Activity act) {
    }

    public void onStop(Activity act) {

    }

    public void onDestroy(Activity act) {

    }

    public void onSaveInstanceState(Activity act, Bundle outState) {

    }

    public void onNewIntent(Activity act, Intent intent) {
    }

    public void onConfigurationChanged(Activity act, Configuration cfg) {
    }

    public void onBackPressed(Activity act) {
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }
}
