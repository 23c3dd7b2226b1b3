/*
 * Plain holder of a guest uuid and its token pair, stored as JSON by GuestRecordStore.
 */
package com.netease.mpay.data.model;

/**
 * The guest identity kept on the device: its uuid and the token pair it was stored under.
 */
public class UuidRecord {
    public String uuid;
    public String tokenId;
    public String tokenSecret;
}
