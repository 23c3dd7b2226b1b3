/*
 * Maps the framework's ShareInfo onto share requests of an external app API, acting as a
 * no-payment secondary channel with a local stub login. init builds the IGodLikeOpenApi from the
 * APPID property and registers it, applying the debug flag cached by setDebugMode. share and
 * hasPlatform therefore depend on init having run. share checks that the app is installed and
 * supports the API, converts the content by type into one message object, picks a scene from the
 * share channel and sends the request. A failed check ends with shareFinished(false).
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.godlikeshare.GLAPIFactory;
import com.netease.godlikeshare.GLLogUtil;
import com.netease.godlikeshare.GLMusicMessage;
import com.netease.godlikeshare.GLPictureMessage;
import com.netease.godlikeshare.GLTextMessage;
import com.netease.godlikeshare.GLVideoMessage;
import com.netease.godlikeshare.GLWebpageMessage;
import com.netease.godlikeshare.IGodLikeOpenApi;
import com.netease.godlikeshare.SendMessageToGL;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SdkGl extends SdkBase {
	private static final String TAG = "UniSdk glsdk";
	private static final String SDK_VERSION = "1.0.0";
	
	/**
	 * Created in init and null until then, a case hasPlatform checks for.
	 */
	private IGodLikeOpenApi api;
	private boolean debugMode = false;

	public SdkGl(Context ctx) {
		super(ctx);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}


	@Override
	public void init(OnFinishInitListener listener)
	{
		setFeature("FEATURE_HAS_SHARE", true);
		UniSdkUtils.d(TAG, "init...");
		String appId = getPropStr("APPID");
		// The same APPID property value is used both to create the API and to register the app.
		api = GLAPIFactory.createGLAPI(appId, myCtx);
		api.registerApp(appId);
    	GLLogUtil.setDebug(debugMode); 
		listener.finishInit(0);
	}

	@Override
	public void setDebugMode(boolean isDebug)
	{
		// 缓存起来, 在 init 时再设置给 sdk
		this.debugMode = isDebug;

	}
	
	@Override
	public void login()
	{
		// Login is immediate: fixed UIN and SESSION strings, LOGIN_STAT 1 so hasLogin becomes
		// true, then loginDone(0).
		setPropStr("UIN", "GlsdkUid");
		setPropStr("SESSION", "GlsdkSession");
		setPropInt("LOGIN_STAT", 1);
		loginDone(0);
	}

	@Override
	public String getLoginSession()
	{
		// Returns "not_login" before login, while getLoginUid returns an empty string.
		return hasLogin() ? getPropStr("SESSION") : "not_login";
	}

	@Override
	public String getLoginUid()
	{
		return hasLogin() ? getPropStr("UIN") : "";
	}
	
	@Override
	public void checkOrder(OrderInfo orderInfo) {}

	@Override
	public void logout() { }
	
	@Override
	public void openManager() { }
	
	@Override
	public String getChannel()
	{
		return "glsdk";
	}

	@Override
	public void upLoadUserInfo() {}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}
	
	@Override
	protected String getUniSDKVersion() {
		return "1.0.0(2)";
	}

	@Override
	public void share(ShareInfo shareInfo) {
    	// Each early exit reports shareFinished(false). The path that sends the request returns
    	// without calling shareFinished here.
    	if (shareInfo == null) { 
    		UniSdkUtils.d(TAG, "shareInfo is null");
    		shareFinished(false);
    		return;  
    	}
    	UniSdkUtils.d(TAG, "share...shareInfo=" + shareInfo.toString());
    	
		if(!api.isGLInstalled())
		{
			UniSdkUtils.d(TAG, "godlike app is not installed");
			shareFinished(false);
			return; 	
    	}
    	
    	if(!api.isGLSupportApi())
    	{    		
    		UniSdkUtils.d(TAG, "don't support godlike share");
    		shareFinished(false);
    		return; 
    	}
		String text = shareInfo.getText();
		String title = shareInfo.getTitle();
		String desc = shareInfo.getDesc();
		String link = shareInfo.getLink();

    	String image = shareInfo.getImage();
    	
		String musicUrl = shareInfo.getMusicUrl();
		String videoUrl = shareInfo.getVideoUrl();

		// The thumbnail, if present, is encoded as PNG bytes. Only the music, video and link
		// messages use it; text and image messages ignore it.
		byte[] thumb = null;
    	Bitmap bt = shareInfo.getShareThumb();
    	if(null != bt) {
	    	ByteArrayOutputStream os = new ByteArrayOutputStream();    			
			bt.compress(Bitmap.CompressFormat.PNG, 100, os);
			thumb = os.toByteArray();
    	}

    	SendMessageToGL.Req req = new SendMessageToGL.Req();
        if("TYPE_TEXT_ONLY".equals(shareInfo.getType()))
        {
        	GLTextMessage textMsg = new GLTextMessage();
        	textMsg.text = text;
        	req.message = textMsg;
        }
        else if("TYPE_IMAGE".equals(shareInfo.getType()))
		{
			GLPictureMessage pictureMessage = new GLPictureMessage();
			List<String> pics = new ArrayList<String>();

        	if (!TextUtils.isEmpty(image)) {
        		// Image paths are separated by semicolons, and at most the first nine are kept.
        		// For twelve entries the loop adds indices 0 to 8 and breaks at index 9.
        		String[] imgurl = image.split(";");
        		
            	for(int i = 0; i < imgurl.length; i ++)
            	{
            		if(i != 9)
            		{
            			pics.add(imgurl[i]);
            		}
                	else
                	{
                		break;
                	}
            	}
        	}

			pictureMessage.setImagesPath(pics);
			// Caption text is attached only when non-empty.
			if (!TextUtils.isEmpty(text)) {
				pictureMessage.setText(text);
			}
			req.message = pictureMessage;
		}
		else if("TYPE_MUSIC".equals(shareInfo.getType()))
        {
        	GLMusicMessage music = new GLMusicMessage();
        	music.musicUrl = musicUrl;
			music.title = title;
			music.description = desc;
			music.thumbData = thumb;
        	req.message = music;
        }
        else if("TYPE_VIDEO".equals(shareInfo.getType()))
        {
        	GLVideoMessage video = new GLVideoMessage();
        	video.videoUrl = videoUrl;
        	video.title = title;
			video.description = desc;
        	video.thumbData = thumb;
        	req.message = video;
        }
        else if("TYPE_LINK".equals(shareInfo.getType()))
        {
        	GLWebpageMessage webpage = new GLWebpageMessage();
			webpage.webpageUrl = link;
			webpage.title = title;
			webpage.description = desc;
        	webpage.thumbData = thumb;
        	req.message = webpage;
        }

        // Share channel 124 selects scene 0 and 125 selects scene 1. Any other channel leaves the
        // request's default scene.
        if(shareInfo.getShareChannel() == 124)
        {
            req.scene = 0;
        }
        else if(shareInfo.getShareChannel() == 125)
        {
            req.scene = 1;
        }

        api.sendRequest(req);
    }
	
	@Override
	protected String specialShareChannel(ShareInfo shareInfo) {
		String channelname = "";
		// Claims only share channels 124 and 125, the same two that set a scene in share,
		// returning "glsdk". Other channels get an empty string.
		if (shareInfo.getShareChannel() == 124 || shareInfo.getShareChannel() == 125) {
			channelname = getChannel();
		}
		return channelname;
	}
	
	@Override
    public boolean hasPlatform(String platform) {
    	// The platform name is matched case-insensitively. The answer is false whenever init has
    	// not yet created the API.
    	if ("GodLike".equalsIgnoreCase(platform) && api != null) {
    		return api.isGLInstalled();
    	}
    	return false;
    }
}
