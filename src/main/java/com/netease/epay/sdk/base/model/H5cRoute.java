package com.netease.epay.sdk.base.model;

/**
 * h5c 相关信息
 */
public class H5cRoute {
    /**
     * h5c 内的路由标记
     */
    public String scene;
    /**
     *  是否命中 h5c：0，1
     */
    public int hitResult;
    /**
     * h5链接
     */
    public String h5Url;
}
