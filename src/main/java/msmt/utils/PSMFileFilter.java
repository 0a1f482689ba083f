/*
 * Chooser filter for platform/source/mode files ending in .psm.
 */
package msmt.utils;

public class PSMFileFilter extends SuffixFileFilter {

    public PSMFileFilter() {
        super(".psm", "Platform/source/mode files");
    }
}
