/*
 * Carries a string-to-string map; the constructor takes a HashMap and stores it as given.
 */
package com.netease.mpay.server.response;

import java.util.HashMap;
import java.util.Map;

public class MapResp extends BaseResponse {
    public MapResp(HashMap<String, String> map) {
        this.map = map;
    }

    public Map<String, String> map;
}
