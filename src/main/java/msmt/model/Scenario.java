package msmt.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import msmt.utils.Duration;

/**
 * One run's scenario, as read from its scenario file by ControlPoint.readScenario.
 */
public class Scenario {

    String eventName;
    String description;
    String analystName;
    String builderInfo;
    String psmInfo;
    String opAreaName;
    String timeFrame;
    Date creationTime;
    Date startTime;
    Duration duration;
    final List<Platform> platforms = new ArrayList<Platform>();
    final List<Species> animals = new ArrayList<Species>();

    Scenario() {
    }

    public String getEventName() {
        return eventName;
    }

    public String getDescription() {
        return description;
    }

    public String getAnalystName() {
        return analystName;
    }

    public String getBuilderInfoFromXML() {
        return builderInfo;
    }

    public String getPSMInfoFromXML() {
        return psmInfo;
    }

    public String getOpAreaNameFromXML() {
        return opAreaName;
    }

    public String getTimeFrame() {
        return timeFrame;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Duration getDuration() {
        return duration;
    }

    /** The live list. */
    public List<Platform> getPlatformList() {
        return platforms;
    }

    /** The live list. */
    public List<Species> getAnimalsRaw() {
        return animals;
    }

    /**
     * Entries of one species code become one, in the first one's place, with the populations,
     * totals and densities summed.
     */
    public void mergeSameSpecies() {
        List<Species> merged = new ArrayList<Species>();
        for (Species s : animals) {
            Species first = null;
            for (Species m : merged) {
                if (m.getSpeciesCode() == s.getSpeciesCode()) {
                    first = m;
                    break;
                }
            }
            if (first == null) {
                merged.add(s);
            } else {
                first.trackPopulation += s.trackPopulation;
                first.trackTotal += s.trackTotal;
                first.simPopulation += s.simPopulation;
                first.simTotal += s.simTotal;
                first.density += s.density;
                first.merged = true;
            }
        }
        animals.clear();
        animals.addAll(merged);
    }

    /**
     * Runs of one Monte Carlo set: the same event name, op area, platform PSMids and species
     * codes.
     */
    public boolean isSimilar(Scenario other) {
        return eventName.equals(other.eventName) && opAreaName.equals(other.opAreaName)
                && platformIds().equals(other.platformIds())
                && speciesCodes().equals(other.speciesCodes());
    }

    private List<String> platformIds() {
        List<String> ids = new ArrayList<String>();
        for (Platform p : platforms) {
            ids.add(p.getPSMid());
        }
        return ids;
    }

    private List<Integer> speciesCodes() {
        List<Integer> codes = new ArrayList<Integer>();
        for (Species s : animals) {
            codes.add(s.getSpeciesCode());
        }
        return codes;
    }

    /** The source level of the mode with that PSMid, 0 when the scenario has none. */
    public double getSourceLevelbyMode(String modePSMid) {
        for (Mode m : allModes()) {
            if (m.getPSMid().equals(modePSMid)) {
                return m.sourceLevel;
            }
        }
        return 0;
    }

    public double getDensity(Species s) {
        return s.density;
    }

    /** The largest mode radius, in metres. */
    public double getMaxModeRadius() {
        double max = 0;
        for (Mode m : allModes()) {
            max = Math.max(max, m.radius);
        }
        return max;
    }

    private List<Mode> allModes() {
        List<Mode> modes = new ArrayList<Mode>();
        for (Platform p : platforms) {
            for (Source s : p.getSourcesRaw()) {
                modes.addAll(s.getModesRaw());
            }
        }
        return modes;
    }

    /** True when the op area the scenario names is loaded. */
    public boolean initOperationalArea() {
        return getOperationalArea() != null;
    }

    /** The op area the scenario names, or null. */
    public SimArea getOperationalArea() {
        return SimArea.get(opAreaName);
    }
}
