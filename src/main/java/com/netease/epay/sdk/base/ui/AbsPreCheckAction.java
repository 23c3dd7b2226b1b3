/*
 * The base for the step a flow runs on its entry screen. It holds that screen and the flow's
 * controller for execute().
 */
package com.netease.epay.sdk.base.ui;

import com.netease.epay.sdk.controller.BaseController;

/**
 * The work a CommonEntranceActivity does for a flow (checks and requests before its screens).
 * Subclasses have a public (SdkActivity, BaseController) constructor: they are made by name.
 */
public abstract class AbsPreCheckAction {
    protected final SdkActivity act;
    protected final BaseController baseController;

    public AbsPreCheckAction(SdkActivity act, BaseController controller) {
        this.act = act;
        this.baseController = controller;
    }

    /**
     * Called once, right after the entry screen constructs the action.
     */
    public abstract void execute();
}
