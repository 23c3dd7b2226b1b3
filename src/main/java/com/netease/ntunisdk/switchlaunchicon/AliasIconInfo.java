/*
 * Holds one launcher alias (its full component name, the part after the alias prefix, and whether
 * it is enabled) and turns it into a JSON object for handler replies.
 */
package com.netease.ntunisdk.switchlaunchicon;

import org.json.JSONException;
import org.json.JSONObject;

public class AliasIconInfo {
    public String name; // fullName
    public String iconName; // name without the alias prefix
    public boolean isEnabled;

    /**
     * putOpt skips null values, so a null name or iconName leaves that key out of the object. The
     * boolean is always written.
     */
    public static JSONObject toJson(AliasIconInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt(SwitchIconConstants.A_NAME, info.name);
        json.putOpt(SwitchIconConstants.A_ICON_NAME, info.iconName);
        json.putOpt(SwitchIconConstants.A_IS_ENABLED, info.isEnabled);
        return json;
    }
}
