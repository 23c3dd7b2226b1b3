/*
 * Lower-cases the build fingerprint, hardware and model. If any of them matches a listed emulator
 * marker, it adds a single finding carrying the raw fingerprint. The context argument is not kept.
 */
package epay.checker;

import android.content.Context;
import android.os.Build;

/** The host runs on an emulator or a simulated device. */
public class EmulatorCheck implements CheckItem {

    public EmulatorCheck(Context context) {
    }

    @Override
    public void check(CheckReport report) {
        // String.valueOf turns a null field into "null", so toLowerCase never fails here.
        String fp = String.valueOf(Build.FINGERPRINT).toLowerCase();
        String hw = String.valueOf(Build.HARDWARE).toLowerCase();
        String model = String.valueOf(Build.MODEL).toLowerCase();
        if (fp.startsWith("generic") || fp.contains("emulator") || fp.contains("robolectric")
                || hw.contains("goldfish") || hw.contains("ranchu") || model.contains("sdk_gphone") || model.contains("emulator")) {
            report.add("Emulator", Build.FINGERPRINT);
        }
    }
}
