/*
 * Block disposer that behaves exactly like DefaultEpayDisposer except for the TAG it reports
 * under.
 */
package com.netease.epay.sdk.stable;

/**
 * Disposer of main-thread block reports: uploaded like crashes, under its own action.
 */
public class BlockDisposer extends DefaultEpayDisposer {

    public BlockDisposer() {
        TAG = "epaySdkBlockrelease";
    }
}
