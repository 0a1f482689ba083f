/*
 * Tests how SpeciesStatBall.snapShot turns the levels passed to updateAnimat into sample arrays
 * and histogram bins. One snapshot gives a single IB array and one OB array per draw. A population
 * set above the number of animats supplied still bins each animat once, with a population factor
 * of 1.
 */
package msmt.postprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import msmt.model.ControlPoint;
import msmt.model.Species;
import msmt.model.SpeciesTable;

import org.junit.Test;

public class SpeciesStatBallTest {

    /**
     * The second test rewrites this scenario's trackPopulation, trackTotal and simPopulation
     * attributes. The relative path needs the project root as working directory.
     */
    private static final File RUN1 = new File("src/test/resources/sample/runs/run1.nemo");

    @Test
    public void snapShotKeepsEveryDraw() throws Exception {
        SpeciesTable.loadDefaultTable("data/species.csv");
        // two track-area animats in one direct draw; one sim-area animat drawn twice out of two
        SpeciesStatBall ball = new SpeciesStatBall(ControlPoint.readScenario(RUN1).getAnimalsRaw().get(0));
        ball.updateAnimat(1, 185, 3500, 1000);
        ball.updateAnimat(2, 150, 3500, 1000);
        ball.updateAnimat(3, 205, 3500, 1000);
        ball.updateAnimat(4, 205, 3500, 1000);

        ball.snapShot();

        assertEquals(1, ball.getIBSELSamples().size());
        assertArrayEquals(new double[] {185, 150}, ball.getIBSELSamples().get(0), 1e-9);
        // SPL is kept only below TTS
        assertArrayEquals(new double[] {0, 150}, ball.getIBSPLSamples().get(0), 1e-9);
        List<double[]> obSEL = ball.getOBSELSamples();
        assertEquals(2, obSEL.size());
        assertEquals(2, ball.getOBSPLSamples().size());
        // Each OB draw holds a single level.
        assertArrayEquals(new double[] {205}, obSEL.get(1), 1e-9);
        // These asserts put 205 in OBSEL bin 85 and 150 in IBSPL bin 30, each 120 below the level.
        // The 205 from both draws is binned, while the 185 zeroed in the SPL array adds nothing to
        // bin 30.
        assertEquals(2, ball.getOBSELBins()[85]);
        assertEquals(1, ball.getIBSPLBins()[30]);
    }

    @Test
    public void populationAboveItsAnimatsBinsEachAnimatOnce() throws Exception {
        SpeciesTable.loadDefaultTable("data/species.csv");
        File nemo = File.createTempFile("run", ".nemo");
        // If this text does not match run1.nemo exactly, the copy keeps the original populations
        // and the test no longer covers the raised ones.
        Files.write(nemo.toPath(), new String(Files.readAllBytes(RUN1.toPath()), StandardCharsets.UTF_8)
                .replace("trackPopulation=\"2\" trackTotal=\"2\" simPopulation=\"1\"",
                        "trackPopulation=\"3\" trackTotal=\"2\" simPopulation=\"5\"")
                .getBytes(StandardCharsets.UTF_8));
        Species species = ControlPoint.readScenario(nemo).getAnimalsRaw().get(0);
        SpeciesStatBall ball = new SpeciesStatBall(species);
        for (int id = 1; id <= 4; id++) {
            ball.updateAnimat(id, 150, 3500, 1000);
        }

        ball.snapShot();

        assertEquals(1, ball.getIBSELSamples().size());
        // Only two of the four animats fill the IB array; the single OB draw bins the other two
        // once each, in bin 30 for level 150.
        assertArrayEquals(new double[] {150, 150}, ball.getIBSELSamples().get(0), 1e-9);
        assertEquals(1, ball.getOBSELSamples().size());
        assertEquals(2, ball.getOBSELBins()[30]);
        assertEquals(1, ball.getPopulationFactor());
        // The species object also reports IB and OB population factors of 1.
        assertEquals(1, species.getIBPF());
        assertEquals(1, species.getOBPF());
    }
}
