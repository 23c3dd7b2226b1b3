/*
 * The last stage of the report path: it takes each report, plus a separate list of texts of
 * interest.
 */
package com.netease.epay.brick.rcollect;

import java.util.List;

/**
 * Does something with a report (logs, uploads).
 */
public interface IDisposer {
    void dispose(String info, Object scene);

    void foundCareList(List<String> careList);
}
