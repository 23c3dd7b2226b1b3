/*
 * Shares images, videos and mini-program videos to Douyin through its open SDK. init builds the
 * shared douyinOpenApi from the configured client key and creates the HTTP client. share then
 * turns a ShareInfo into a Share.Request and passes it to douyinOpenApi. For video and
 * mini-program shares with IS_REQUEST_SHARE_ID set to "1", a share id is fetched over HTTP first
 * and sent as the request state; any failure falls back to sharing without it. extendFunc can
 * start a Douyin authorization, and login succeeds at once with fixed values.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Callback;
import com.netease.ntunisdk.okhttp3.FormBody;
import com.netease.ntunisdk.okhttp3.OkHttpClient;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkDouYinShare extends SdkBase {
    private static final String SDK_VERSION = "0.1.9.9";
    private static final String TAG = "SdkDouYinShare";
    /**
     * Static and public, so every instance sees the api created by the latest init. It stays null
     * until init runs, and until then hasPlatform returns false.
     */
    public static DouYinOpenApi douyinOpenApi;
    /**
     * Created in init; getShareIdAndShare sends its request through this client, so that path
     * needs init to have run.
     */
    private OkHttpClient mClient;

    public SdkDouYinShare(Context ctx) {
        super(ctx);
        // These two flags are stored as int properties set to 1 rather than through setFeature.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public String getChannel() {
        return "douyinshare";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void checkOrder(final OrderInfo order) {

    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void init(final OnFinishInitListener onFinishInitListener) {
        //设置分享功能
        setFeature("FEATURE_HAS_SHARE", true);
        UniSdkUtils.d(TAG, "init...");
        //初始化参数
        String clientkey = getPropStr("DOUYIN_CLIENT_KEY");
        UniSdkUtils.d(TAG, "clientkey:" + clientkey);
        //初始化douyinOpenApi
        DouYinOpenApiFactory.init(new DouYinOpenConfig(clientkey));
        // The cast requires myCtx to be an Activity; the api is created after the factory has been
        // initialised with the DOUYIN_CLIENT_KEY value.
        douyinOpenApi = DouYinOpenApiFactory.create((Activity) myCtx);
        mClient = new OkHttpClient();
        //回调初始化完成
        onFinishInitListener.finishInit(0);
    }

    @Override
    public void login() {
        // No Douyin account is involved: fixed uid and session strings are stored, LOGIN_STAT
        // becomes 1 and loginDone(0) reports success immediately.
        setPropStr("UIN", "DouYinSharesdkUid");
        setPropStr("SESSION", "DouYinSharesdkSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getLoginUid() {
        // Empty string until logged in, then the UIN stored by login.
        String uid = "";
        if (hasLogin()) {
            uid = getPropStr("UIN");
        }
        return uid;
    }

    @Override
    public String getLoginSession() {
        // Returns not_login until logged in, then the SESSION stored by login.
        String session = "not_login";
        if (hasLogin()) {
            session = getPropStr("SESSION");
        }
        return session;
    }

    /**
     * Registers both keys with doConfigVal; init later reads DOUYIN_CLIENT_KEY and mini-program
     * shares read MINI_PROGRAM_APPID through getPropStr.
     */
    @Override
    protected void doSepcialConfigVal(JSONObject jsonObject) {
        //初始化参数
        //DOUYIN_CLIENT_KEY是抖音的控制台申请的appkey
        doConfigVal(jsonObject, "DOUYIN_CLIENT_KEY");
        //MINI_PROGRAM_APPID是抖音控制台申请的appid
        doConfigVal(jsonObject, "MINI_PROGRAM_APPID");
    }

    @Override
    public void share(ShareInfo shareInfo) {
        String contentUri;
        UniSdkUtils.d(TAG, "share...");
        UniSdkUtils.d(TAG, "ShareInfo：" + shareInfo);
        // A null ShareInfo is reported as a failed share through shareFinished(false).
        if (shareInfo == null) {
            UniSdkUtils.d(TAG, "shareInfo is null");
            shareFinished(false);
            return;
        }
        String desc = shareInfo.getText();
        String title = shareInfo.getTitle();
        String imgUrl = shareInfo.getImage();
        String videoUrl = shareInfo.getVideoUrl();
        Bitmap microLogo = shareInfo.getShareThumb();
        String shareUrl = shareInfo.getDesc();
        String link = shareInfo.getLink();
        String tag = shareInfo.getTag();
        String extJson = shareInfo.getExtJson();
        // Read from SdkMgr rather than from this SDK's own properties; only the exact value "1"
        // makes video and mini-program shares fetch a share id first.
        String isRequestShareId = SdkMgr.getInst().getPropStr("IS_REQUEST_SHARE_ID");
        UniSdkUtils.d(TAG, "IS_REQUEST_SHARE_ID : " + isRequestShareId);
        // A tag in extJson overrides the ShareInfo tag. A valid extJson without a tag field gets
        // optString's empty string, so the tag becomes empty, while unparsable JSON keeps the
        // original tag.
        if (!TextUtils.isEmpty(extJson)) {
            try {
                JSONObject object = new JSONObject(extJson);
                tag = object.optString("tag");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null tag becomes empty, so the hashtag list below holds exactly one entry.
        if(tag == null){
            tag = "";
        }
        UniSdkUtils.d(TAG, "tag:" + tag);
        // Only TYPE_IMAGE, TYPE_VIDEO and TYPE_MINI_PROGRAM lead to a share; any other type
        // returns without calling douyinOpenApi or shareFinished.
        if ("TYPE_IMAGE".equals(shareInfo.getType())) {
            //图片分享
            // 1、分享图片到抖音好友
            // 2、分享图片到抖音日常
            // 支持多种分享方式，可综合配置使用
            Share.Request request = new Share.Request();
            // Only a non-empty text turns on newShare and is carried as the title; otherwise the
            // request has no shareParam.
            if (!TextUtils.isEmpty(desc)){
                request.newShare = true;
                request.shareParam = new ShareParam();
                TitleObject titleObject = new TitleObject();
                titleObject.title = desc;
                request.shareParam.titleObject = titleObject;
            }
            ArrayList<String> uri = new ArrayList<>();
            // Android N 拼接 Uri 步骤，否则取不到地址
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android N and later the local path is turned into a content URI by
                // getFileUri, while older versions pass the raw path.
                contentUri = getFileUri(myCtx, imgUrl);
                uri.add(contentUri);
                UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            } else {
                uri.add(imgUrl);
            }
            //配置HashTag相关
            ArrayList<String> hashTagList = new ArrayList<>();
            // Added even when the tag is empty.
            hashTagList.add(tag);
            request.mHashTagList = hashTagList;
            //配置图片
            ImageObject imageObj = new ImageObject();
            imageObj.mImagePaths = uri;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObj;
            request.mMediaContent = mediaContent;
            //分享
            douyinOpenApi.share(request);
        } else if ("TYPE_VIDEO".equals(shareInfo.getType()) || "TYPE_MINI_PROGRAM".equals(shareInfo.getType())) {
            //视频分享 and 抖音小游戏分享
            // 分享到抖音（默认），暂只支持分享到抖音
            if("1".equals(isRequestShareId)){
                // An exception thrown before the request is queued is only printed, and in that
                // case no share happens.
                try {
                    //请求share_id，并在share_id回调后去分享
                    getShareIdAndShare(shareInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // With the flag off, the share goes out at once with an empty state, so no mState
                // is set.
                videoShare(shareInfo, "");
            }
        }
    }

    /**
     * Builds the video or mini-program request from the ShareInfo again, so it can run later from
     * the HTTP callback as well. mState carries the share id, and null or empty means none. Only
     * TYPE_VIDEO and TYPE_MINI_PROGRAM produce a request.
     */
    private void videoShare(ShareInfo shareInfo, String mState) {
        String contentUri;
        String desc = shareInfo.getText();
        String title = shareInfo.getTitle();
        String imgUrl = shareInfo.getImage();
        String videoUrl = shareInfo.getVideoUrl();
        Bitmap microLogo = shareInfo.getShareThumb();
        String shareUrl = shareInfo.getDesc();
        String link = shareInfo.getLink();
        String tag = shareInfo.getTag();
        String extJson = shareInfo.getExtJson();
        // Same tag rule as in share: the extJson tag wins whenever extJson parses.
        if (!TextUtils.isEmpty(extJson)) {
            try {
                JSONObject object = new JSONObject(extJson);
                tag = object.optString("tag");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(tag == null){
            tag = "";
        }
        UniSdkUtils.d(TAG, "tag:" + tag);
        Share.Request request = new Share.Request();
        if (!TextUtils.isEmpty(desc)) {
            request.newShare = true;
            request.shareParam = new ShareParam();
            TitleObject titleObject = new TitleObject();
            titleObject.title = desc;
            request.shareParam.titleObject = titleObject;
        }
        if ("TYPE_VIDEO".equals(shareInfo.getType())) {

            ArrayList<String> videoPaths = new ArrayList<>();
            // Android N 拼接 Uri 步骤，否则取不到地址
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Same content-URI conversion as for images, applied to videoUrl.
                contentUri = getFileUri(myCtx, videoUrl);
                videoPaths.add(contentUri);
                UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            } else {
                videoPaths.add(videoUrl);
            }
            //配置HashTag相关
            ArrayList<String> hashTagList = new ArrayList<>();
            hashTagList.add(tag);
            request.mHashTagList = hashTagList;
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = videoPaths;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
            // 有获取到的 shared_id 时，作为 mState 传入给开放平台分享
            if (mState != null && !mState.isEmpty()) {
                // The share id becomes the request state only when it is non-empty.
                request.mState = mState;
            }

            //分享
            douyinOpenApi.share(request);
        } else if ("TYPE_MINI_PROGRAM".equals(shareInfo.getType())) {
            //抖音小游戏分享
            ArrayList<String> videoPaths = new ArrayList<>();
            // Android N 拼接 Uri 步骤，否则取不到地址
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = getFileUri(myCtx, videoUrl);
                videoPaths.add(contentUri);
                UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            } else {
                videoPaths.add(videoUrl);
            }
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = videoPaths;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
            // The mini-program app id comes from the MINI_PROGRAM_APPID config key; link becomes
            // the app URL, and the title and text become the card's title and description.
            String appId = getPropStr("MINI_PROGRAM_APPID");
            UniSdkUtils.d(TAG, "MINI_PROGRAM_APPID:" + appId);
            UniSdkUtils.d(TAG, "url:" + link);
            UniSdkUtils.d(TAG, "videoUrl:" + videoUrl);
            UniSdkUtils.d(TAG, "title:" + title);
            UniSdkUtils.d(TAG, "desc:" + desc);
            //配置HashTag相关
            ArrayList<String> hashTagList = new ArrayList<>();
            hashTagList.add(tag);
            request.mHashTagList = hashTagList;
            MicroAppInfo microAppInfo = new MicroAppInfo();
            microAppInfo.setAppTitle(title);
            microAppInfo.setDescription(desc);
            microAppInfo.setAppId(appId);
            microAppInfo.setAppUrl(link);
            request.mMicroAppInfo = microAppInfo;
            // 有获取到的 shared_id 时，作为 mState 传入给开放平台分享
            if (mState != null && !mState.isEmpty()) {
                request.mState = mState;
            }

            //分享
            douyinOpenApi.share(request);
        }
    }


    /**
     * 获取ShareId，并传入给开放平台分享
     */
    private void getShareIdAndShare(ShareInfo shareInfo) throws Exception {
        // All four ids are read from SdkMgr; if any of them is empty, the share goes ahead at once
        // without a share id and the server is not called.
        String jf_gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String aid = SdkMgr.getInst().getPropStr("USERINFO_AID");
        String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
        String login_channel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
        String extJson = shareInfo.getExtJson();
        UniSdkUtils.d(TAG, "jf_game_id = " + jf_gameId
                + "; aid = " + aid
                + ", role_id: " + roleId
                + ", login_channel: " + login_channel);

        // aid、role_id、jf_game_id、login_channel全部不为空才能获取
        if (TextUtils.isEmpty(jf_gameId) || TextUtils.isEmpty(aid)
                || TextUtils.isEmpty(roleId) || TextUtils.isEmpty(login_channel)) {
            UniSdkUtils.d(TAG, "required parameters is empty");
            videoShare(shareInfo, "");
            return;
        }
        // 参数
        FormBody.Builder bodyBuilder = new FormBody.Builder()
                .add("aid", aid)
                .add("role_id", roleId)
                .add("jf_game_id", jf_gameId)
                .add("login_channel", login_channel);
        // ext_info is sent only when extJson is non-empty, and it is sent as the raw string.
        if(extJson != null && !extJson.isEmpty()){
            bodyBuilder.add("ext_info",extJson);
        }
        FormBody body = bodyBuilder.build();
        // 请求shared_id的接口
        String shardIdUrl = "https://video-share.example" + "/video-share/douyin/login/shared_id";
        // 异步请求
        Request request = new Request.Builder()
                .url(shardIdUrl)
                .post(body)
                .build();
        // enqueue runs the request away from the calling thread, and OkHttp calls these callbacks
        // on a worker thread, so each outcome moves back to the UI thread before sharing.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure still leads to a share, just with an empty state.
                UniSdkUtils.e(TAG, e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoShare(shareInfo, "");
                    }
                }, myCtx);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String results = "";
                // A null body leaves results empty, and the JSON parsing below then fails.
                if(response.body() != null)
                    results = response.body().string();
                int code = -1;
                String msg = "";
                String shareId = "";
                // Parse errors are printed and leave shareId empty. code and msg are only logged,
                // so the share goes ahead whatever code the server returned. Example:
                // {"code":0,"share_id":"abc"} shares with state abc, while a reply without
                // share_id shares with no state.
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    code = jsonObject.getInt("code");
                    msg = jsonObject.optString("msg");
                    shareId = jsonObject.optString("share_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UniSdkUtils.d(TAG, "share_id: " + shareId + ",code : " + code + ",msg: " + msg);
                // Copied into a final local so the Runnable can capture it.
                final String finalShareId = shareId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoShare(shareInfo, finalShareId);
                    }
                }, myCtx);
            }
        });
    }

    /**
     * Casts the passed context to Activity; the parameter hides the field of the same name.
     */
    private void runOnUiThread(Runnable runnable, Context myCtx) {
        ((Activity) myCtx).runOnUiThread(runnable);
    }

    /**
     * Wraps a local file path in a content URI from UniDouYinFileProvider under the authority made
     * of the package name plus .unidouyin.fileprovider, for example a.b.unidouyin.fileprovider for
     * package a.b. It then grants read access to the three Douyin app packages below, so whichever
     * one receives the share can open the file.
     */
    public String getFileUri(Context context, String path) {
        File file = new File(path);
        Uri uri = UniDouYinFileProvider.getUriForFile(context, myCtx.getPackageName() + ".unidouyin.fileprovider", file);
        context.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.grantUriPermission("com.ss.android.ugc.aweme.lite", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.grantUriPermission("com.ss.android.ugc.live", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);//解决FileProvider path is not found问题
        return uri.toString();
    }

    @Override
    protected String specialShareChannel(ShareInfo info) {
        // Share channel code 302 maps to this SDK's channel name; every other code yields an empty
        // string.
        if (info.getShareChannel() == 302) {
            return getChannel();
        }
        return "";
    }

    @Override
    public boolean hasPlatform(String channel) {
        // Matches douyinshare or Douyin, ignoring case, and answers with isAppSupportShare. Any
        // other channel, or a null api before init, gives false.
        if (getChannel().equalsIgnoreCase(channel) || "Douyin".equalsIgnoreCase(channel)) {
            //api初始化失败或未安装抖音为空
            UniSdkUtils.d(TAG, "api不为空");
            if (douyinOpenApi != null) {
                UniSdkUtils.d(TAG, "返回是否安装");
                return douyinOpenApi.isAppSupportShare();
            }
        }
        return false;
    }

    @Override
    public void extendFunc(String params) {
        // jo starts as an empty object so the catch block has something to fill even when params
        // fails to parse.
        JSONObject jo = new JSONObject();
        String channel = "";
        try {
            jo = new JSONObject(params);
            // getString throws when methodId is missing, which jumps to the catch before channel
            // has been read.
            String methodId = jo.getString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            channel = jo.optString("channel");
            // A call that names another channel is ignored, while a call without a channel is
            // handled here.
            if(!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)){
                // not douyinshare
                return;
            }
            if("authorize".equalsIgnoreCase(methodId)){
                String scope = jo.optString("scope");
                if(TextUtils.isEmpty(scope)){
                    // 默认用户信息
                    scope = "user_info";
                }
                // Authorization uses a freshly created api rather than douyinOpenApi, and the
                // scope falls back to user_info when none is given.
                DouYinOpenApi openApi = DouYinOpenApiFactory.create((Activity)myCtx);
                Authorization.Request request = new Authorization.Request();
                request.scope = scope;
                openApi.authorize(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error reply with respCode 10000 goes through extendFuncCall only if channel was
            // already read, so a parse failure or a missing methodId produces no reply. The reply
            // reuses the parsed params object with the two resp fields added.
            if(!TextUtils.isEmpty(channel)){
                try {
                    jo.put("respCode",10000);
                    jo.put("respMsg","unknow error:" + e.getMessage());
                    extendFuncCall(jo.toString());
                } catch (JSONException ex) {
                }
            }
        }
    }
}
