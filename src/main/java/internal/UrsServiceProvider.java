/*
 * Single access point for the URS service: every caller gets whatever UrsHandler.getInstance
 * returns for the given Context.
 */
package internal;

import android.content.Context;

import com.netease.epay.sdk.base.api.IUrsService;
import com.netease.epaysdk.sac.urs.UrsHandler;

/**
 * The URS service the account switch and URS verification use.
 */
public class UrsServiceProvider {
    public static IUrsService get(Context context) {
        return UrsHandler.getInstance(context);
    }
}
