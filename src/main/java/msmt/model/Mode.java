package msmt.model;

import msmt.utils.Duration;

/**
 * One mode of a source, named platform|source|mode.
 */
public class Mode {

    private final String psmId;
    private final String psmName;
    private final Duration duration;
    final double sourceLevel;
    final double radius;

    Mode(String id, String name, Duration aDuration, double level, double aRadius) {
        psmId = id;
        psmName = name;
        duration = aDuration;
        sourceLevel = level;
        radius = aRadius;
    }

    public String getPSMid() {
        return psmId;
    }

    public String getPSMName() {
        return psmName;
    }

    /** A copy, so a caller adding to it leaves this mode's duration as it is. */
    public Duration getDuration() {
        return new Duration(duration.getDuration());
    }
}
