/*
 * Loads the sim areas once from the data folder and checks the sample area's limit polygons:
 * lookup by file name, point tests, area, corner points and a grown bounding box.
 */
package msmt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LimitsTest {

    private static SimArea area;

    @BeforeClass
    public static void load() {
        assertTrue(SimArea.loadSimAreas("data"));
        area = SimArea.get("SampleArea");
    }

    @Test
    public void areaLoadsItsLimitFiles() {
        assertEquals("ops.lim", area.getOpsLimits().getName());
        assertNull(area.getLimitByName("none.lim"));
        // A folder without area data makes loadSimAreas return false.
        assertFalse(SimArea.loadSimAreas("src"));
    }

    @Test
    public void containsOnlyPointsInsidePolygon() {
        Limits box = area.getLimitByName("box.lim");
        // The first point is the box centre. 33.3 lies north of the 33.2 edge and -118.7 east of
        // the box.
        assertTrue(box.contains(33.0, -119.0));
        assertFalse(box.contains(33.3, -119.0));
        assertFalse(box.contains(33.0, -118.7));
        assertTrue(Limits.root.contains(-60, 170));
    }

    @Test
    public void areaAndBoundingBox() {
        Limits box = area.getLimitByName("box.lim");
        // 0.4 degrees of latitude by 0.4 of longitude at 33 degrees north
        assertEquals(0.4 * 111.32 * 0.4 * 111.32 * Math.cos(Math.toRadians(33)), box.getAreaKm2(), 1e-6);
        assertEquals(33.2, box.getNorthWestPoint().getLatitude(), 0);
        assertEquals(-119.2, box.getNorthWestPoint().getLongitude(), 0);
        assertEquals(32.8, box.getSouthEastPoint().getLatitude(), 0);

        // 11.132 km is 0.1° of latitude at 111.32 km per degree, so north moves from 33.2 to 33.3
        // and south from 32.8 to 32.7.
        Limits bigger = box.createBoundingBoxLimit(11.132);
        assertEquals(33.3, bigger.getNorthWestPoint().getLatitude(), 1e-9);
        assertEquals(32.7, bigger.getSouthEastPoint().getLatitude(), 1e-9);
        assertTrue(bigger.contains(33.25, -119.0));
    }
}
