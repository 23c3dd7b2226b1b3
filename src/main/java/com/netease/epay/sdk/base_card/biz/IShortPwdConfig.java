/*
 * Add-card host that is handed the short password set during adding a card.
 */
package com.netease.epay.sdk.base_card.biz;

/**
 * An add-card host that is handed the short payment password set while adding a card.
 */
public interface IShortPwdConfig {
    void setShortPwd(String shortPwd);
}
