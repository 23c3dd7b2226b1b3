/*
 * Plain holder of two device id strings.
 */
package com.netease.epay.brick.dfs;

/**
 * Answer of replace_device_id: the id the server knows the device by, and the one it matched.
 */
public class DeviceIdResult {
    public String devId;
    public String matchDevId;
}
