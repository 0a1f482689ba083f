/*
 * Accumulates received-level records for one keyed animat, sorting each record by frequency into
 * one of four bands: up to 1000, up to 10000, up to 100000, and above. Each band keeps its peak
 * raw level and a running sum of linear energy built from pulse-length-normalised levels.
 * getMaxSEL turns each band sum back into decibels and returns the largest, and isTTS and isPTS
 * compare that value with thresholds. The key serves only as the identity returned by getID and
 * toString.
 */
package msmt.postprocessor;

public class AnimatStatBall {

    private final Integer aKey;
    private int count = 0;

    private double vhMaxSPLRawRecv = 0.0;
    private int vhSPLCount = 0;
    private double highMaxSPLRawRecv = 0.0;
    private int highSPLCount = 0;
    private double midMaxSPLRawRecv = 0.0;
    private int midSPLCount = 0;
    private double lowMaxSPLRawRecv = 0.0;
    private int lowSPLCount = 0;
    
    private double vhAccSELRawRecv = 0.0;
    private int vhSELCount = 0;
    private double highAccSELRawRecv = 0.0;
    private int highSELCount = 0;
    private double midAccSELRawRecv = 0.0;
    private int midSELCount = 0;
    private double lowAccSELRawRecv = 0.0;
    private int lowSELCount = 0;

    public AnimatStatBall(Integer key) {
        aKey = key;
    }

    public Integer getID() {
        return aKey;
    }

    /**
     * Each call adds one to count and lands in exactly one band. The band bounds are inclusive, so
     * freq 1000 goes to the low band and 1000.5 to the mid band. Within a band the SPL and SEL
     * counters always move together.
     */
    public void accumulate(double recvLevel, double pulse, double freq) {
        count ++;
        // The level is normalised before the band is chosen, so all four branches add the same
        // energy term.
        double sel = doSELnormalize(recvLevel, pulse);
        if (freq <= 1000) {
            if (recvLevel > lowMaxSPLRawRecv) {
                lowMaxSPLRawRecv = recvLevel;
            }
            lowSPLCount ++;
            // Energy is summed in linear power, not in decibels. Two records at 100 dB add 1e10 +
            // 1e10 = 2e10, which getMaxSEL turns into about 103.01 dB.
            lowAccSELRawRecv += makeSELpower(sel);
            lowSELCount++;

        } else if (freq <= 10000) {
            if (recvLevel > midMaxSPLRawRecv) {
                midMaxSPLRawRecv = recvLevel;
            }
            midSPLCount ++;
            midAccSELRawRecv += makeSELpower(sel);
            midSELCount++;
        } else if (freq <= 100000) {
            if (recvLevel > highMaxSPLRawRecv) {
                highMaxSPLRawRecv = recvLevel;
            }
            highSPLCount ++;
            highAccSELRawRecv += makeSELpower(sel);
            highSELCount++;
        } else {
            if (recvLevel > vhMaxSPLRawRecv) {
                vhMaxSPLRawRecv = recvLevel;
            }
            vhSPLCount ++;
            vhAccSELRawRecv += makeSELpower(sel);
            vhSELCount++;
        }
    }

    /**
     * Because sel is clamped at zero, every record adds at least 1.0 to its band sum, so any band
     * that was hit gives a level of at least 0 dB. A band that was never hit stays at 0.0, so the
     * result is 0.0 when nothing was accumulated.
     */
    public double getMaxSEL() {

        double lo = 0.0;
        double md = 0.0;
        double hi = 0.0;
        double vh = 0.0;
        
        if (lowAccSELRawRecv > 0) {
            lo = Math.log10(lowAccSELRawRecv)*10.0;
        }
        if (midAccSELRawRecv > 0) {
            md = Math.log10(midAccSELRawRecv)*10.0;
        }
        if (highAccSELRawRecv > 0) {
            hi = Math.log10(highAccSELRawRecv)*10.0;
        }
        if (vhAccSELRawRecv > 0) {
            vh = Math.log10(vhAccSELRawRecv)*10.0;
        }
        return Math.max(lo, Math.max(md, Math.max(hi, vh)));
    }

    /**
     * The peaks start at 0.0, so negative raw levels never raise them, and an empty ball reports
     * 0.0.
     */
    public double getMaxSPL() {
        return Math.max(lowMaxSPLRawRecv, Math.max(midMaxSPLRawRecv, Math.max(highMaxSPLRawRecv, vhMaxSPLRawRecv)));
    }

    public int getCount() {
        return count;
    }
    
    /**
     * The TTS window is half-open. With thresholds 180 and 200, a level of 180 is TTS, while 200
     * is PTS and not TTS. If ttsThreshold is not below ptsThreshold, this never returns true.
     */
    public boolean isTTS(double ttsThreshold, double ptsThreshold) {
        double level = getMaxSEL();
        if (level >= ttsThreshold && level < ptsThreshold) {
            return true;
        }
        return false;
    }
    
    public boolean isPTS(double ptsThreshold) {
        if (getMaxSEL() >= ptsThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Adds 10*log10 of the pulse length in seconds: 150 dB with a 0.1 s pulse gives 150 - 10 =
     * 140. The result is clamped at zero, so a zero-length pulse, whose log is -Infinity, yields
     * 0.
     */
    private double doSELnormalize(double recvlevel, double pl_secs) {
        double temp = recvlevel + Math.log10(pl_secs) * 10.0;
        if (temp < 0) {
            temp = 0;
        }
        return temp;
    }

    /**
     * Converts decibels to linear power, 10^(aSEL/10), so 30 becomes 1000.
     */
    private double makeSELpower(double aSEL) {
        return Math.pow(10.0, aSEL / 10.0);
    }

    @Override
    public String toString() {
        return aKey.toString();
    }
}
