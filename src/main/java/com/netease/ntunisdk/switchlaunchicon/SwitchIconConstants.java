/*
 * Holds the JSON keys, method ids and status codes shared by the request handler, the result
 * writer and the alias logic.
 */
package com.netease.ntunisdk.switchlaunchicon;

public final class SwitchIconConstants {

    //region key names
    static final String METHOD_ID = "methodId";

    static final String RESP_CODE = "respCode";
    static final String RESP_MSG = "respMsg";
    static final String ERROR_CODE = "errorCode";
    static final String ERROR_MSG = "errorMsg";
    static final String A_ICON_NAME = "iconName";
    static final String A_NAME = "name";
    static final String A_IS_ENABLED = "isEnabled";
    /**
     * Used as the iconName reported for the alias whose suffix is DEFAULT_ICON_NAME.
     */
    static final String A_ICON_NAME_DEFAULT = "";
    //endregion

    //region method ids
    static final String M_IS_SUPPORTED = "isSupported";
    static final String M_SWITCH_ICON = "switchIcon";
    static final String M_GET_ALL_LAUNCH_ICON_INFO = "getAllLaunchIconInfo";
    static final String M_GET_CURRENT_LAUNCH_ICON_INFO = "getCurrentLaunchIconInfo";
    static final String M_GET_DEVICE_INFO = "getDeviceInfo";
    //endregion

    //region constant values

    static final int RESP_CODE_SUCCESS = 0;
    /**
     * respCode says whether the request was dispatched, and errorCode gives the operation's own
     * outcome.
     */
    static final int RESP_CODE_FAILURE = 1;
    static final int RESP_CODE_EXCEPTION = 999;

    /**
     * Success and exception use the same values in both families, so 0 and 999 mean the same in
     * either field. Failure differs: 1 for respCode, 2 for errorCode.
     */
    static final int ERROR_CODE_SUCCESS = RESP_CODE_SUCCESS;
    static final int ERROR_CODE_FAILURE = 2;
    static final int ERROR_CODE_UNSUPPORTED = 3;
    static final int ERROR_CODE_EXCEPTION = RESP_CODE_EXCEPTION;

    /**
     * This is the alias suffix that marks the default icon. An empty requested name is also
     * normalized to it.
     */
    public static final String DEFAULT_ICON_NAME = "default";
    //endregion
}
