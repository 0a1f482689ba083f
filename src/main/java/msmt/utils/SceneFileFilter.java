/*
 * Chooser filter for scenario files ending in .nemo.
 */
package msmt.utils;

public class SceneFileFilter extends SuffixFileFilter {

    public SceneFileFilter() {
        super(".nemo", "Scenario files");
    }
}
