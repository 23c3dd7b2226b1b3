/*
 * Holds three values fixed at construction; the final key field keeps the caller's array itself,
 * so later changes to that array show through here.
 */
package com.netease.mpay.server.response;

/**
 * The device after its transform to a URS device: its id, the URS device id and the URS device key.
 */
public class TransformResponse {
    public final String deviceId;
    public final String ursDeviceId;
    public final byte[] ursDeviceKey;

    public TransformResponse(String deviceId, String ursDeviceId, byte[] ursDeviceKey) {
        this.deviceId = deviceId;
        this.ursDeviceId = ursDeviceId;
        this.ursDeviceKey = ursDeviceKey;
    }
}
