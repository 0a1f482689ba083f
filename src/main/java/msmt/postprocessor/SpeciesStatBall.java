/*
 * Collects per-animat exposure records for one species and turns them into dB histograms and Monte
 * Carlo sample sets. updateAnimat feeds each exposure into the AnimatStatBall for a 1-based animat
 * id. snapShot then reads each animat's maximum SEL and SPL, draws samples from the track-area and
 * simulation-area blocks of the animat array, and bins them into 1 dB histograms starting at 120
 * dB. The bin and sample getters read what the last snapShot built, so snapShot must run after the
 * updates and before those getters. The location methods keep a scaled coordinate pair apart from
 * the statistics and never change them.
 */
package msmt.postprocessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import msmt.model.Species;
import msmt.model.SpeciesTable;

import org.apache.commons.math.random.RandomData;
import org.apache.commons.math.random.RandomDataImpl;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Container of per-animat exposure statistics for one species.
 */
public final class SpeciesStatBall {

    private final static Logger logger =
        LogManager.getLogger(SpeciesStatBall.class);

    /**
     * Histograms have BIN_COUNT bins of BIN_DB width starting at DB_MIN, so they cover 120 dB up
     * to but not including 240 dB.
     */
    public static final double BIN_DB = 1.0d;
    public static final double DB_MIN = 120.0d;
    public static final double DB_MIN_GATE = DB_MIN - 0.5d;
    public static final int BIN_COUNT = 120;

    public static final boolean ignoreTTS = false;

    // number of animats in a species
    private final int population;

    // sampled number of animats in a species
    private final int totalAnimats;

    // track area population (no more than its total) and total
    private int ibPop;
    private int ibTotal;
    // simulation area population (no more than its total) and total
    private int obPop;
    private int obTotal;

    /**
     * Boxed code; getSpeciesCode unboxes it and getSpeciesID returns its decimal text.
     */
    private final Integer speciesCode;

    // AnimatStatBalls indexed by animat id minus one.
    private AnimatStatBall[] astats;

    /**
     * Per-bin counts for the track area (ib) and simulation area (ob); each holds BIN_COUNT
     * entries after snapShot and is null before it.
     */
    private int[] ibSELBins;
    private int[] ibSPLBins;

    private int[] obSELBins;
    private int[] obSPLBins;

    /**
     * One array per Monte Carlo draw, each ibPop (or obPop) long; SPL arrays keep 0.0 wherever an
     * animat's SPL was not binned.
     */
    private List<double[]> monteIBSELStats;
    private List<double[]> monteIBSPLStats;

    private List<double[]> monteOBSELStats;
    private List<double[]> monteOBSPLStats;

    /**
     * Coordinates scaled by 10000 and truncated to int by setLocation; locationValid stays false
     * until a pair parses.
     */
    private int locX;
    private int locY;

    private boolean locationValid;


    /**
     * A null species is rejected; all counts are read once here and not refreshed from the Species
     * afterwards.
     */
    public SpeciesStatBall(Species spec) {
        if(spec == null) {
            throw new IllegalArgumentException(
                    "SpeciesStatBall: species object is null");
        }
        this.speciesCode = spec.getSpeciesCode();
        this.population = spec.getPopulation();
        this.totalAnimats = spec.getTotalAnimats();

        // Clamping keeps the sampled count within the total, e.g. population 1200 of total 1000
        // gives 1000, so nextPermutation in snapShot is never asked for more indices than exist.
        this.ibPop = Math.min(spec.getTrackAreaPopulation(), spec.getTrackAreaTotal());
        this.ibTotal = spec.getTrackAreaTotal();

        this.obPop = Math.min(spec.getSimAreaPopulation(), spec.getSimAreaTotal());
        this.obTotal = spec.getSimAreaTotal();

        this.locX = 0;
        this.locY = 0;
        this.locationValid = false;

        // One AnimatStatBall per sampled animat, given its zero-based index; updateAnimat maps
        // 1-based ids onto this array.
        this.astats = new AnimatStatBall[this.totalAnimats];
        for(int i = 0; i < this.totalAnimats; i++) {
            this.astats[i] = new AnimatStatBall(i);
        }

    }

    public void snapShot() {

        // May be null for an unknown species code, in which case every SPL is binned.
        final SpeciesTable.SpeciesEntry entry =
            SpeciesTable.lookUpEntry(this.speciesCode);

        // instantiate the random generator
        RandomData random = new RandomDataImpl();

        // instantiate the vectors and zero them (bins)
        ibSELBins = new int[BIN_COUNT];
        ibSPLBins = new int[BIN_COUNT];

        obSELBins = new int[BIN_COUNT];
        obSPLBins = new int[BIN_COUNT];

        for(int i = 0; i < BIN_COUNT; i++) {
            ibSELBins[i] = 0;
            ibSPLBins[i] = 0;
            obSELBins[i] = 0;
            obSPLBins[i] = 0;
        }

        // Like the bins, the sample lists are replaced on every call, so results never accumulate
        // across snapshots.
        monteIBSELStats = new ArrayList<double[]>();
        monteIBSPLStats = new ArrayList<double[]>();

        // A factor of 1 (ibTotal under twice ibPop, or either count zero) reads the first ibPop
        // animats in order; otherwise each draw picks ibPop distinct indices at random from 0 to
        // ibTotal-1. Example: ibTotal 1000 and ibPop 300 give three draws of 300, so the
        // histograms receive 900 SEL counts.
        if (getInBoxPF() == 1) {

            double[] selStats = new double[this.ibPop];
            double[] splStats = new double[this.ibPop];

            for(int k = 0; k < this.ibPop; k++) {

                double indSEL = this.astats[k].getMaxSEL();
                double indSPL = this.astats[k].getMaxSPL();

                selStats[k] = indSEL;
                
                this.binSELib(indSEL);

                // An SPL is binned only when the species has no table entry or the animat's SEL
                // passes isNonTTS. Because ignoreTTS is a constant false, those checks decide.
                if(entry == null || entry.isNonTTS(indSEL) || ignoreTTS) {

                    splStats[k] = indSPL;
                    
                    this.binSPLib(indSPL);
                }
            }
            monteIBSELStats.add(selStats);
            monteIBSPLStats.add(splStats);

        } else {

            for(int i = 0; i < getInBoxPF(); i++) {
                
                double[] selStats = new double[this.ibPop];
                double[] splStats = new double[this.ibPop];

                // The generator is created here without a seed, so the chosen animats differ
                // between calls.
                int[] q = random.nextPermutation(this.ibTotal, this.ibPop);
                
                for(int k = 0; k < this.ibPop; k++) {

                    double indSEL = this.astats[q[k]].getMaxSEL();
                    double indSPL = this.astats[q[k]].getMaxSPL();

                    selStats[k] = indSEL;
                    
                    this.binSELib(indSEL);

                    if(entry == null || entry.isNonTTS(indSEL) || ignoreTTS) {

                        splStats[k] = indSPL;
                        
                        this.binSPLib(indSPL);
                    }
                }
                monteIBSELStats.add(selStats);
                monteIBSPLStats.add(splStats);

            }
        }

        monteOBSELStats = new ArrayList<double[]>();
        monteOBSPLStats = new ArrayList<double[]>();

        if (getOutBoxPF() == 1) {

            double[] selStats = new double[this.obPop];
            double[] splStats = new double[this.obPop];

            for(int k = 0; k < this.obPop; k++) {

                // Simulation-area animats sit after the track-area block, so their indices are
                // offset by ibTotal; the array must extend past ibTotal by at least obPop, or by
                // obTotal when sampling.
                double indSEL = this.astats[k + this.ibTotal].getMaxSEL();
                double indSPL = this.astats[k + this.ibTotal].getMaxSPL();

                selStats[k] = indSEL;
                
                this.binSELob(indSEL);

                if(entry == null || entry.isNonTTS(indSEL) || ignoreTTS) {

                    splStats[k] = indSPL;
                    
                    this.binSPLob(indSPL);
                }
            }
            monteOBSELStats.add(selStats);
            monteOBSPLStats.add(splStats);

        } else {
        

            for(int i = 0; i < getOutBoxPF(); i++) {
                
                double[] selStats = new double[this.obPop];
                double[] splStats = new double[this.obPop];

                // Indices are drawn from 0 to obTotal-1 before the ibTotal offset is added.
                int[] q = random.nextPermutation(this.obTotal, this.obPop);
                
                for(int k = 0; k < this.obPop; k++) {

                    double indSEL = this.astats[q[k] + this.ibTotal].getMaxSEL();
                    double indSPL = this.astats[q[k] + this.ibTotal].getMaxSPL();

                    selStats[k] = indSEL;
                    
                    this.binSELob(indSEL);

                    if(entry == null || entry.isNonTTS(indSEL) || ignoreTTS) {

                        splStats[k] = indSPL;
                        
                        this.binSPLob(indSPL);
                    }
                }
                monteOBSELStats.add(selStats);
                monteOBSPLStats.add(splStats);

            }
        }
    }

    public void setLocation(String xl, String yl) {

        try {

            double x = Double.parseDouble(xl);
            double y = Double.parseDouble(yl);


            // Truncation is toward zero, e.g. 12.34567 becomes 123456; a string that fails to
            // parse leaves the previous location and flag unchanged.
            this.locX = (int)(x * 10000);
            this.locY = (int)(y * 10000);

            this.locationValid = true;

        } catch (NumberFormatException ignoreException) {
            // silently ignore
        }
    }

    /**
     * Returns animatID unchanged on every path, including when no valid location is set or the
     * strings fail to parse.
     */
    public int checkLocation(int animatID, String xl, String yl) {

        if(!this.locationValid) {
            return animatID;
        }

        try {

            double x = Double.parseDouble(xl);
            double y = Double.parseDouble(yl);

            int cxl = (int)(x * 10000);
            int cyl = (int)(y * 10000);

            if(cxl == this.locX && cyl == this.locY) {
                // if we care, do something useful
            }

        } catch (NumberFormatException ignoreException) {
            // silently ignore
        }

        return animatID;
    }

    public List<double[]> getIBSELSamples() {
        // Returns a read-only view of the list built by the last snapShot, but the arrays inside
        // stay shared and writable; before snapShot the field is null and the call fails.
        return Collections.unmodifiableList(this.monteIBSELStats);
    }

    public List<double[]> getIBSPLSamples() {
        return Collections.unmodifiableList(this.monteIBSPLStats);
    }

    public List<double[]> getOBSELSamples() {
        return Collections.unmodifiableList(this.monteOBSELStats);
    }

    public List<double[]> getOBSPLSamples() {
        return Collections.unmodifiableList(this.monteOBSPLStats);
    }

    public int getSpeciesCode() {
        return this.speciesCode;
    }

    public String getSpeciesID() {
        return this.speciesCode.toString();
    }

    public int getPopulation() {
        return this.population;
    }

    public int getTotalAnimats() {
        return this.totalAnimats;
    }

    /**
     * Counts animats whose maximum SPL exceeds 0.1, not the number of exposures.
     */
    public int getAnimatHitCount() {
        int hits = 0;
        for(int i = 0; i < this.totalAnimats; i++) {
            if(this.astats[i].getMaxSPL() > 0.1d) {
                hits++;
            }
        }
        return hits;
    }

    public int getTotalSpeciesHits() {
        int sum = 0;
        for(int i = 0; i < this.totalAnimats; i++) {
            // Sums getCount over every animat, whether or not it falls in a range that snapShot
            // reads.
            sum += this.astats[i].getCount();
        }
        return sum;
    }

    public void updateAnimat(int animatID, double db, double freq,
            double pulse_mils) throws IOException {

        // Ids are 1-based, so id 1 maps to astats[0]; 0, negatives and ids above totalAnimats
        // raise IOException.
        int id = animatID - 1;

        if(id >= this.totalAnimats || id < 0) {
            throw new IOException(String.format(
                    "updateAnimat index out of bounds: id = %d", animatID));
        }

        // Pulse length arrives in milliseconds and is passed in seconds, e.g. 500 ms becomes 0.5;
        // accumulate takes level, duration, then frequency, unlike this method's parameter order.
        this.astats[id].accumulate(db, pulse_mils / 1000.0d, freq);
    }


    private void binSPLib(double val)
    {
        // Values below 120 dB give -1 and values at or above 240 dB give an index past the array,
        // so both are dropped without error.
        int b = binValue(val);
        if((b >= 0) && (b < this.ibSPLBins.length)) {
            this.ibSPLBins[b]++;
        }
    }

    private void binSELib(double val)
    {
        int b = binValue(val);
        if((b >= 0) && (b < this.ibSPLBins.length)) {
            this.ibSELBins[b]++;
        }
    }

    private void binSPLob(double val)
    {
        int b = binValue(val);
        if((b >= 0) && (b < this.obSPLBins.length)) {
            this.obSPLBins[b]++;
        }
    }

    private void binSELob(double val)
    {
        int b = binValue(val);
        if((b >= 0) && (b < this.obSPLBins.length)) {
            this.obSELBins[b]++;
        }
    }

    public int[] getIBSPLBins() {
        // Returns a copy so callers cannot change the stored counts; snapShot must have run first
        // or the array is null.
        int[] bins = new int[this.ibSPLBins.length];
        System.arraycopy(this.ibSPLBins, 0, bins, 0, bins.length);
        return bins;
    }

    public int[] getIBSELBins() {
        int[] bins = new int[this.ibSELBins.length];
        System.arraycopy(this.ibSELBins, 0, bins, 0, bins.length);
        return bins;
    }

    public int[] getOBSPLBins() {
        int[] bins = new int[this.obSPLBins.length];
        System.arraycopy(this.obSPLBins, 0, bins, 0, bins.length);
        return bins;
    }

    public int[] getOBSELBins() {
        int[] bins = new int[this.obSELBins.length];
        System.arraycopy(this.obSELBins, 0, bins, 0, bins.length);
        return bins;
    }

    @Override
    public String toString() {

        // Shows the species table's common name for this code.
        SpeciesTable.SpeciesEntry e =
            SpeciesTable.lookUpEntry(this.speciesCode);

        return e.getCommonName();
    }

    private int binValue(double val)
    {
        int bin = -1;

        if(val < DB_MIN) {
            return bin;
        }

        // The cast truncates, e.g. 135.7 dB gives (135.7 - 120) / 1 = 15.7, bin 15.
        bin = (int)((val - DB_MIN) / BIN_DB);

        return bin;
    }

    /**
     * Integer division truncates, so 1000 total over 300 population gives 3. If either count is
     * zero, or the population exceeds the total, the factor is 1.
     */
    public int getPopulationFactor() {
        int op = 0;
        if (population != 0 && totalAnimats != 0) {
            //scale Monte Carlo sampling to total number of samples
            op = Math.max(1, totalAnimats / population);
        } else {
            op = 1;
        }
        return op;
    }

    public int getInBoxPF() {
        int op = 0;
        if (ibPop != 0 && ibTotal != 0) {
            // ibPop never exceeds ibTotal after the constructor's clamp, so this quotient is at
            // least 1 whenever both are nonzero; 1000 over 300 gives 3 draws.
            op = ibTotal / ibPop;
        } else {
            op = 1;
        }
        return op;
    }


    public int getOutBoxPF() {
        int op = 0;
        if (obPop != 0 && obTotal != 0) {
            // Same rule as getInBoxPF for the simulation area; e.g. 500 over 500 gives 1, so
            // snapShot reads that block in order without sampling.
            op = obTotal / obPop;
        } else {
            op = 1;
        }
        return op;
    }
}
