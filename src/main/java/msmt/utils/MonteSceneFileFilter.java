package msmt.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the scenario files of one Monte Carlo set: .nemo files whose name, less the ending and
 * its trailing digits, is that of the given file. run1.nemo, run2.nemo and run12.nemo are one set.
 */
public class MonteSceneFileFilter implements FileFilter {

    private static final String SUFFIX = ".nemo";

    private final String setName;

    public MonteSceneFileFilter(String scenarioFileName) {
        setName = getSetName(scenarioFileName);
    }

    @Override
    public boolean accept(File f) {
        String name = f.getName();
        return f.isFile() && name.endsWith(SUFFIX) && getSetName(name).equals(setName);
    }

    private static String getSetName(String fileName) {
        String name = fileName;
        if (name.endsWith(SUFFIX)) {
            name = name.substring(0, name.length() - SUFFIX.length());
        }
        return name.replaceAll("\\d+$", "");
    }
}
