/*
 * Holds the server address and the string keys shared by the face detection code: API paths and
 * names, plus the parameter names used in requests and responses. SERVER_URL is the only mutable
 * member. It starts at the production prefix and can be reassigned, for example to the test
 * prefix, so code that reads it later picks up whatever value was last assigned.
 */
package com.netease.ntunisdk.gl_face_detect;

public class Consts {
    //API 配置
    public static final String PROD_URL_PREFIX = "https://pay-common-server.example";
    public static final String TEST_URL_PREFIX = "https://pay-common-server-test.example";
    /**
     * Not final, so any class in the process can switch it; readers see the value current at the
     * moment they read it.
     */
    public static String SERVER_URL = Consts.PROD_URL_PREFIX;

    //server API
    public static final String API_REALNAME_MATCH = "realname_match";
    public static final String API_GET_DS_TOKEN = "/api/users/face_recognition/get_ds_token";

    //parameter
    public static final String MSG = "msg";
    public static final String SUBCODE = "subcode";
    public static final String STATUS = "status";
    public static final String SCENE = "scene";
    public static final String ID_CARD = "id_card";
    public static final String NAME = "name";
    public static final String AID = "aid";
    public static final String GAS_ACCESS_TOKEN = "gas_access_token";
    public static final String PAYLOAD = "payload";
    public static final String REALNAME = "realname";
    public static final String ID_NUM = "id_num";
    public static final String IS_REALNAME = "is_realname";
    public static final String IS_MATCH_REALNAME = "is_match_realname";
    public static final String CODE = "code";
    public static final String FACE_TOKEN = "face_token";
    public static final String APP_CHANNEL = "app_channel";
    public static final String LOGIN_CHANNEL = "login_channel";
    public static final String PLATFORM = "platform";
    public static final String ENCRYPT = "encrypt";
    public static final String GAMEID = "gameid";
    public static final String GAME_ID = "game_id";

}
