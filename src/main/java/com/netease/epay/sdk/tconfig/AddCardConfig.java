/*
 * Maps a card-flow entry type to the texts of the flow's first page. Each call builds a new
 * config, so callers never share one.
 */
package com.netease.epay.sdk.tconfig;

/**
 * Texts and switches of the card flow for each entry type of the "card" controller: 3 add a card,
 * 4/11 upgrade the identity, 5 verify the identity, 6/7 reset the payment password (with cards /
 * without), 8 sign a card again, 9 deposit, 10 withdraw, 12 add a card of one bank, 13 add a card
 * that may be skipped.
 */
public class AddCardConfig {
    public int type;
    public String titleFirstPage;
    public String tipsFirstPage;
    public String tipsFirstVerifyHomeAddCard;
    /**
     * Defaults to true; only type 8 turns it off and hides the name on the first page.
     */
    public boolean isShowNameFirstPage = true;

    public static AddCardConfig getAddCardConfigByType(int type) {
        AddCardConfig config = new AddCardConfig();
        config.type = type;
        // Types 3, 12 and 13, and any unknown number, fall to default and get the generic add-card
        // texts; 4 and 11 share the upgrade texts.
        switch (type) {
            case 4:
            case 11:
                config.titleFirstPage = "升级实名信息";
                config.tipsFirstPage = "请绑定本人银行卡完成实名升级";
                break;
            case 5:
                config.titleFirstPage = "验证身份";
                config.tipsFirstPage = "请绑定本人银行卡验证身份";
                break;
            case 6:
            case 7:
                config.titleFirstPage = "找回支付密码";
                config.tipsFirstPage = "请选择一张银行卡验证身份";
                // Set only for types 6 and 7; it stays null for every other type.
                config.tipsFirstVerifyHomeAddCard = "使用新银行卡验证";
                break;
            case 8:
                config.titleFirstPage = "重新签约银行卡";
                config.tipsFirstPage = "请重新验证银行卡信息";
                config.isShowNameFirstPage = false;
                break;
            case 9:
                config.titleFirstPage = "添加充值银行卡";
                config.tipsFirstPage = "请绑定本人银行卡";
                break;
            case 10:
                config.titleFirstPage = "添加提现银行卡";
                config.tipsFirstPage = "请绑定本人银行卡";
                break;
            default:
                config.titleFirstPage = "添加银行卡";
                config.tipsFirstPage = "请绑定本人银行卡";
                break;
        }
        return config;
    }
}
