/*
 * An implementation adds zero or more findings to the report passed in and returns nothing.
 */
package epay.checker;

/**
 * One check of the host environment; it adds what it finds to the report.
 */
public interface CheckItem {
    void check(CheckReport report);
}
