// Stand-in for the Blizzard mobile auth SDK (com.blizzard.mobile.auth), which no public registry serves: the callers' members only.
package com.blizzard.mobile.auth;

import com.blizzard.mobile.auth.environment.Environment;

public class MobileAuthConfig {
    private MobileAuthConfig() {
    }

    public static class Builder {
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            return this;
        }

        public Builder setCustomUrlScheme(String scheme) {
            return this;
        }

        public Builder setBuildId(String buildId) {
            return this;
        }

        public MobileAuthConfig build() {
            return new MobileAuthConfig();
        }
    }
}
