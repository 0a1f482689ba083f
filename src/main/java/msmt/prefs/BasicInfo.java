package msmt.prefs;

import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import msmt.model.SimArea;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The saved settings: the project folder, with its report sub folder, and the data directory,
 * which holds the species table and the op-area file.
 */
public class BasicInfo {

    private static final Logger logger = LogManager.getLogger(BasicInfo.class);

    public static final String REPORT_DIR = "reports";
    public static final String SPECIES_FILE = "species.csv";

    private static final String PROJECT_KEY = "projectDir";
    private static final String DATA_KEY = "dataDir";

    private final Preferences prefs = Preferences.userNodeForPackage(BasicInfo.class);

    private String projectDir = new File("").getAbsolutePath();
    private String dataDir = new File("data").getAbsolutePath();

    /** With load true the saved settings are read; where none are saved the defaults stay. */
    public BasicInfo(boolean load) {
        if (load) {
            projectDir = prefs.get(PROJECT_KEY, projectDir);
            dataDir = prefs.get(DATA_KEY, dataDir);
        }
    }

    public String getProjectDir() {
        return projectDir;
    }

    /** The project folder's name. */
    public String getProjectName() {
        return new File(projectDir).getName();
    }

    public void setProjectDir(String dir) throws IOException {
        setProjectDir(new File(dir));
    }

    /** Saves the project folder and creates its report sub folder. */
    public void setProjectDir(File dir) throws IOException {
        File reports = new File(dir, REPORT_DIR);
        if (!reports.isDirectory() && !reports.mkdirs()) {
            throw new IOException("Cannot create " + reports.getAbsolutePath());
        }
        projectDir = dir.getAbsolutePath();
        save(PROJECT_KEY, projectDir);
    }

    /** The project's report sub folder, where the choosers start. */
    public String getReportDir() {
        return new File(projectDir, REPORT_DIR).getAbsolutePath();
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dir) {
        dataDir = dir;
        save(DATA_KEY, dataDir);
    }

    /** True when the data directory holds the species table and the op-area file. */
    public boolean validateDataDir() {
        return new File(getSpeciesFilePath()).isFile() && new File(getSimAreaPath()).isFile();
    }

    public String getSpeciesFilePath() {
        return new File(dataDir, SPECIES_FILE).getPath();
    }

    /** The op-area file; its folder holds a folder of limit files for each area. */
    public String getSimAreaPath() {
        return new File(dataDir, SimArea.SIM_AREA_FILE).getPath();
    }

    private void save(String key, String value) {
        prefs.put(key, value);
        try {
            prefs.flush();
        } catch (BackingStoreException ex) {
            logger.error("settings not saved: " + ex.getMessage());
        }
    }
}
