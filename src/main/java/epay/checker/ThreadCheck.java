/*
 * Scans the names of all live threads, ignoring case. It adds a Thread finding with the original
 * name for each one containing a listed marker.
 */
package epay.checker;

/** Threads of instrumentation tools in the host process. */
public class ThreadCheck implements CheckItem {
    @Override
    public void check(CheckReport report) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName().toLowerCase();
            if (name.contains("frida") || name.contains("gum-js") || name.contains("gmain")) {
                report.add("Thread", t.getName());
            }
        }
    }
}
