/*
 * Holds one stored DNS server record: its network type, JSON content, network environment and
 * creation time. It also names the table and columns that the database manager uses to store it.
 * As a Parcelable it can be passed between Android components; writeToParcel and the Parcel
 * constructor must read and write the fields in the same order.
 */
package com.netease.httpdns.provider.dal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.httpdns.module.NetworkEnvironment;

public class DNSServer implements Parcelable {

    public static final String TABLE_NAME = "dns_server";

    public static final String COLUMN_NETWORK_TYPE = "network_type";

    public static final String COLUMN_NETWORK_ENVIRONMENT = "network_environment";

    public static final String COLUMN_CONTENT_JSON = "content_json";

    public static final String COLUMN_CREATED_AT = "created_at";

    private String networkType;

    private String contentJson;

    private NetworkEnvironment environment;

    private long createdAt;

    /**
     * Both constructors stamp createdAt with the current time. A record read from the database has
     * it overwritten with the stored value.
     */
    public DNSServer(){
        this(null, null, null);
    }
    public DNSServer(String networkType, String contentJson, NetworkEnvironment environment) {
        this.networkType = networkType;
        this.contentJson = contentJson;
        this.environment = environment;
        this.createdAt = System.currentTimeMillis();
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public NetworkEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(NetworkEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.networkType);
        dest.writeString(this.contentJson);
        // -1 marks a null environment. Otherwise the enum ordinal is written, unlike the database,
        // which stores getCode(), so a parcel reads back correctly only if both sides share the
        // same order of enum constants.
        dest.writeInt(this.environment == null ? -1 : this.environment.ordinal());
        dest.writeLong(this.createdAt);
    }

    protected DNSServer(Parcel in) {
        this.networkType = in.readString();
        this.contentJson = in.readString();
        int tmpEnvironment = in.readInt();
        // Reverses the -1 sentinel; any other value indexes values() directly, so an out-of-range
        // ordinal would throw.
        this.environment = tmpEnvironment == -1 ? null : NetworkEnvironment.values()[tmpEnvironment];
        this.createdAt = in.readLong();
    }

    /**
     * Parcelable requires this static field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<DNSServer> CREATOR = new Parcelable.Creator<DNSServer>() {
        @Override
        public DNSServer createFromParcel(Parcel source) {
            return new DNSServer(source);
        }

        @Override
        public DNSServer[] newArray(int size) {
            return new DNSServer[size];
        }
    };
}
