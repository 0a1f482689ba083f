/*
 * Runs the track generator inside the sample area's box limit. A track heading east must stay in
 * the box and come close to its east edge, while the same track without an area runs on past it.
 */
package msmt.model.trackgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.geo.Geo;

import java.util.List;

import msmt.model.Limits;
import msmt.model.SimArea;

import org.junit.Test;

public class TrackPointGeneratorTest {

    @Test
    public void trackTurnsBackAtItsLimit() {
        assertTrue(SimArea.loadSimAreas("data"));
        SimArea area = SimArea.get("SampleArea");
        Limits box = area.getLimitByName("box.lim");
        // 30 knots east from the centre of a box 0.2 degrees of longitude each side
        TrackDefinition def = new TrackDefinition("box.lim", false, 33.0, -119.0, 90, 30);

        List<Geo> track = TrackPointGenerator.getGeoList(area, def, 4 * 3600);
        // 14400 seconds and 241 points fit one point every 60 s, plus the start.
        assertEquals(241, track.size());
        double east = -180;
        for (Geo g : track) {
            assertTrue(box.contains(g.getLatitude(), g.getLongitude()));
            east = Math.max(east, g.getLongitude());
        }
        // The east edge is at −118.8 (0.2° east of −119.0), so the track must come within 0.05° of
        // it.
        assertTrue(east > -118.85);

        // Without an area, nothing turns the track back. 120 nautical miles at 33° N is about 2.4°
        // of longitude, so the last point, index 240, lies well past −118.0.
        List<Geo> free = TrackPointGenerator.getGeoList(null, def, 4 * 3600);
        assertTrue(free.get(240).getLongitude() > -118.0);
    }
}
