/*
 * One process-wide StringBuilder holds the running call's controller chain. Callers append to the
 * returned builder directly. clearCtrlSteps empties it in place, so every holder of the reference
 * sees the reset.
 */
package com.netease.epay.sdk.datac;

/**
 * The chain of controllers the running call went through, sent with its records.
 */
public class DataPointCaches {
    private static final StringBuilder CONTROLLER_STEPS = new StringBuilder();

    public static StringBuilder getControllerSteps() {
        return CONTROLLER_STEPS;
    }

    public static void clearCtrlSteps() {
        CONTROLLER_STEPS.setLength(0);
    }
}
