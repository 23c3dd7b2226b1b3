/*
 * Decides from remote configuration whether a monitoring feature is on for this app. The
 * "NEPNetPerformanceMonitorConfig" entry is requested through ConfigQuery, which passes the JSON
 * to json(), filling a package allow-list and an SDK version block-list from its "aos" object.
 * isEnabled requires the app's package name (or "*") on the allow-list and the fixed SDK version
 * string absent from the block-list.
 */
package epay.monitor;

import android.content.Context;

import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.IConfigFromJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceRiskChecker implements IConfigFromJson {

    private static DeviceRiskChecker instance;

    public static DeviceRiskChecker getInstance() {
        if (instance != null) {
            return instance;
        }

        // The instance is kept only if json() got a non-null object before queryCfg returned;
        // otherwise a fresh, unloaded instance is returned and the query runs again on the next
        // call.
        DeviceRiskChecker inst = new DeviceRiskChecker();
        ConfigQuery.getInstance().queryCfg("NEPNetPerformanceMonitorConfig", inst);
        if (inst.loaded) {
            instance = inst;
        }
        return inst;
    }

    private List<String> pkgWhiteList;
    private List<String> sdkVersionBlackList;
    private boolean loaded;

    public boolean isEnabled(Context context) {
        return isPackageAllowed(context) && !isSdkVersionBlocked("android7.12.11");
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json == null) {
            return this;
        }
        // loaded is set even when "aos" or both arrays are absent, so an empty config still
        // becomes the cached instance.
        loaded = true;
        JSONObject aos = json.optJSONObject("aos");
        if (aos == null) {
            return this;
        }

        JSONArray pkgWhiteList = aos.optJSONArray("pkgWhiteList");
        if (pkgWhiteList != null) {
            this.pkgWhiteList = new ArrayList<>();
            for (int i = 0; i < pkgWhiteList.length(); i++) {
                this.pkgWhiteList.add(pkgWhiteList.optString(i));
            }
        }

        JSONArray sdkVersionBlackList = aos.optJSONArray("sdkVersionBlackList");
        if (sdkVersionBlackList != null) {
            this.sdkVersionBlackList = new ArrayList<>();
            for (int i = 0; i < sdkVersionBlackList.length(); i++) {
                this.sdkVersionBlackList.add(sdkVersionBlackList.optString(i));
            }
        }
        return this;
    }

    private boolean isPackageAllowed(Context context) {
        // Without an allow-list the feature stays off, so an unloaded config or one lacking
        // pkgWhiteList disables it.
        if (context == null || pkgWhiteList == null) {
            return false;
        } else if (pkgWhiteList.contains("*")) {
            return true;
        }
        return pkgWhiteList.contains(context.getPackageName());
    }

    private boolean isSdkVersionBlocked(String buildVersion) {
        // A missing block-list blocks nothing.
        if (sdkVersionBlackList == null || buildVersion == null) {
            return false;
        }
        return sdkVersionBlackList.contains(buildVersion);
    }

}
