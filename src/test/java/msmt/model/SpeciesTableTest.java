/*
 * Loads the species table once from data/species.csv and checks species 1's exposure bands and
 * dose curve, and that unknown codes find nothing, by number or by text.
 */
package msmt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpeciesTableTest {

    @BeforeClass
    public static void load() throws Exception {
        SpeciesTable.loadDefaultTable("data/species.csv");
    }

    @Test
    public void thresholdsSplitAtTTSAndPTS() {
        SpeciesTable.SpeciesEntry whale = SpeciesTable.lookUpEntry(1);
        // The bands are half-open: below 180 is non-TTS, 180 up to below 200 is TTS, and 200 and
        // above is PTS.
        assertTrue(whale.isNonTTS(179.9));
        assertFalse(whale.isNonTTS(180));
        assertTrue(whale.isTTS(180));
        assertTrue(whale.isTTS(199.9));
        assertFalse(whale.isTTS(200));
        assertTrue(whale.isPTS(200));
        assertFalse(whale.isPTS(199.9));
    }

    @Test
    public void riskFunctionIsZeroAtBaseAndHalfAtK() {
        // The same entry is found with the code given as text.
        SpeciesTable.SpeciesEntry whale = SpeciesTable.lookUpEntry("1");
        assertEquals(0.0, whale.getDoseCurve(120), 0);
        assertEquals(0.0, whale.getDoseCurve(100), 0);
        assertEquals(0.5, whale.getDoseCurve(165), 1e-12);
        // With base 120 and K 165 the value is 1/(1+(45/(150.5−120))^10). At 165 the ratio is 1,
        // which gives the 0.5 above.
        assertEquals(1.0 / (1.0 + Math.pow(45.0 / 30.5, 10)), whale.getDoseCurve(150.5), 1e-12);
    }

    @Test
    public void unknownCodesFindNoEntry() {
        assertNull(SpeciesTable.lookUpEntry(99));
        assertNull(SpeciesTable.lookUpEntry("whale"));
        // A Species built with an unknown code reports INVALID as its common name.
        assertEquals("INVALID", new Species(99, 1, 1, 0, 0, 0).getCommonName());
    }
}
