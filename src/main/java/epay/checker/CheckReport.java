/*
 * The collector that all check items write to; getResult gives everything added so far.
 */
package epay.checker;

/**
 * Findings of the host checks; the result is empty when nothing was found.
 */
public interface CheckReport {
    void add(String check, String finding);

    String getResult();
}
