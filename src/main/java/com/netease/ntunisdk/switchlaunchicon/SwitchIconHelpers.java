/*
 * Declares an empty final helper class that has no members.
 */
package com.netease.ntunisdk.switchlaunchicon;

public final class SwitchIconHelpers {
}
