/*
 * Abstract callback for a two-button dialog: subclasses supply the message and the right-button
 * action, and can override the defaults for labels ("取消" left, "确定" right), title, error code,
 * link handling and auto-dismiss.
 */
package com.netease.epay.sdk.base.simpleimpl;

import android.content.Context;

import com.netease.epay.sdk.base.error.ErrorCodeUtil;

public abstract  class TwoBtnFragCallback {
    public abstract String getMsg();
    public abstract void rightClick();
    public void leftClick() {}
    /**
     * Joins getCode and getMsg through ErrorCodeUtil, so overriding getCode changes the text this
     * returns.
     */
    public String getMsgWithCode(){
        return ErrorCodeUtil.appendStdCodeIfNeed(getCode(),getMsg());
    }

    public String getLeft() {
        return "取消";
    }

    public String getRight() {
        return "确定";
    }

    public String getTitle(){
        return null;
    }

    public String getCode() {
        return null;
    }

    public String getTextLinkTitle(){
        return null;
    };

    public void linkTitleClick(){

    };

    public boolean onTextLinkUrlClick(Context context,String url) {
        return false;
    }

    public boolean autoDismiss() {
        return true;
    }
    public void onDismiss() {}
}
