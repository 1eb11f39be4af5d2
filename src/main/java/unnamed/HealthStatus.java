/*
 * Health rating with three graded levels from GOOD to BAD, plus UNKNOWN.
 */
package unnamed;

public enum HealthStatus {
    GOOD,
    WARNING,
    BAD,
    UNKNOWN
}
