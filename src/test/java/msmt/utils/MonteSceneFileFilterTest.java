/*
 * Checks that a filter built from one scenario name accepts .nemo files with the same leading name
 * whatever their number, and rejects a different stem or another extension.
 */
package msmt.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MonteSceneFileFilterTest {

    @Test
    public void acceptsOnlyScenarioFilesOfTheSameSet() throws Exception {
        // A fresh temporary directory, so each createNewFile returns true; run2.nemo itself is
        // never created.
        File dir = Files.createTempDirectory("set").toFile();
        for (String name : new String[] {"run1.nemo", "run12.nemo", "other1.nemo", "run1.data.csv"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        MonteSceneFileFilter filter = new MonteSceneFileFilter("run2.nemo");
        assertTrue(filter.accept(new File(dir, "run1.nemo")));
        assertTrue(filter.accept(new File(dir, "run12.nemo")));
        assertFalse(filter.accept(new File(dir, "other1.nemo")));
        assertFalse(filter.accept(new File(dir, "run1.data.csv")));
    }
}
