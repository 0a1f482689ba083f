/*
 * Reads the sample scenario run1.nemo through ControlPoint.readScenario and checks its fields, its
 * refusal of files that are not scenarios, the merging of duplicate species and the similarity
 * test that groups runs. Variants are made by plain text replacement in the XML, written to a temp
 * file, so the tests depend on the exact spelling of the elements and attributes in the sample
 * file.
 */
package msmt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ScenarioTest {

    private static final File RUN1 = new File("src/test/resources/sample/runs/run1.nemo");

    /** The sample scenario with each pair of texts replaced, in a file of its own. */
    private static File changed(String... fromTo) throws Exception {
        // Pairs are applied in order, and each replaces all occurrences, so fromTo must have an
        // even length or fromTo[i + 1] is out of bounds.
        String xml = new String(Files.readAllBytes(RUN1.toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < fromTo.length; i += 2) {
            xml = xml.replace(fromTo[i], fromTo[i + 1]);
        }
        File f = File.createTempFile("changed", ".nemo");
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static Scenario readChanged(String from, String to) throws Exception {
        return ControlPoint.readScenario(changed(from, to));
    }

    @Test
    public void readsScenarioFile() throws Exception {
        Scenario s = ControlPoint.readScenario(RUN1);
        assertEquals("Sample Event", s.getEventName());
        assertEquals("SampleArea", s.getOpAreaNameFromXML());
        // 7200000 ms, as asserted for the platform below, is 7200 s, which is two hours.
        assertEquals("02:00:00", s.getDuration().toString());
        assertEquals("05/01/26-08:00:00", String.format("%1$tD-%1$tT", s.getCreationTime()));
        Platform p = s.getPlatformList().get(0);
        assertEquals("P1", p.getPSMid());
        assertEquals(7200000L, p.getDuration().getDuration());
        Mode m = p.getSourcesRaw().get(0).getModesRaw().get(0);
        assertEquals("Ship A|Sonar|Search", m.getPSMName());
        // The source level is looked up by a key that joins the platform, source and mode ids with
        // bars.
        assertEquals(235.0, s.getSourceLevelbyMode("P1|S1|M1"), 0);
        assertEquals(5000.0, s.getMaxModeRadius(), 0);
        Species whale = s.getAnimalsRaw().get(0);
        assertEquals(4, whale.getTotalAnimats());
        assertEquals(1, whale.getIBPF());
        assertEquals(2, whale.getOBPF());
    }

    @Test
    public void refusesFileThatIsNoScenario() throws Exception {
        // Two inputs: a data CSV from the runs folder and a copy whose root element is renamed.
        // Each must be refused with a message that begins with its file name.
        for (File f : new File[] {new File(RUN1.getParent(), "run1.data.csv"),
                changed("<Scenario>", "<Other>", "</Scenario>", "</Other>")}) {
            try {
                ControlPoint.readScenario(f);
                fail("read " + f);
            } catch (Exception ex) {
                // The message is passed first so that a failure shows the actual text.
                assertTrue(ex.getMessage(), ex.getMessage().startsWith("Not a scenario file: " + f.getName()));
            }
        }
    }

    @Test
    public void mergeSameSpeciesSumsEntriesInFirstPlace() throws Exception {
        // Renaming code 2 to 1 makes two entries of one species. The merge must leave a single
        // entry in the first place, with the sums of the two: 4 animats from the whale plus 1 from
        // the other entry give 5.
        Scenario s = readChanged("code=\"2\"", "code=\"1\"");
        s.mergeSameSpecies();
        assertEquals(1, s.getAnimalsRaw().size());
        Species merged = s.getAnimalsRaw().get(0);
        assertTrue(merged.isMerged());
        assertEquals(3, merged.getTrackAreaPopulation());
        assertEquals(5, merged.getTotalAnimats());
        assertEquals(0.25, s.getDensity(merged), 1e-9);
    }

    @Test
    public void runsOfOneSetAreSimilarOthersAreNot() throws Exception {
        Scenario run1 = ControlPoint.readScenario(RUN1);
        // Runs of one set may differ in description, but not in op area, platform id or species
        // code.
        assertTrue(run1.isSimilar(readChanged("Two runs", "Another description")));
        assertFalse(run1.isSimilar(readChanged("<OpArea>SampleArea", "<OpArea>Elsewhere")));
        assertFalse(run1.isSimilar(readChanged("PSMid=\"P1\"", "PSMid=\"P2\"")));
        assertFalse(run1.isSimilar(readChanged("code=\"2\"", "code=\"3\"")));
    }
}
