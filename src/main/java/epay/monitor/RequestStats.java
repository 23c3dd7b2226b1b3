/*
 * Plain per-request record with package access and no methods: whoever measures a request fills
 * the fields directly, and readers take them as they stand.
 */
package epay.monitor;

/**
 * Timing of one request, as SpeedNpmObserver keeps it (speeds in bytes per millisecond).
 */
class RequestStats {
    String url;
    long timestamp;
    long callTime;
    long speed;
    long upwardSpeed;
    long downwardSpeed;
}
