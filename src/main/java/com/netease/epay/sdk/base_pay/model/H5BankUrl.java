/*
 * Plain holder with one public field, the online bank's page address.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Answer of query_H5_ebank_url.htm: the online bank's pay page.
 */
public class H5BankUrl {
    public String h5EbankUrl;
}
