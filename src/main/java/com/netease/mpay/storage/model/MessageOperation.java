/*
 * A mutable pair: a message id and an int change type, both set once by the constructor.
 */
package com.netease.mpay.storage.model;

/**
 * One change to a mailbox message: the message's id and the kind of change sent for it.
 */
public class MessageOperation {
    public String id;
    public int type;

    public MessageOperation(String id, int type) {
        this.id = id;
        this.type = type;
    }
}
