/*
 * Plain fields for a realname submit answer; message stays null and shouldLogin stays false when
 * the reply does not set them.
 */
package com.netease.mpay.server.response;

/**
 * The service's answer to a realname submit (verify or update): the kind of realname now on the
 * account and whether anti-addiction applies to it; a message to show and whether to log in
 * again when the service gives them.
 */
public class RealnameResponse {
    public String realnameType;
    public boolean needAas;
    public String message;
    public boolean shouldLogin;
}
