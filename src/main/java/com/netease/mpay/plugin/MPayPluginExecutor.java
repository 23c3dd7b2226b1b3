package com.netease.mpay.plugin;

/**
 * 插件执行器；params 为携带以下 REQ_ 键的请求串，结果通过 Callback 返回
 */
public interface MPayPluginExecutor {

    /**
     * 请求参数 当前SDK支持的版本
     */
    int VERSION = 3;

    /**
     * 请求参数 跳转网页的链接
     */
    String REQ_URL = "url";

    /**
     * 请求参数 操作
     */
    String REQ_METHOD = "m";

    /**
     * 请求参数 登录验证
     */
    String REQ_METHOD_AUTH = "auth";

    /**
     * 请求参数 H5支付
     */
    String REQ_METHOD_PAY_H5 = "payH5";

    /**
     * 请求参数 支付宝支付
     */
    String REQ_METHOD_PAY_ALI = "payAli";

    /**
     * 请求参数 信息（是否支持）
     */
    String REQ_METHOD_INFO = "info";

    /**
     * 请求参数 来源
     */
    String REQ_REFERRER = "referrer";

    /**
     * 请求参数 订单信息
     */
    String REQ_ORDER_INFO = "order";

    /**
     * 动作类型
     */
    Action getAction();

    /**
     * 调用SDK，发起请求
     *
     * @param params   请求的参数
     * @param callback 回调接口
     */
    void execute(String params, Callback callback);

    /**
     * 是否支持这个SDK
     *
     * @return true 支持，false 不支持
     */
    boolean isSupport();

    /**
     * 获取SDK扩展信息，根据信息类型，返回不同的格式的信息
     *
     * @param key 指定信息类型
     */
    String getExtraDataSync(String key);
}
