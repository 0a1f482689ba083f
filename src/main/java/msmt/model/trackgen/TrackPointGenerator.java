package msmt.model.trackgen;

import com.bbn.openmap.geo.Geo;

import java.util.ArrayList;
import java.util.List;

import msmt.model.Limits;
import msmt.model.SimArea;

/**
 * Builds a platform's track from its definition.
 */
public final class TrackPointGenerator {

    private static final double STEP_SECONDS = 60.0;
    private static final double METERS_PER_SECOND_PER_KNOT = 1852.0 / 3600.0;
    private static final double METERS_PER_DEGREE = 111320.0;

    private TrackPointGenerator() {
    }

    /** The area's ops limits for an ops-bounded track, else the limit the track names. */
    public static Limits getTrackLimits(SimArea area, TrackDefinition def) {
        if (def.isOpsBounds()) {
            return area.getOpsLimits();
        }
        return area.getLimitByName(def.getLimitFileName());
    }

    /**
     * The track as one point a minute, from the start position along the course at the speed
     * until endSeconds. Where the next point would leave the track's limits the course turns
     * back. A null area sets no limit.
     */
    public static List<Geo> getGeoList(SimArea area, TrackDefinition def, double endSeconds) {
        Limits limits = (area == null) ? null : getTrackLimits(area, def);
        double step = def.speed * METERS_PER_SECOND_PER_KNOT * STEP_SECONDS / METERS_PER_DEGREE;
        double course = def.course;
        Geo position = new Geo(def.latitude, def.longitude);
        List<Geo> track = new ArrayList<Geo>();
        track.add(position);
        for (double t = STEP_SECONDS; t <= endSeconds; t += STEP_SECONDS) {
            Geo next = move(position, course, step);
            if (limits != null && !limits.contains(next.getLatitude(), next.getLongitude())) {
                course = (course + 180.0) % 360.0;
                next = move(position, course, step);
            }
            position = next;
            track.add(position);
        }
        return track;
    }

    /** Moves the given number of degrees of latitude along the course, on a flat earth. */
    private static Geo move(Geo from, double course, double degrees) {
        double lat = from.getLatitude() + degrees * Math.cos(Math.toRadians(course));
        double lon = from.getLongitude() + degrees * Math.sin(Math.toRadians(course))
                / Math.cos(Math.toRadians(from.getLatitude()));
        return new Geo(lat, lon);
    }
}
