/*
 * Base of the chooser filters: passes folders and files whose lower-cased name ends with the
 * suffix given by the subclass.
 */
package msmt.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter showing folders and the files of one ending, ignoring case.
 */
public class SuffixFileFilter extends FileFilter {

    private final String suffix;
    private final String description;

    protected SuffixFileFilter(String aSuffix, String aDescription) {
        suffix = aSuffix;
        description = aDescription;
    }

    @Override
    public boolean accept(File f) {
        // Folders pass so the user can browse into them. Only the name is lower-cased, so the
        // suffix must be given in lower case.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(suffix);
    }

    @Override
    public String getDescription() {
        // For example "Scenario files (*.nemo)".
        return description + " (*" + suffix + ")";
    }
}
