/*
 * Looks up a string resource by its name in the app's package, returning an empty string when none
 * exists.
 */
package com.netease.mpay.widget.webview.js;

import android.content.Context;

public class ResourceStrings {

    public static String getStringByName(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        if (id > 0) {
            return ctx.getString(id);
        }
        return "";
    }
}
