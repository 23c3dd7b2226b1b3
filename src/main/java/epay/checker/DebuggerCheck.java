/*
 * Adds one Debugger finding when a debugger is attached now or the process is waiting for one.
 */
package epay.checker;

import android.os.Debug;

/** A debugger attached to the host process. */
public class DebuggerCheck implements CheckItem {
    @Override
    public void check(CheckReport report) {
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
            report.add("Debugger", "a debugger is attached");
        }
    }
}
