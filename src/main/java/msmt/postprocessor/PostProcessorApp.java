/*
 * Starts the Swing Application Framework application and picks a mode from the command line. With
 * no readable input file it shows the interactive view; with one it runs a batch pass and exits.
 * The batch pass loads the matching scenarios beside the input file and processes their data
 * files. It then builds a report and writes a stats CSV and a summary text file into the input
 * file's directory. The framework calls initialize before startup, which is how nemoFile is set in
 * time for startup to choose the mode.
 */
package msmt.postprocessor;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.util.EventObject;
import java.util.List;

import javax.swing.table.TableModel;

import msmt.model.ControlPoint;
import msmt.model.Scenario;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class PostProcessorApp extends SingleFrameApplication {

    /**
     * Created in startup, and projectDirChanged relies on it, so that method needs startup to have
     * run first.
     */
    private ControlPoint controlPoint;
    private static final Logger logger = LogManager.getLogger(PostProcessorApp.class);
    /**
     * Set only when the first argument names a readable regular file. While it is null, startup
     * shows the view instead of batch processing.
     */
    private File nemoFile =null;
    
    /**
     * At startup show the main frame of the application, or batch process
     * the input file if one was given.
     */
    @Override protected void startup() {

        ResourceMap resourceMap = getContext().getResourceMap();
        String version = resourceMap.getString("Application.version");
        // The level comes from the debug.level system property and defaults to INFO. log4j's
        // Level.toLevel maps an unrecognised name to DEBUG.
        Level level = Level.toLevel(System.getProperty("debug.level", "INFO"));
        logger.setLevel(level);
        // The part of the runtime name before '@' is logged as the pid; on common JVMs that name
        // has the form pid@host.
        String id = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        logger.info("startup: PostProcessor " +version+", debug level "+logger.getLevel()+", pid:"+id);
        controlPoint = new ControlPoint();
        // The view is built in both modes, though only interactive mode shows it.
        PostProcessorView view = new PostProcessorView(this);

        // The listener always allows exit and only logs each stage.
        addExitListener(new Application.ExitListener() {
            @Override
            public boolean canExit(EventObject aEventObject) {
                logger.info("can EXIT");
                return true;
            }

            @Override
            public void willExit(EventObject aEventObject) {
                logger.info("will EXIT");
            }
        });

        if (nemoFile==null) {
            show(view);
        } else {
            logger.info("Batch processing file "+nemoFile);
            PostProcessorModel model = new PostProcessorModel();

            try {
                // The order matters: initialize fills the scene list, processStats parses each
                // entry's data file, and only then is the report built from the list. snapShot and
                // accumulate are called in that order before any output is produced.
                model.initialize(nemoFile);

                model.processStats();

                List<SceneEntry> sceneList = model.getSceneList();
                Report report = new Report(sceneList);
                report.snapShot();
                report.accumulate();

                // The first entry supplies the event name for both output files. If the list is
                // empty, get(0) throws, and the catch below logs it.
                Scenario scene = sceneList.get(0).scenario;
                StringBuilder statsPath = new StringBuilder(256);
                statsPath.append(nemoFile.getAbsoluteFile().getParent());
                statsPath.append(File.separator);
                statsPath.append(PostProcessorView.getExportFileName(scene.getEventName(),".stats.csv"));

                StringBuilder summaryPath = new StringBuilder(256);
                summaryPath.append(nemoFile.getAbsoluteFile().getParent());
                summaryPath.append(File.separator);
                summaryPath.append(PostProcessorView.getExportFileName(scene.getEventName(),".summary.txt"));

                // The report's table is written as CSV by dumpStats, along with header lines taken
                // from the first scenario.
                TableModel table = report.updateMonteTable();
                model.dumpStats(scene,table,statsPath.toString());

                // write scenario summary to file
                BufferedWriter summary =
                        new BufferedWriter(new FileWriter(summaryPath.toString()));
                summary.write(report.buildScenarioSummary());
                summary.close();
                
            } catch (Exception ex) {
                // Any failure in the batch steps is logged with the input path, and exit still
                // runs afterwards, so batch mode never falls through to the interactive view.
                logger.error("batch error file "+nemoFile.getAbsolutePath(),ex);
            }

            exit();
        }
    }

    @Override
    protected void initialize(String[] args) {
        super.initialize(args);
        // Only the first argument is examined. An unreadable or non-file path is logged and leaves
        // the application in interactive mode.
        if (args.length > 0) {
            File tmp = new File(args[0]);
            if (tmp.isFile() && tmp.canRead()) {
                nemoFile = tmp;
            } else {
                logger.error("Invalid argument supplied for input file: " + args[0]);
            }
        }
    }

    /**
     * No additional window configuration is done here.
     */
    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of PostProcessorApp
     */
    public static PostProcessorApp getApplication() {
        return Application.getInstance(PostProcessorApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(PostProcessorApp.class, args);
    }

    /**
     * Notifies the control point that the project dir has changed.
     */
    public void projectDirChanged() {
        controlPoint.changeProjectDir();
    }
}
