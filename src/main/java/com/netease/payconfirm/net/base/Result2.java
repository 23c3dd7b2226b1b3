package com.netease.payconfirm.net.base;

/** A request's outcome: success with data, or the server's (or the network's) code and message. */
public class Result2<T> {
    public boolean success;
    public int code;
    public String message;
    public T data;
}
