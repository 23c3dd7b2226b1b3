/*
 * Single-callback listener that hands extend-function results back to the game.
 */
package com.netease.ntunisdk.base;

/** Results of ntExtendFunc calls, the JSON text a channel hands to extendFuncCall. */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
