/*
 * Single-method hook through which the host takes over the realname prompt.
 */
package com.netease.ntunisdk.aas;

/** Shows the host's realname dialog; true when the host showed one (the module then waits for its result). */
public interface RealNameDialog {
    boolean showRealName(boolean checkRealname, boolean isFromAASTimeout, String extra);
}
