/*
 * Holds the scenario entries for one run and drives the batch steps. initialize finds sibling
 * scenario files similar to a chosen one and pairs each with its data file. processStats parses
 * all data files in parallel and waits for every task, and dumpStats writes a table with scenario
 * header lines as a CSV. getSceneList hands out the same list these steps fill, so processStats
 * must come after initialize and only works on entries already present.
 */
package msmt.postprocessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.table.TableModel;

import msmt.model.ControlPoint;
import msmt.model.Scenario;
import msmt.utils.MonteSceneFileFilter;
import msmt.utils.NamedThreadFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PostProcessorModel {

    private static final Logger logger =
            LogManager.getLogger(PostProcessorModel.class);

    private List<SceneEntry> sceneList = new ArrayList<SceneEntry>();

    /**
     * Returns the live list, not a copy, so the next initialize call empties what callers hold.
     */
    public List<SceneEntry> getSceneList() {
        return sceneList;
    }
    
    /** Build the list of scenario entries that match the given scenario file */
    public void initialize(File sceneFile) throws Exception {

        // Cleared first so that repeated calls do not mix entries from different scenario sets.
        sceneList.clear();

        // get list of all matching scenario files
        File parent = sceneFile.getAbsoluteFile().getParentFile();
        // File.listFiles returns null when the parent is not a readable directory, and an empty
        // array when nothing matches the filter.
        File[] list = parent.listFiles(new MonteSceneFileFilter(sceneFile.getName()));

        if (list == null) {
            throw new Exception("no matching scenarios at input file destination");
        }

        // The chosen file is read once as the baseline for isSimilar. If the filter also accepts
        // the chosen file, it is compared with itself.
        Scenario rootScene = ControlPoint.readScenario(sceneFile);
        for (File f : list) {
            Scenario scene = ControlPoint.readScenario(f);
            if (scene.isSimilar(rootScene)) {
                logger.info("Loading Scenario "+f.getName());
                // Only an IOException raised inside this block is caught, and it drops just this
                // file. The list can therefore hold fewer entries than the similar scenarios
                // found.
                try {
                    RawDataFile r = new RawDataFile(f);
                    SceneEntry se = new SceneEntry(scene, f, r);
                    sceneList.add(se);
                    // The entry holds this same Scenario object, so the merge done after adding is
                    // visible through the entry.
                    scene.mergeSameSpecies();
                } catch (IOException ex) {
                    logger.error(ex.getMessage());
                }
            }
        }
    }

    public void processStats() {

        // A cached pool starts threads as needed, so every entry can be parsed at once rather than
        // queueing behind a fixed thread count.
        ExecutorService taskExe = 
                Executors.newCachedThreadPool(NamedThreadFactory.newThreadFactory("post-data-"));
        List<Future<String>> tasks = new ArrayList<Future<String>>();

        // process each data file using independent threads
        for (final SceneEntry entry : sceneList) {

            Future<String> t = taskExe.submit(new Callable<String>(){

                @Override
                public String call() throws Exception {
                    // A skip factor of 1 makes processData read every line of the data file.
                    entry.dataFile.processData(entry.scenario,1);
                    return "";
            }});
            tasks.add(t);
        }

        // Futures are awaited in submission order. A failed or interrupted task is only logged,
        // and the remaining tasks are still awaited.
        for (Future<String> nt: tasks) {
            if (nt!=null) {
                try {
                    nt.get(); // wait for finish
                } catch (InterruptedException ie) {
                    logger.warn("Interrupted!!!",ie);
                } catch (ExecutionException ee) {
                    logger.warn(ee.getMessage());
                }
            }
        }
        tasks.clear();
        // Shutdown comes after every future has been awaited, so no submitted work is cut short.
        taskExe.shutdown();
    }

    /**
     * If the file cannot be created, the error is logged and the method returns without writing.
     * Header lines start with '#' and the column-name line with '##'. Each row is written as its
     * cells' toString values joined by commas, without quoting.
     */
    public void dumpStats(Scenario scene, TableModel model, String statsPath) {

        PrintStream statsOut = null;
        try {
            statsOut = new PrintStream(statsPath);
        } catch (FileNotFoundException ex) {
            logger.error(ex);
            return;
        }

        statsOut.append("#FilePath=");
        statsOut.append(statsPath);
        statsOut.append("\n");

        statsOut.append("#FileCreate=");
        // DateFormat.getInstance formats the time in the default locale's short date and time
        // style.
        statsOut.append(DateFormat.getInstance().format(new Date()));
        statsOut.append("\n");
        
        statsOut.append("#EventName=");
        statsOut.append(scene.getEventName());
        statsOut.append("\n");

        statsOut.append("#OpArea=");
        statsOut.append(scene.getOpAreaNameFromXML());
        statsOut.append("\n");

        statsOut.append("#TimeFrame=");
        statsOut.append(scene.getTimeFrame());
        statsOut.append("\n");

        statsOut.append("#Duration=");
        statsOut.append(scene.getDuration().toString());
        statsOut.append("\n");


        int cols = model.getColumnCount();
        statsOut.append("##");
        for (int i=0; i<cols; i++)  {
            statsOut.append(model.getColumnName(i));
            if (i < cols-1) {
                statsOut.append(","); // normal
            } else {
                statsOut.append("\n"); // end of line
            }
        }

        int rows = model.getRowCount();
        for (int r=0; r<rows; r++) {
            for (int c=0; c<cols; c++) {
                statsOut.append(model.getValueAt(r, c).toString());
                if (c < cols-1) {
                    statsOut.append(","); // normal
                } else {
                    statsOut.append("\n"); // end of line
                }
            }
         }
        statsOut.close();
    }
}
