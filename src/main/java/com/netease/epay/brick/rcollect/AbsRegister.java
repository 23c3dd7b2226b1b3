/*
 * Shared base for the check registers: register stores the analyzer and disposer, and onEvent
 * hands each event to the analyzer along with that disposer.
 */
package com.netease.epay.brick.rcollect;

import android.content.Context;

public abstract class AbsRegister implements IRegister, EventCallback {
    protected IAnalyzer analyzer;
    protected IDisposer disposer;

    @Override
    public void register(Context context, IAnalyzer analyzer, IDisposer disposer) {
        this.analyzer = analyzer;
        this.disposer = disposer;
    }

    /**
     * Relies on register having run first, since it uses the stored analyzer.
     */
    @Override
    public void onEvent(String info, Object scene) {
        analyzer.analyze(info, scene, disposer);
    }

}
