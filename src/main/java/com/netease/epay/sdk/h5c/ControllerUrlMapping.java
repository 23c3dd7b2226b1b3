/*
 * Base class for key-identified mappings that build an H5C URL from a result object and convert
 * old parameters into a new JSON form. Subclasses keep the key given at construction and can read
 * server routes through a helper.
 */
package com.netease.epay.sdk.h5c;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.H5cRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class ControllerUrlMapping {

    private final String key;

    public ControllerUrlMapping(String key) {
        this.key = key;
    }

    public abstract String getH5cUrl(JSONObject resultObj);

    public abstract JSONObject convert(JSONObject oldParams);

    /**
     * Builds a scene-to-URL map from BaseData.h5cRoutes, keeping only routes whose hitResult is
     * above 0. A later route with the same scene overwrites an earlier one, and a null list gives
     * an empty map.
     */
    protected Map<String, String> getLocalRouteMapping() {
        Map<String, String> map = new HashMap<>();
        List<H5cRoute> h5cRoutes = BaseData.h5cRoutes;
        if (h5cRoutes != null) {
            for (H5cRoute route : h5cRoutes) {
                if (route.hitResult > 0) {
                    map.put(route.scene, route.h5Url);
                }
            }
        }
        return map;
    }

    public String getUrlMappingKey() {
        return key;
    }

}
