/*
 * A StatsBase subtype that declares no members of its own.
 */
package unnamed;

public interface AudioStatsSource extends StatsBase {
}
