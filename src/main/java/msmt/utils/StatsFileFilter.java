/*
 * Chooser filter for statistics files ending in .stats.csv.
 */
package msmt.utils;

public class StatsFileFilter extends SuffixFileFilter {

    public StatsFileFilter() {
        super(".stats.csv", "Statistics files");
    }
}
