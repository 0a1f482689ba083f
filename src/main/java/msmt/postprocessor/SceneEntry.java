/*
 * Groups one scenario with the file it was read from and its parsed data file. toString gives the
 * data file's name, or a fixed text when there is none.
 */
package msmt.postprocessor;

import java.io.File;

import msmt.model.Scenario;

public class SceneEntry {

    public final Scenario scenario;
    public final File scenarioPath;
    public final RawDataFile dataFile;

    public SceneEntry(Scenario aScenario, File aPath, RawDataFile aDataFile) {
        scenario = aScenario;
        scenarioPath = aPath;
        dataFile = aDataFile;
    }

    @Override
    public String toString() {
        if (dataFile!=null) {
            return dataFile.getName();
        }
        return "no scenario";
    }
}
