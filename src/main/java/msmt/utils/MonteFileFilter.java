/*
 * Chooser filter for Monte Carlo export files ending in .monte.xml.
 */
package msmt.utils;

public class MonteFileFilter extends SuffixFileFilter {

    public MonteFileFilter() {
        super(".monte.xml", "Monte Carlo export files");
    }
}
