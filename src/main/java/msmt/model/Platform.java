package msmt.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import msmt.model.trackgen.TrackDefinition;
import msmt.model.trackgen.TrackPointGenerator;
import msmt.utils.Duration;

/**
 * One platform of a scenario: its sources, its track and when it runs.
 */
public class Platform {

    private String name;
    private String psmId;
    private int repeatCount = 1;
    private final List<Source> sources = new ArrayList<Source>();
    private final TrackDefinition trackDef;
    private final long startMillis;
    private final Duration duration;

    Platform(String aName, String id, TrackDefinition def, long start, Duration aDuration) {
        name = aName;
        psmId = id;
        trackDef = def;
        startMillis = start;
        duration = aDuration;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getPSMid() {
        return psmId;
    }

    public void setPSMid(String id) {
        psmId = id;
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    public List<Source> getSourcesRaw() {
        return sources;
    }

    public TrackDefinition getTrackDef() {
        return trackDef;
    }

    /** The area's ops limits for an ops-bounded track, else the limit the track names. */
    public Limits getTrackLimits(SimArea area) {
        return TrackPointGenerator.getTrackLimits(area, trackDef);
    }

    /** The milliseconds from the scenario start, as a Date. */
    public Date getStartTime() {
        return new Date(startMillis);
    }

    public Duration getDuration() {
        return duration;
    }
}
