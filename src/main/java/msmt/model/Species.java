package msmt.model;

/**
 * One species entry of a scenario: its track-area (in-box) and sim-area (out-box) populations
 * and the number of animats simulated for each.
 */
public class Species {

    private final int speciesCode;
    int trackPopulation;
    int trackTotal;
    int simPopulation;
    int simTotal;
    double density;
    boolean merged = false;

    Species(int code, int trackPop, int trackTot, int simPop, int simTot, double aDensity) {
        speciesCode = code;
        trackPopulation = trackPop;
        trackTotal = trackTot;
        simPopulation = simPop;
        simTotal = simTot;
        density = aDensity;
    }

    public int getSpeciesCode() {
        return speciesCode;
    }

    public int getPopulation() {
        return trackPopulation + simPopulation;
    }

    public int getTotalAnimats() {
        return trackTotal + simTotal;
    }

    public int getTrackAreaPopulation() {
        return trackPopulation;
    }

    public int getTrackAreaTotal() {
        return trackTotal;
    }

    public int getSimAreaPopulation() {
        return simPopulation;
    }

    public int getSimAreaTotal() {
        return simTotal;
    }

    /** In-box population factor: total over population, and at least 1. */
    public int getIBPF() {
        return factor(trackTotal, trackPopulation);
    }

    /** Out-box population factor: total over population, and at least 1. */
    public int getOBPF() {
        return factor(simTotal, simPopulation);
    }

    private static int factor(int total, int population) {
        if (population == 0) {
            return 1;
        }
        return Math.max(1, total / population);
    }

    public boolean isMerged() {
        return merged;
    }

    /** The species table's name, INVALID for a code the table lacks. */
    public String getCommonName() {
        SpeciesTable.SpeciesEntry entry = SpeciesTable.lookUpEntry(speciesCode);
        if (entry == null) {
            return "INVALID";
        }
        return entry.getCommonName();
    }
}
