package msmt.model.trackgen;

/**
 * Where a platform's track starts, its course (degrees) and speed (knots), and the limits it
 * keeps to.
 */
public class TrackDefinition {

    private final String limitFileName;
    private final boolean opsBounds;
    final double latitude;
    final double longitude;
    final double course;
    final double speed;

    public TrackDefinition(String limits, boolean ops, double lat, double lon, double aCourse,
            double aSpeed) {
        limitFileName = limits;
        opsBounds = ops;
        latitude = lat;
        longitude = lon;
        course = aCourse;
        speed = aSpeed;
    }

    public String getLimitFileName() {
        return limitFileName;
    }

    public boolean isOpsBounds() {
        return opsBounds;
    }
}
