// Stand-in for the URS account SDK (com.netease.loginapi), which no public registry serves: the callers' members only.
// The account service is not there: every request answers onError (service unavailable), as the real SDK does when
// it cannot reach its server.
package com.netease.loginapi.expose.vo;

import android.content.Context;

import com.netease.nis.captcha.CaptchaConfiguration;

public class URSCaptchaConfiguration {
    private URSCaptchaConfiguration() {
    }

    public static URSCaptchaConfiguration createCaptchaConfigurationBuilder(CaptchaConfiguration.Builder builder, Context context) {
        return new URSCaptchaConfiguration();
    }
}
