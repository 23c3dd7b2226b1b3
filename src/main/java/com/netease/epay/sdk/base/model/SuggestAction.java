/*
 * Holds a suggested action's type, button text and target url.
 */
package com.netease.epay.sdk.base.model;

/**
 * A next step the server suggests after a failure: its button text and the page it opens.
 */
public class SuggestAction {
    public String actionType;
    public String actionDesc;
    public String actionUrl;
}
