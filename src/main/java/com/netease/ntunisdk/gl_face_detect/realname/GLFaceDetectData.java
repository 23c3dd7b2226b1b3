/*
 * Immutable holder for the identity details passed to the token task, with the ID split into
 * separate region and number parts.
 */
package com.netease.ntunisdk.gl_face_detect.realname;

public class GLFaceDetectData {
    //姓名
    public final String realname;
    //身份证号~地区
    public final String idRegion;
    //身份证号~号码
    public final String idNum;

    public GLFaceDetectData(String realname, String idRegion, String idNum) {
        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
    }
}
