/*
 * Tries to load each listed class through the system class loader without initialising it. A class
 * that loads adds a Hook finding, and any failure counts as absent.
 */
package epay.checker;

/** Hooking frameworks loaded into the host process. */
public class HookCheck implements CheckItem {
    private static final String[] CLASSES = {"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS$2"};

    @Override
    public void check(CheckReport report) {
        for (String name : CLASSES) {
            try {
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                report.add("Hook", name);
            } catch (Throwable ignored) {
            }
        }
    }
}
