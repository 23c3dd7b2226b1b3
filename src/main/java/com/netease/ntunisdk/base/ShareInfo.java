/*
 * Plain holder for one share request: a type string, an int target channel, an optional thumbnail
 * bitmap, and text, link and media fields. It does no checks, so each field holds whatever was
 * last set, and until then it is null or 0.
 */
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

/** What the game shares: type ("TYPE_TEXT_ONLY", "TYPE_IMAGE", "TYPE_LINK", ...), target channel and content. */
public class ShareInfo {
    private String type;
    /**
     * A primitive, so it is 0 when never set.
     */
    private int shareChannel;
    /**
     * Kept by reference, not copied, so later changes to the bitmap show through.
     */
    private Bitmap shareThumb;
    private String text;
    private String title;
    private String image;
    private String videoUrl;
    private String musicUrl;
    private String desc;
    private String link;
    private String path;
    private String extJson;
    private String tag;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getShareChannel() { return shareChannel; }
    public void setShareChannel(int shareChannel) { this.shareChannel = shareChannel; }
    public Bitmap getShareThumb() { return shareThumb; }
    public void setShareThumb(Bitmap shareThumb) { this.shareThumb = shareThumb; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getMusicUrl() { return musicUrl; }
    public void setMusicUrl(String musicUrl) { this.musicUrl = musicUrl; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getExtJson() { return extJson; }
    public void setExtJson(String extJson) { this.extJson = extJson; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }

    @Override
    public String toString() {
        return "ShareInfo{type=" + type + ", shareChannel=" + shareChannel + ", title=" + title + ", text=" + text
                + ", desc=" + desc + ", image=" + image + ", link=" + link + ", path=" + path + "}";
    }
}
