package msmt.postprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import msmt.model.ControlPoint;
import msmt.model.SpeciesTable;

import org.junit.Test;

public class SpeciesStatBallTest {

    @Test
    public void snapShotKeepsEveryDraw() throws Exception {
        SpeciesTable.loadDefaultTable("data/species.csv");
        // two track-area animats in one direct draw; one sim-area animat drawn twice out of two
        SpeciesStatBall ball = new SpeciesStatBall(ControlPoint.readScenario(
                new File("src/test/resources/sample/runs/run1.nemo")).getAnimalsRaw().get(0));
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
        assertArrayEquals(new double[] {205}, obSEL.get(1), 1e-9);
        assertEquals(2, ball.getOBSELBins()[85]);
        assertEquals(1, ball.getIBSPLBins()[30]);
    }
}
