// Stand-in for the captcha SDK's configuration (com.netease.nis.captcha), which no public registry serves: the
// callers' members only (a plain builder the URS SDK takes).
package com.netease.nis.captcha;

public class CaptchaConfiguration {
    public static class Builder {
        public CaptchaConfiguration build() {
            return new CaptchaConfiguration();
        }
    }
}
