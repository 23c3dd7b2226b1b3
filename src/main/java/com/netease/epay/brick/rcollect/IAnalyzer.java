/*
 * Sits between a check and a disposer: each analyze call is given the disposer that should receive
 * the report.
 */
package com.netease.epay.brick.rcollect;

import java.util.List;

/**
 * Looks at a report, hands it to the disposer, and names the texts it cares about.
 */
public interface IAnalyzer {
    void analyze(String info, Object scene, IDisposer disposer);

    List<String> careAbout();
}
