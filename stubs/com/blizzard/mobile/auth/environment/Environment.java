// Stand-in for the Blizzard mobile auth SDK (com.blizzard.mobile.auth), which no public registry serves: the callers' members only.
package com.blizzard.mobile.auth.environment;

public class Environment {
    private Environment() {
    }

    public static class Builder {
        public Builder setLoginUrl(String url) {
            return this;
        }

        public Builder setAccountCreationUrl(String url) {
            return this;
        }

        public Builder setEnvironmentType(EnvironmentType type) {
            return this;
        }

        public Environment build() {
            return new Environment();
        }
    }
}
