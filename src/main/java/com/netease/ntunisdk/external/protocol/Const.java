/*
 * Holds the shared values of the protocol module: configuration and JSON field names, service
 * endpoints, HTTP caching header names, HTML page templates, placeholder tokens and UI string
 * names. The class is final and has only static constants. HTML_FOCUS_SCRIPT is JavaScript for key
 * navigation: the first confirm button gets focus, and each link and the cancel button get a
 * tabIndex. currentFocus holds a link index, or 100 or 101 while the confirm or cancel button has
 * focus. Up and Down move through the links and go on to the confirm button, and Right and Left
 * choose between the two buttons.
 */
package com.netease.ntunisdk.external.protocol;

/**
 * 常量
 */
public final class Const {

    /**
     * Lowercase, snake-style names used as request or configuration keys; the capitalized names
     * from TextAlign onward are field names of a different set of entries.
     */
    public static final String PROTOCOL = "protocol";
    /**
     * The only int among the protocol keys, so it is compared as a number rather than used as a
     * key string.
     */
    public static final int PROTOCOL_TYPE_HTML = -101;
    public static final String APP_KEY = "app_key";
    public static final String CLASS_LIST = "class_list";
    public static final String APP_CHANNEL = "app_channel";
    public static final String PROJECT = "project";
    public static final String CHANNEL_ID = "channel_id";
    public static final String I18N = "i18n";
    public static final String COUNTRY = "country";
    public static final String GAMEID = "gameid";
    public static final String TEXT_ALIGN = "TextAlign";
    public static final String PREV_MAJOR_CHANGE_ID = "PrevMajorChangeId";
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String IS_MINOR_CHANGE = "IsMinorChange";
    public static final String ALIAS = "Alias";
    public static final String PARENT_ID = "ParentId";
    public static final String ID = "Id";
    /**
     * Three separate full-text URL fields, for the main text, the thanks text and the update text;
     * each has its own hash name below.
     */
    public static final String FULL_TEXT_BASE64_HTTPS_URL = "FullTextBase64HttpsUrl";
    public static final String FULL_TEXT_THANKS_BASE64_HTTPS_URL = "FullTextThanksBase64HttpsUrl";
    public static final String FULL_TEXT_UPDATE_BASE64_HTTPS_URL = "FullTextUpdateBase64HttpsUrl";
    public static final String HASH = "Hash";
    public static final String HASH_THANKS = "HashThanks";
    public static final String HASH_UPDATE = "HashUpdate";
    public static final String IDENTIFIER = "Identifier";

    public static final String PLATFORM = "platform";
    /**
     * Fixed service endpoints. Changing one of them changes where every request of that kind goes,
     * because there is no configurable override in this class.
     */
    public static final String PROTOCOL_CONFIG = "https://protocol-config.example/api/config";
    public static final String PROTOCOL_CLASS_DOWNLOAD = "https://protocol.example/tpsl/android_class";
    public static final String PROTOCOL_CLASS_UPLOAD = "https://tpsl.example/api/v1/class/upload";
    public static final String PROTOCOL_DEFAULT = "https://protocol.example/api/template/v89/latest.json";
    public static final String PROTOCOL_DEFAULT_FILE_NAME = "unisdk_protocol_default_txt";
    public static final String PROTOCOL_NAME = "ProtocolName";
    public static final String PROTOCOL_URL = "ProtocolUrl";
    public static final String SCENES = "Scenes";
    public static final String SUB_PROTOCOL = "SubProtocol";
    public static final String UI_STYLE = "UiStyle";
    /**
     * Unlike VERSION_ID, a literal version value rather than a field name.
     */
    public static final String VERSION = "4.5.0";
    public static final String VERSION_ID = "VersionId";
    /**
     * Standard HTTP header names. A gzip Accept-Encoding lets the server compress the body. The
     * Last-Modified and ETag values from a response are sent back as If-Modified-Since and
     * If-None-Match, so the server can reply 304 when nothing changed.
     */
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String ACCEPT_ENCODING_GZIP = "gzip";
    public static final String LAST_MODIFIED = "Last-Modified";
    public static final String ETAG = "ETag";
    public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String IF_NONE_MATCH = "If-None-Match";
    public static final String DATA = "data";
    public static final String ON_PAGE_ERROR = "onPageError";
    public static final String WEB_URL = "webURL";
    /**
     * The literal word "empty", not an empty string; it compares equal only to that word.
     */
    public static final String EMPTY = "empty";

    /******************************************** 给 web 的全局变量 **********************************************************/

    public static final String HTML_LOCAL_PATH = "file:///android_asset/";

    /**
     * Takes three format arguments: attributes for the html tag, the viewport width as an int, and
     * the body markup. For example, String.format(HTML_TEMPLATE, HTML_RTL, 360, body) gives <html
     * dir="rtl" lang=""> with width=360. Passing a String for %d throws
     * IllegalFormatConversionException.
     */
    public static final String HTML_TEMPLATE = "<!DOCTYPE html>\n<html %s><head><meta charset=\"UTF-8\"/><meta name=\"viewport\" content=\"width=%d\"/></head><body style=\"word-wrap:break-word;\">%s</body></html>";
    /**
     * Takes only two %s arguments, the html attributes and the body; the viewport is fixed to
     * device width with zoom disabled.
     */
    public static final String HTML_TEMPLATE_OLD = "<!DOCTYPE html >\n<html %s>\n<head>\n<meta charset=\"UTF-8\"/><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=0\"/></head><body style=\"word-wrap:break-word;\">%s</body></html>";
    /**
     * Html-tag attributes that set right-to-left layout, meant for the first %s of either
     * template.
     */
    public static final String HTML_RTL = "dir=\"rtl\" lang=\"\"";
    public static final String HTML_CONTENT_TYPE = "text/html";

    // 企划码
    public static final String PROTOCOL_JF_GAME_ID = "protocolJFGameId";
    // 默认launcher
    public static final String LAUNCHER_LOCAL_PROTOCOL_DEFAULT = "default_protocol";
    /**
     * File names for the default launcher setup: a JSON properties file and a zip archive.
     */
    public static final String LAUNCHER_LOCAL_DEFAULT_PROP = "protocol_launcher.json";
    public static final String LAUNCHER_LOCAL_PROTOCOL = "local_protocol_default.zip";
    // 游戏方要传的默认launcher
    public static final String PROTOCOL_LAUNCHER_ACTIVITY = "gameLauncherActivity";
    // 协议发布区域
    public static final String PROTOCOL_PUBLISH = "protocolPublishArea";
    // 应用市场差异化
    public static final String PROTOCOL_APP_CHANNEL = "protocolAppChannel";

    // 方向键切换页面焦点的脚本
    public static final String HTML_FOCUS_SCRIPT =
            "document.body.focus();\n" +
                    "var btnList = document.getElementsByClassName(\"btn confirm-btn\");\n" +
                    "var cancelBtnList = document.getElementsByClassName(\"btn cancel-btn\");\n" +
                    "var currentFocus = 0;\n" +
                    "if (btnList.length > 0) {\n" +
                    "    btnList[0].setAttribute(\"tabIndex\", 1);\n" +
                    "    btnList[0].focus();\n" +
                    "    btnList[0].onfocus = function(e){\n" +
                    "        currentFocus = 100;\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "if (cancelBtnList.length > 0) {\n" +
                    "    cancelBtnList[0].setAttribute(\"tabIndex\", 2);\n" +
                    "    cancelBtnList[0].onfocus = function(e){\n" +
                    "        currentFocus = 101;\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "var aLinkList = document.getElementsByTagName(\"a\");\n" +
                    "for (var i = 0; i < aLinkList.length; i++) {\n" +
                    "    aLinkList[i].setAttribute(\"tabIndex\", 2);\n" +
                    "    aLinkList[i].onfocus = function(e){\n" +
                    "    }\n" +
                    "}\n" +
                    "document.onkeydown = function(event) {\n" +
                    "    var key = event.key;\n" +
                    "    if (key == \"ArrowUp\") {\n" +
                    "        if (currentFocus == 100 || currentFocus == 101) {\n" +
                    "            if (btnList.length > 0) {\n" +
                    "                btnList[0].blur();\n" +
                    "            }\n" +
                    "            if (cancelBtnList.length > 0) {\n" +
                    "                cancelBtnList[0].blur();\n" +
                    "            }\n" +
                    "            currentFocus = 0;\n" +
                    "        }\n" +
                    "        if (currentFocus == 0) {\n" +
                    "            currentFocus = 0\n" +
                    "        } else if (currentFocus > 0) {\n" +
                    "            currentFocus -= 1;\n" +
                    "        }\n" +
                    "        aLinkList[currentFocus].focus();\n" +
                    "    } else if (key == \"ArrowDown\") {\n" +
                    "        if (currentFocus == 100 || currentFocus == 101) {\n" +
                    "        } else{\n" +
                    "            if (currentFocus >= aLinkList.length) {\n" +
                    "                currentFocus = 100\n" +
                    "                if (btnList.length > 0) {\n" +
                    "                    btnList[0].focus();\n" +
                    "                }\n" +
                    "            } else if (currentFocus < aLinkList.length) {\n" +
                    "                currentFocus += 1;\n" +
                    "                aLinkList[currentFocus].focus();\n" +
                    "            }\n" +
                    "        }\n" +
                    "    } else if (key == \"ArrowRight\") {\n" +
                    "        if (btnList.length > 0) {\n" +
                    "            btnList[0].focus();\n" +
                    "        }\n" +
                    "    } else if (key == \"ArrowLeft\") {\n" +
                    "        if (btnList.length > 0) {\n" +
                    "            btnList[0].blur();\n" +
                    "        }\n" +
                    "        if (cancelBtnList.length > 0) {\n" +
                    "            cancelBtnList[0].focus();\n" +
                    "        } else {\n" +
                    "            if (aLinkList.length > 0) {\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "};";

    /**
     * Key names whose values are looked up elsewhere in the module.
     */
    public static final String BASE_PROTOCOL = "base_protocol";

    public static final String SUPPORT_BROWSER = "supportBrowser";

    public static final String ADD_PARAMS_HOSTS = "AddParamsHosts";

    /**
     * Placeholder tokens, braces included, matched literally when text is replaced.
     */
    public static final String GAME_NAME_TAG = "{game_name}";
    public static final String ISSUER_TAG = "{issuer}";

    public static final String HIDE_LOGO = "hide_logo";

    public static final String WHO_AM_I = "https://who.example";

    /**
     * Lookup names for the dialog texts (title, confirm, accept, required and optional marks,
     * reject, accept all, missing required, and the reject confirmation); they are names, not the
     * displayed wording.
     */
    public static final String UNISDK_PROTOCOL_TITLE = "unisdk_protocol_title";
    public static final String UNISDK_PROTOCOL_CONFIRM = "unisdk_protocol_confirm";
    public static final String UNISDK_PROTOCOL_ACCEPT = "unisdk_protocol_accept";
    public static final String UNISDK_PROTOCOL_REQUIRED = "unisdk_protocol_required";
    public static final String UNISDK_PROTOCOL_OPTIONAL = "unisdk_protocol_optional";
    public static final String UNISDK_PROTOCOL_REJECT = "unisdk_protocol_reject";
    public static final String UNISDK_PROTOCOL_ACCEPT_ALL = "unisdk_protocol_accept_all";
    public static final String UNISDK_PROTOCOL_MISSING_REQUIRED = "unisdk_protocol_missing_required";
    public static final String UNISDK_PROTOCOL_REJECT_CONFIRM_MSG = "unisdk_protocol_reject_confirm_msg";
    public static final String UNISDK_PROTOCOL_REJECT_CONFIRM_OK = "unisdk_protocol_reject_confirm_ok";
    public static final String UNISDK_PROTOCOL_REJECT_CONFIRM_BACK = "unisdk_protocol_reject_confirm_back";
}
