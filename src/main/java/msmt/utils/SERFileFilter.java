/*
 * Chooser filter for SER tables ending in .ser.csv.
 */
package msmt.utils;

public class SERFileFilter extends SuffixFileFilter {

    public SERFileFilter() {
        super(".ser.csv", "SER files");
    }
}
