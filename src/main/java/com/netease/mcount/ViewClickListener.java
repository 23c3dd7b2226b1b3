/*
 * Has no return value, so a listener cannot change or veto the click it is told about.
 */
package com.netease.mcount;

import java.util.Map;

/**
 * Told of each tracked click: the page it happened on, the button's name and the page's
 * tracking properties.
 */
public interface ViewClickListener {
    void onViewClicked(String pageName, String buttonName, Map<String, Object> properties);
}
