/*
 * A File whose path is the data CSV beside a scenario file, able to parse that CSV into
 * per-species statistics. processData resets the results and creates one SpeciesStatBall per
 * species in the scenario. It then reads each kept comma-separated record and checks its species
 * and animat IDs. Close-range records get their level recomputed, positions are tracked for keys
 * containing '|', and the level plus two further fields go to the species ball. Keys placed in the
 * filter by setFilterList are skipped, and the species and platform maps hold the results read
 * afterwards.
 */
package msmt.postprocessor;

import com.bbn.openmap.geo.Geo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import msmt.model.Scenario;
import msmt.model.Species;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/** Represents raw output data file that is based on a scenario file
 *
 */
public class RawDataFile extends File {

    private static final Logger logger =
            LogManager.getLogger(RawDataFile.class);

    /**
     * Keyed by species code. processData rebuilds it from the scenario, and records may only name
     * codes found here.
     */
    private Map<Integer,SpeciesStatBall> specsMap = new HashMap<Integer,SpeciesStatBall>();
    /**
     * Any record whose cleaned key appears here is ignored; an empty filter keeps every record.
     */
    private Map<String,Object> filter = new HashMap<String, Object>();
    /**
     * Keyed by the part of a record key before the first '|', and holds the latest position seen
     * for that key.
     */
    private Map<String,Geo> platformMap = new HashMap<String,Geo>();


    public RawDataFile(String path) {
        super(path);
    }

    public RawDataFile(File sceneFile) throws IOException {
        super(getDataFileForSceneFile(sceneFile));
    }

    /**
     * Collections.unmodifiableMap gives a read-only view, not a copy, so it reflects later
     * processData runs.
     */
    public Map<Integer,SpeciesStatBall> getSpeciesMap() {
        return Collections.unmodifiableMap(specsMap);
    }

    /**
     * Returns the live values view of the species map.
     */
    public Collection<SpeciesStatBall> getSpeciesList() {
        return specsMap.values();
    }

    public Map<String,Geo> getPlatformMap() {
        return Collections.unmodifiableMap(platformMap);
    }

    public void setFilterList(Map<String,?> aFilter) {
        filter.clear();
        filter.putAll(aFilter);
    }

    /**
     * True before processData has run or after clear. It says nothing about the file on disk.
     */
    public boolean isEmpty() {

        return specsMap.isEmpty();
    }

    public void clear() {
        specsMap.clear();
    }

    /** parses raw data file
     * 
     * @param scene scenario the data file belongs to
     * @param skipFactor only every skipFactor-th line is processed
     * @throws IOException on read errors or invalid records
     */
    public void processData(Scenario scene, int skipFactor) throws IOException {

        // Results from any earlier run are dropped before the species balls are rebuilt.
        clear(); // ensure a clean start

        for (Species s:  scene.getAnimalsRaw()) {
            // If two species share a code, the later one replaces the earlier ball.
            specsMap.put(s.getSpeciesCode(), new SpeciesStatBall(s));
        }

        Pattern splitter = Pattern.compile(",");
        BufferedReader in = new BufferedReader(new FileReader(this),0x3FFFC); // 256K buff
        String line;
        int lineCount = 1; // human readable
        try {
        while ((line = in.readLine()) != null) {

            if ((lineCount % skipFactor)==0) {
                String[] tokens = splitter.split(line);

                // An empty line splits into a single empty token and is skipped. A line starting
                // with a comma also has an empty first token, so it is skipped too.
                if (tokens[0].isEmpty() || tokens[0].trim().startsWith("#")) {
                    // skip blank lines and comments
                    lineCount++;
                    continue;
                }

                    // Only records with 15 or 19 fields are accepted. Any other length on a
                    // non-comment line aborts the whole file with an IOException.
                    if (tokens.length==15 || tokens.length==19) {
                        // Double quotes become spaces and the result is trimmed, so a quoted key
                        // compares equal to its bare form.
                        String key = tokens[1].replace('\"', ' ').trim();
                        boolean found = false;
                        if (!filter.isEmpty()) {
                            found = filter.containsKey(key);
                        }

                        if (!found) {
                            Integer specId = new Integer(tokens[9].trim());
                            Integer animId = new Integer(tokens[10].trim());

                            SpeciesStatBall b = specsMap.get(specId);
                            if (b==null) {
                                throw new IOException(String.format("Species code %d in file not in scenario, line %d",specId,lineCount));
                            }

                            // Animat IDs are 1-based: valid values run from 1 up to
                            // getTotalAnimats inclusive.
                            if (animId > b.getTotalAnimats() || animId < 1) {
                                throw new IOException(String.format("Animat ID %d bounds error, line %d, file %s",animId,lineCount,this.getName()));
                            }

                            double recvLevel= Double.parseDouble(tokens[14].trim());
                            double pdep=Double.parseDouble(tokens[4]);
                            double adep=Double.parseDouble(tokens[13]);
                            adep=Math.abs(adep); //adep is negative; need to ditch minus sign
                            double range=Double.parseDouble(tokens[7]);
                            double deltad=Math.abs(pdep-adep);

                            // Close range means a horizontal range of at most 50 and a depth
                            // difference of at most 200. For example, range 30, depth difference
                            // 40 and a source level of 200 give slant 50 and a level of 200 -
                            // 20*log10(50), about 166.02.
                            if((range<=50) &&(deltad<=200)){
                                //compensate for hydrophone proximity. Apply a -20 LOG(R) transmission loss to point source radiating at 1 m.
                                double level = scene.getSourceLevelbyMode(key);
                                double slant=Math.sqrt((range*range)+(deltad*deltad));
                                recvLevel= (level-20*Math.log10(slant));
                                logger.info("Proximity check - receive level changed from "+tokens[14].trim()+" to "+Double.toString(recvLevel));
                            }

                            // The '|' is escaped because String.split takes a regex. A key with no
                            // '|' gives one element and no position tracking.
                            String[] mode = key.split("\\|");
                            if (mode.length>1) {
                                // Fields 2 and 3 form the position. A key seen before has its
                                // existing Geo reinitialised from the new position instead of
                                // being replaced.
                                Geo plat = new Geo(Double.parseDouble(tokens[2]),Double.parseDouble(tokens[3]));
                                if (platformMap.containsKey(mode[0])) {
                                    platformMap.get(mode[0]).initialize(plat);
                                } else {
                                    logger.info("tracking posit of "+mode[0]);
                                    platformMap.put(mode[0], plat);
                                }
                            }

                            // The level, possibly recomputed above, is passed with fields 5 and 6
                            // unchanged to the ball for this species.
                            b.updateAnimat(animId,
                                           recvLevel,
                                           Double.parseDouble(tokens[5].trim()),
                                           Double.parseDouble(tokens[6].trim()));
                           
                        }
                    } else {
                        throw new IOException("Raw file contains invalid CSV record length "+
                                               Integer.toString(tokens.length)+
                                               " at line "+
                                               Integer.toString(lineCount));
                    }
                }
            lineCount++;
        } // while
        } finally {
            // A record that fails to parse throws out of the loop, and the file is closed then too.
            in.close();
        }
    }

    /**
     * Returns the text before the first dot, so "run.data.csv" gives "run". When there is no dot,
     * or it sits at index 0 or 1, the whole name is returned.
     */
    public String getNameOnly() {
        String name = this.getName();
        int end = name.indexOf('.');
        if (end < 2) {
            return name;
        }
        return name.substring(0, end);
    }

  /** Gets the .data.csv path from a scenario file .nemo path
     *
     * @param sceneFile the scenario file
     * @return path of the matching data file
     * @throws IOException if the data file cannot be read
     */
    public static String getDataFileForSceneFile(File sceneFile) throws IOException {
        // String.replace changes every ".nemo" occurrence in the absolute path. A path without one
        // is left as is, so the scenario file's own path is checked and returned.
        String path = sceneFile.getAbsolutePath();
        path = path.replace(".nemo", ".data.csv");
        File query = new File(path);
        if (!query.canRead()) {
            throw new IOException("Cannot read Scenario data file " + path);
        }
        return path;
    }
}
