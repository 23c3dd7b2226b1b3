/*
 * Bundles options data with its context; the constructor fills both fields with fresh instances,
 * so neither starts as null.
 */
package com.netease.mpay.server.response;

import com.netease.mpay.account.model.OptionsContext;
import com.netease.mpay.account.model.OptionsData;

public class ConfigResp extends BaseResponse {
    public ConfigResp() {
        options = new OptionsData();
        optionsContext = new OptionsContext();
    }

    public OptionsData options;
    public OptionsContext optionsContext;
}
