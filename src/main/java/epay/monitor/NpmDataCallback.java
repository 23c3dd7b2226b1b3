/*
 * A single-method callback to which NpmManager passes each finished call's info as text.
 */
package epay.monitor;

/**
 * Receives the text summary of each monitored request.
 */
public interface NpmDataCallback {
    void onData(String msg);
}
