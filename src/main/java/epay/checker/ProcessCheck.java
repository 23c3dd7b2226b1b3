/*
 * Reads this process's memory map line by line and adds a Process finding for the first line that
 * names a listed tool, then stops. A map that cannot be read adds nothing.
 */
package epay.checker;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/** Libraries of instrumentation tools mapped into the host process. */
public class ProcessCheck implements CheckItem {

    public ProcessCheck(Context context) {
    }

    @Override
    public void check(CheckReport report) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Matching ignores case, but the finding keeps the original line, trimmed.
                String l = line.toLowerCase();
                if (l.contains("frida") || l.contains("xposed") || l.contains("substrate")) {
                    report.add("Process", line.trim());
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
