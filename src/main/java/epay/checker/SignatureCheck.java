/*
 * Adds a Signature finding only when Build.TAGS contains test-keys. A null TAGS adds nothing, and
 * no other property is read.
 */
package epay.checker;

/** The host runs with the platform's debug signing switch on (ro.debuggable / test-keys build). */
public class SignatureCheck implements CheckItem {
    @Override
    public void check(CheckReport report) {
        String tags = android.os.Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            report.add("Signature", "system signed with test-keys");
        }
    }
}
