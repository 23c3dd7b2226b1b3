/*
 * Starts a background thread that runs the system traceroute command against the service host and
 * streams its combined output to a listener, line by line. setListener both registers the listener
 * and starts the run, so each call starts another process. stop sets a shared flag and destroys
 * the most recently started process. The listener is called on the worker thread and receives a
 * closing null after the last line.
 */
package com.netease.mpay.widget;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServerUrls;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * The network test's route check: runs the system traceroute to the service host once a listener
 * is set, handing each output line to it and then null when the check has ended (also when the
 * device has no traceroute).
 */
public class NetTestChecker {
    public interface Listener {
        void onOutput(String value);
    }

    /**
     * volatile because these fields are written on the worker thread and read in stop on the
     * caller's thread, and the other way round.
     */
    private volatile Process process;
    private volatile boolean stopped;

    public void setListener(final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String host = new URL(ServerUrls.getServiceUrl()).getHost();
                    // -n skips reverse lookups and -m 15 caps the number of hops. Error output is
                    // merged in, so error text also reaches the listener.
                    process = new ProcessBuilder("traceroute", "-n", "-m", "15", host).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    // stopped is checked before each read, so lines are not delivered once stop
                    // has been seen, except from a read that was already in progress.
                    for (String line; !stopped && (line = reader.readLine()) != null; ) {
                        listener.onOutput(line);
                    }
                    reader.close();
                } catch (Exception e) {
                    Logger2.log("traceroute: " + e);
                    // When traceroute cannot be started, start throws IOException. It is reported
                    // here, before the closing null.
                    listener.onOutput("traceroute: " + e.getMessage());
                } finally {
                    // Runs after a normal end and after a failure alike, so the listener always
                    // gets exactly one null.
                    listener.onOutput(null);
                }
            }
        }, "NetTestChecker").start();
    }

    public void stop() {
        stopped = true;
        // Copied to a local so the null check and destroy use the same reference, even if the
        // worker writes the field meanwhile.
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }
}
