package msmt.model;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The species table of the data directory, keyed by species code. Each line of the file reads
 * code,commonName,esaStatus,ttsThreshold,ptsThreshold,riskB,riskK,riskA; '#' lines are comments.
 */
public final class SpeciesTable {

    private static final Map<Integer, SpeciesEntry> table = new HashMap<Integer, SpeciesEntry>();

    private SpeciesTable() {
    }

    /** Replaces the table with the one in the file; a bad line throws with its line number. */
    public static synchronized void loadDefaultTable(String path) throws Exception {
        Map<Integer, SpeciesEntry> loaded = new HashMap<Integer, SpeciesEntry>();
        BufferedReader in = new BufferedReader(new FileReader(path));
        try {
            String line;
            int lineCount = 0;
            while ((line = in.readLine()) != null) {
                lineCount++;
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                String[] t = line.split(",");
                if (t.length != 8) {
                    throw new Exception("invalid species record at line " + lineCount);
                }
                loaded.put(Integer.valueOf(t[0].trim()), new SpeciesEntry(t[1].trim(), t[2].trim(),
                        Double.parseDouble(t[3]), Double.parseDouble(t[4]), Double.parseDouble(t[5]),
                        Double.parseDouble(t[6]), Double.parseDouble(t[7])));
            }
        } finally {
            in.close();
        }
        table.clear();
        table.putAll(loaded);
    }

    /** Null for a code the table lacks. */
    public static synchronized SpeciesEntry lookUpEntry(int code) {
        return table.get(code);
    }

    /** Null for a code the table lacks or a text that is no number. */
    public static SpeciesEntry lookUpEntry(String code) {
        try {
            return lookUpEntry(Integer.parseInt(code.trim()));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public static class SpeciesEntry {

        private final String commonName;
        private final String esaStatus;
        private final double ttsThreshold;
        private final double ptsThreshold;
        private final double riskB;
        private final double riskK;
        private final double riskA;

        SpeciesEntry(String name, String esa, double tts, double pts, double b, double k, double a) {
            commonName = name;
            esaStatus = esa;
            ttsThreshold = tts;
            ptsThreshold = pts;
            riskB = b;
            riskK = k;
            riskA = a;
        }

        public String getCommonName() {
            return commonName;
        }

        public String getESAStatus() {
            return esaStatus;
        }

        public double getTTSThreshold() {
            return ttsThreshold;
        }

        public double getPTSThreshold() {
            return ptsThreshold;
        }

        /** Below the TTS threshold. */
        public boolean isNonTTS(double sel) {
            return sel < ttsThreshold;
        }

        /** From the TTS threshold up to but not including the PTS threshold. */
        public boolean isTTS(double sel) {
            return sel >= ttsThreshold && sel < ptsThreshold;
        }

        public boolean isPTS(double sel) {
            return sel >= ptsThreshold;
        }

        /**
         * The behavioural risk function: 0 at or below riskB, else
         * 1 / (1 + (riskK / (level - riskB))^riskA).
         */
        public double getDoseCurve(double level) {
            if (level <= riskB) {
                return 0;
            }
            return 1.0 / (1.0 + Math.pow(riskK / (level - riskB), riskA));
        }
    }
}
