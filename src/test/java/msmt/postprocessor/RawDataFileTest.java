/*
 * Tests RawDataFile.processData on the sample scenario. A bad record fails the whole file with an
 * IOException that names its line. A nearby animat's recorded level is replaced by a value derived
 * from the source. Mode filtering and the second argument limit which records are counted.
 */
package msmt.postprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import msmt.model.ControlPoint;
import msmt.model.Scenario;
import msmt.model.SpeciesTable;

import org.junit.Test;

public class RawDataFileTest {

    /**
     * One CSV record. The four %s slots take range, species code, animat ID and level in that
     * order, and the quoted field is the mode key that the filter map is matched against.
     */
    private static final String RECORD = "60,\"P1|S1|M1\",33.0,-119.0,10,3500,1000,%s,90,%s,%s,33.0,-118.99,-50,%s\n";

    private static Scenario scene() throws Exception {
        // The path is relative, so these tests must run with the project root as the working
        // directory.
        return ControlPoint.readScenario(new File("src/test/resources/sample/runs/run1.nemo"));
    }

    private static RawDataFile file(String content) throws Exception {
        File f = File.createTempFile("run", ".data.csv");
        Files.write(f.toPath(), content.getBytes());
        return new RawDataFile(f.getPath());
    }

    private static String record(int range, int species, int animat, double level) {
        return String.format(RECORD, range, species, animat, level);
    }

    @Test
    public void badRecordsFailTheFileNamingTheLine() throws Exception {
        String[][] cases = {
            {"# header\n60,P1,33.0\n", "Raw file contains invalid CSV record length 3 at line 2"},
            {record(1000, 5, 1, 180), "Species code 5 in file not in scenario, line 1"},
            {record(1000, 1, 5, 180), "Animat ID 5 bounds error, line 1"},
        };
        for (String[] c : cases) {
            try {
                file(c[0]).processData(scene(), 1);
                // fail throws an AssertionError, which the IOException catch does not take, so a
                // record that is accepted fails the test.
                fail(c[1]);
            } catch (IOException ex) {
                assertTrue(ex.getMessage(), ex.getMessage().startsWith(c[1]));
            }
        }
    }

    @Test
    public void nearbyAnimatGetsSourceLevelLessSpreading() throws Exception {
        SpeciesTable.loadDefaultTable("data/species.csv");
        // range 30 m and depth gap 40 m give a slant of 50 m; the pulse is 1 s, so SEL = level
        RawDataFile f = file(record(30, 1, 1, 100) + record(51, 1, 2, 100));
        f.processData(scene(), 1);
        SpeciesStatBall b = f.getSpeciesMap().get(1);
        b.snapShot();
        // 20·log10(50) ≈ 33.98, so the first animat's recorded 100 becomes about 201.02, while the
        // second, at range 51, keeps its 100.
        assertEquals(235 - 20 * Math.log10(50), b.getIBSELSamples().get(0)[0], 1e-9);
        assertEquals(100, b.getIBSELSamples().get(0)[1], 1e-9);
    }

    @Test
    public void filteredModesAndSkippedLinesAreNotCounted() throws Exception {
        RawDataFile f = file(record(1000, 1, 1, 180) + record(1000, 1, 2, 180) + record(1000, 1, 3, 180));
        // With 2 as the second argument, only one of the three identical records is counted.
        f.processData(scene(), 2);
        assertEquals(1, f.getSpeciesMap().get(1).getTotalSpeciesHits());

        f.setFilterList(Collections.singletonMap("P1|S1|M1", "P1|S1|M1"));
        // The same object is processed again and its count falls to 0, so a second run does not
        // add to the first. The filter key equals the records' mode, and no record is counted.
        f.processData(scene(), 1);
        assertEquals(0, f.getSpeciesMap().get(1).getTotalSpeciesHits());
    }
}
