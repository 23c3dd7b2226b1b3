/*
 * Holds the remote degrade configuration, one Gson-mapped rule per SDK feature, and applies a rule
 * at runtime. processRuleResult first checks the user's account type, then the current page name,
 * then the rule type, which can open a backup H5 page, show a toast, or do nothing. It returns
 * whether the feature counts as degraded.
 */
package com.netease.epay.sdk.base.model;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.api.IDemotePage;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import java.util.ArrayList;

public class DemoteCfgData {
    public static final String RESULT_TYPE_GRAY = "gray";
    public static final String RESULT_TYPE_BACKUP = "backup";
    public static final String RESULT_TYPE_PROTECT = "protect";
    public static final String RESULT_TYPE_HIDE = "hide";

    //收银台支付降级
    @SerializedName("SDK_EBANK_PAY_DEGRADE")
    public RuleResult ebankPayDegrade;

    //H5C禁用缓存配置
    @SerializedName("SDK_H5C_DISABLE_CACHE_CONFIG")
    public RuleResult disableH5cWebViewCacheConfig;

    //H5C性能监控
    @SerializedName("SDK_H5C_PERFORMANCE_CONFIG")
    public H5CPerformanceConfigResult h5cPerformanceConfig;

    //开通免密降级
    @SerializedName("SDK_SIGN_PAY_DEGRADE")
    public RuleResult signPayDegrade;

    //设置支付密码降级
    @SerializedName("SDK_SET_PWD_DEGRADE")
    public RuleResult setPwdDegrade;

    //忘记支付密码降级
    @SerializedName("SDK_FORGET_PWD_DEGRADE")
    public RuleResult forgetPwdDegrade;

    //修改支付密码降级
    @SerializedName("SDK_MODIFY_PWD_DEGRADE")
    public RuleResult modifyPwdDegrade;

    //实名认证降级
    @SerializedName("SDK_FACE_DEGRADE")
    public RuleResult faceDegrade;

    //境外支付
    @SerializedName("SDK_ABROAD_PAY_DEGRADE")
    public RuleResult abroadPayDegrade;

    //支付挽留降级
    @SerializedName("SDK_PAY_RETAIN_DEGRADE")
    public RuleResult payRetainDegrade;

    //自动续费降级
    @SerializedName("SDK_AUTO_RENEWAL_DEGRADE")
    public RuleResult autoRenewalDegrade;

    //添加银行卡降级
    @SerializedName("SDK_ADD_CARD_DEGRADE")
    public RuleResult addCardDegrade;

    //绑卡升级降级
    @SerializedName("SDK_ADD_CARD_UPGRADE_DEGRADE")
    public RuleResult addCardUpgradeDegrade;

    //绑定账号降级
    @SerializedName("SDK_BIND_ACCOUNT_DEGRADE")
    public RuleResult bindAccountDegrade;

    //充值降级
    @SerializedName("SDK_CHARGE_DEGRADE")
    public RuleResult chargeDegrade;

    //提现降级
    @SerializedName("SDK_WITHDRAW_DEGRADE")
    public RuleResult withdrawDegrade;

    //域名检查配置
    @SerializedName("SDK_HOST_CHECKER")
    public RuleResult hostChecker;

    //横竖屏降级
    @SerializedName("SDK_SCREEN_ORIENTATION_DEGRADE")
    public RuleResult screenOrientationDegrade;

    //Sentry埋点配置
    @SerializedName("SDK_SENTRY_TRACK_EVENTS_CONFIG")
    public RuleResult sentryTrackEventsConfig;

    //哨兵埋点配置
    @SerializedName("SDK_SHAOBING_TRACK_EVENTS_CONFIG")
    public RuleResult shaobingTrackEventsConfig;

    // 稳定性监控配置
    @SerializedName("SDK_STABILITY_MONITOR")
    public StabilityMonitorRuleResult stabilityMonitor;

    // WebView配置
    @SerializedName("SDK_WEBVIEW_CONFIG")
    public WebViewConfigsResult webViewConfigsResult;

    /**
     * Any field may be absent from the JSON. processRuleResult copes with null lists and an empty
     * backupUrl.
     */
    public static class RuleResult {
        //降级类型：gray - 灰度 / backup - 跳转备份H5 / protect - toast提示 / hide - 隐藏
        public String type;
        //页面名称黑名单
        public ArrayList<String> blackPageList;
        //类型为链接跳转时的备份H5链接
        public String backupUrl;
        //类型为toast提示时的文案
        public String tips;
        //用户黑名单
        public ArrayList<String> blackList;
        //跳转备份H5链接时，需要拼接的orderId，不传，代表不拼
        public String orderId;
    }

    public static class StabilityMonitorRuleResult {
        public boolean enableBlock;
        public boolean enableJavaCrash;
        public long blockThreshold;
    }

    public static class WebViewConfigsResult {
        public String whiteScreenJs;
        /**
         * Stays 6000 when the JSON omits it, because Gson uses the implicit no-arg constructor,
         * which runs field initializers.
         */
        public long whiteScreenDelayTime = 6000;
        public int mixedContentMode;
    }

    public static class H5CPerformanceConfigResult extends RuleResult {
        public String performanceJsCode;
        public String performanceResultJsCode;
    }

    /**
     * For example, backupUrl /page?a=1 with orderId 42 gives /page?a=1&orderId=42. With no
     * orderId, or if building the URI throws, backupUrl is returned unchanged.
     */
    private static String getTargetUrl(RuleResult ruleResult) {
        String url = ruleResult.backupUrl;
        String orderId = ruleResult.orderId;

        if (TextUtils.isEmpty(orderId)) {
            return url;
        }

        try {
            Uri uri = Uri.parse(url);
            return uri.buildUpon()
                    .appendQueryParameter("orderId", orderId)
                    .build()
                    .toString();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * These checks are null-safe and compare the type exactly, so a missing or differently cased
     * type matches none of them.
     */
    public static boolean isBackup(RuleResult ruleResult) {
        return ruleResult != null && RESULT_TYPE_BACKUP.equals(ruleResult.type);
    }

    public static boolean isGray(RuleResult ruleResult) {
        return ruleResult != null && RESULT_TYPE_GRAY.equals(ruleResult.type);
    }

    public static boolean isProtect(RuleResult ruleResult) {
        return ruleResult != null && RESULT_TYPE_PROTECT.equals(ruleResult.type);
    }

    public static boolean processEbankPayDegrade(FragmentActivity activity) {
        if (BaseData.sCfgData != null) {
            //返回true代表降级，返回false代表不降级
            return processRuleResult(activity, BaseData.sCfgData.ebankPayDegrade);
        } else {
            return false;
        }
    }

    /**
     * @param activity
     * @param ruleResult
     * @return true: 降级生效 false：非降级状态
     */
    public static boolean processRuleResult(FragmentActivity activity, RuleResult ruleResult) {
        if (ruleResult == null) {
            return false;
        }
        // With no activity passed, the current top activity is used for the page check and for
        // launching or finishing.
        if (activity == null) {
            activity = (FragmentActivity) FrameworkActivityManager.getInstance().currentActivity();
        }
        // If the user's accountType is listed, the rule is skipped and false is returned before
        // any page or type check. With no credentials, nothing is skipped.
        if (ruleResult.blackList != null && BaseData.getBus().userCredentials != null && ruleResult.blackList.contains(BaseData.getBus().userCredentials.accountType)) {
            return false;
        }
        // A listed page name reports degraded without launching, toasting or finishing, whatever
        // the type.
        if (ruleResult.blackPageList != null && ruleResult.blackPageList.contains(activity.getClass().getSimpleName())) {
            return true;
        }
        // A backup rule with an empty backupUrl returns false, the same as no rule.
        if (RESULT_TYPE_BACKUP.equals(ruleResult.type)) {
            if (!TextUtils.isEmpty(ruleResult.backupUrl)) {
                String url = getTargetUrl(ruleResult);
                if (activity instanceof IDemotePage) {
                    ((IDemotePage) activity).gotoH5(url);
                } else {
                    WebViewActivity.launch(activity, url);
                }

                // Records a level-1 NEPDemoteLaunch event with the final URL, including any
                // appended orderId.
                SWBuilder swBuilder = new SWBuilder()
                        .action("NEPDemoteLaunch")
                        .extra("url", url);
                swBuilder.setLevel(1);
                PacManHelper.eat(swBuilder.build());

                activity.finish();
                return true;
            } else {
                return false;
            }
        } else if (RESULT_TYPE_PROTECT.equals(ruleResult.type)) {
            // The toast is shown but false is returned, so the caller continues the normal flow.
            ToastUtil.show(activity, ruleResult.tips);
            return false;
        } else if (RESULT_TYPE_HIDE.equals(ruleResult.type)) {
            return true;
        } else if (RESULT_TYPE_GRAY.equals(ruleResult.type)) {//默认是不降级，所以灰度传过来和没传一样
            return false;
        }
        // Gray, null and unrecognised types all end as not degraded.
        return false;
    }
}
