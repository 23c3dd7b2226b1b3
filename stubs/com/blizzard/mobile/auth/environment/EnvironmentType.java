// Stand-in for the Blizzard mobile auth SDK (com.blizzard.mobile.auth), which no public registry serves: the callers' members only.
package com.blizzard.mobile.auth.environment;

public class EnvironmentType {
    private final String value;

    private EnvironmentType(String value) {
        this.value = value;
    }

    public static EnvironmentType fromString(String value) {
        return new EnvironmentType(value);
    }

    public String getValue() {
        return value;
    }
}
