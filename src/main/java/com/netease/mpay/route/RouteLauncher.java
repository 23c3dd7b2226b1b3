/*
 * Helpers for the route entry point: one reads the configured game id from the manifest, the other
 * brings up the host app's launcher activity.
 */
package com.netease.mpay.route;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayRouteActivity;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

public class RouteLauncher {
    /**
     * route gameId is acquired from AndroidManifest.xml.
     */
    public static String getGameId(Context context) {
        // Reads the MPAY_ROUTE_JF_GAME_ID meta-data string from MpayRouteActivity's manifest
        // entry. Any failure, including a missing component or an entry with no meta-data, yields
        // null.
        try {
            ComponentName comp = new ComponentName(context, MpayRouteActivity.class);
            String gameId = context.getPackageManager().getActivityInfo(comp, PackageManager.GET_META_DATA).metaData
                    .getString("MPAY_ROUTE_JF_GAME_ID");
            Logger2.debug("MpayRoute: MPAY_ROUTE_JF_GAME_ID : " + gameId + " componentName : " + comp);
            return gameId;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(e);
            return null;
        }catch (Exception e) {
            Logger2.error(e);
            return null;
        }
    }

    public static void startGame(Activity activity) {
        // Launches the package's own launcher intent through HookManager, then overrides the
        // transition with zeros so no animation plays.
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        HookManager.startActivity(activity, launchIntent);
        activity.overridePendingTransition(0, 0);
    }
}
