/*
 * Runs a fixed set of environment checks on the host app and returns their combined report as a
 * string. init must run first: it records the target SDK level and rebuilds the shared static list
 * of checks. checkHost then walks that list in order, with each check writing into one new report.
 */
package com.netease.epay.sdk.host;

import android.content.Context;

import epay.checker.DebuggerCheck;
import epay.checker.EmulatorCheck;
import epay.checker.ProxyCheck;
import epay.checker.CheckReportBuilder;
import epay.checker.SignatureCheck;
import epay.checker.CheckItem;
import epay.checker.CheckReport;
import epay.checker.HookCheck;
import epay.checker.PackageCheck;
import epay.checker.FileCheck;
import epay.checker.ProcessCheck;
import epay.checker.ThreadCheck;

import java.util.ArrayList;
import java.util.List;

public class HostChecker {
    public static int targetSdkVersion;
    /**
     * Shared by all callers and filled only by init, so calling checkHost before init runs no
     * checks at all.
     */
    private static List<CheckItem> checkerList = new ArrayList<>();

    public static String checkHost() {
        // A fresh report is made on each call, so results from earlier calls never carry over.
        CheckReport checkReport = new CheckReportBuilder();
        for (CheckItem checkItem : checkerList) {
            checkItem.check(checkReport);
        }
        return checkReport.getResult();
    }

    public static void init(Context context) {
        // The application context is passed to the checks instead of whatever context the caller
        // gave.
        context = context.getApplicationContext();

        targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // Clearing first means a repeated init still leaves exactly nine checks, not a doubled
        // list.
        checkerList.clear();
        checkerList.add(new DebuggerCheck());
        checkerList.add(new FileCheck(context));
        checkerList.add(new SignatureCheck());
        checkerList.add(new ProxyCheck());
        checkerList.add(new ThreadCheck());
        checkerList.add(new PackageCheck(context));
        checkerList.add(new EmulatorCheck(context));
        checkerList.add(new HookCheck());
        checkerList.add(new ProcessCheck(context));
    }
}
