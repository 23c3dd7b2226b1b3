/*
 * Lets a pay method report whether the chooser should show its description.
 */
package com.netease.epay.sdk.base.model;

/**
 * A pay method that decides itself whether the chooser shows its description.
 */
public interface IPayChooserExpand {
    boolean showDesc();
}
