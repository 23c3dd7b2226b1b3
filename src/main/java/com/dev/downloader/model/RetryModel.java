/*
 * Per-task retry counters, all behind the instance lock. Write retries are a budget of three that
 * reset restores whenever a new response body starts. retryState counts retries on the current url
 * and is zeroed each time markResolveMode starts another HTTPDNS round, whose count is kept in
 * resolveModeRetry. Once markRetryFailState is called, inRetryState stays false for good.
 */
package com.dev.downloader.model;

/**
 * Retry bookkeeping of one item task: the write retries while streaming a body, the retries on the
 * current url, and the HTTPDNS (resolve) mode rounds.
 */
public class RetryModel {
    /** Write retries allowed after a broken body stream, counted again from each new response. */
    static final int MAX_WRITE_RETRY = 3;

    /**
     * Retries taken since the last reset.
     */
    private int writeRetry = 0;
    private short retryState = 0;
    private boolean retryFailed = false;
    private boolean resolveMode = false;
    private short resolveModeRetry = 0;

    /**
     * Takes one write retry; false once the budget is used up.
     */
    public synchronized boolean writeRetry() {
        // With a budget of 3 the first three calls return true and the rest false until reset.
        if (writeRetry >= MAX_WRITE_RETRY) {
            return false;
        }
        ++writeRetry;
        return true;
    }

    /**
     * A response body has started to arrive: the write retry budget starts again.
     */
    public synchronized void reset() {
        writeRetry = 0;
    }

    /** One more retry on the current url. */
    public synchronized void markRetryState() {
        ++retryState;
    }

    /** Retrying has given up; the task is failing. */
    public synchronized void markRetryFailState() {
        retryFailed = true;
    }

    public synchronized short retryState() {
        return retryState;
    }

    public synchronized boolean inRetryState() {
        // False before the first retry and for good once retrying has failed.
        return !retryFailed && retryState > 0;
    }

    /**
     * Enters (another round of) HTTPDNS mode; the url retries count from zero on the new addresses.
     */
    public synchronized void markResolveMode() {
        resolveMode = true;
        ++resolveModeRetry;
        // Zeroing here makes the retry limit apply afresh to each HTTPDNS round.
        retryState = 0;
    }

    public synchronized boolean isResolveMode() {
        return resolveMode;
    }

    public synchronized short resolveModeRetry() {
        return resolveModeRetry;
    }
}
