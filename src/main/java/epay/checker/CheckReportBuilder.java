/*
 * Joins findings as "check: finding" lines separated by newlines, e.g. "File: /sbin/su\nProxy:
 * h:8". An empty builder yields "".
 */
package epay.checker;

public class CheckReportBuilder implements CheckReport {
    private final StringBuilder sb = new StringBuilder();

    @Override
    public void add(String check, String finding) {
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append(check).append(": ").append(finding);
    }

    @Override
    public String getResult() {
        return sb.toString();
    }
}
