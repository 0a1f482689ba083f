package msmt.postprocessor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnimatStatBallTest {

    @Test
    public void selSumsPowerWithinBandAndSPLKeepsPeak() {
        AnimatStatBall a = new AnimatStatBall(1);
        a.accumulate(180, 1.0, 1000);
        a.accumulate(180, 1.0, 500);
        a.accumulate(170, 0.5, 3500);
        // two 180 dB pulses in the low band sum to about 183; the mid band holds about 167
        assertEquals(180 + 10 * Math.log10(2), a.getMaxSEL(), 1e-9);
        assertEquals(180, a.getMaxSPL(), 0);
        assertEquals(3, a.getCount());
    }
}
