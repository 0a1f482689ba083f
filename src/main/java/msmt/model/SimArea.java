package msmt.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * An operational area: its centre, its ops limits and the other limits in its folder. The areas
 * are read from the data directory's simareas.csv, one "name,latitude,longitude,opsLimitsFile" a
 * line; each area's limit files lie in the folder of its name.
 */
public class SimArea {

    private static final Logger logger = LogManager.getLogger(SimArea.class);

    public static final String SIM_AREA_FILE = "simareas.csv";

    private static final Map<String, SimArea> areas = new HashMap<String, SimArea>();

    private final String areaName;
    private final Double latitude;
    private final Double longitude;
    private final String opsLimitsName;
    private final List<Limits> limitsList = new ArrayList<Limits>();

    private SimArea(String name, Double lat, Double lon, String opsLimits) {
        areaName = name;
        latitude = lat;
        longitude = lon;
        opsLimitsName = opsLimits;
    }

    /** Loads every area with its limits; false when the op-area file is missing. */
    public static synchronized boolean loadSimAreas(String dataDir) {
        File file = new File(dataDir, SIM_AREA_FILE);
        if (!file.canRead()) {
            return false;
        }
        Map<String, SimArea> loaded = new HashMap<String, SimArea>();
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                        continue;
                    }
                    String[] t = line.split(",");
                    SimArea area = new SimArea(t[0].trim(), Double.valueOf(t[1].trim()),
                            Double.valueOf(t[2].trim()), t.length > 3 ? t[3].trim() : "");
                    area.limitsList.addAll(Limits.loadAvailableLimitsForOpArea(area, dataDir));
                    loaded.put(area.areaName, area);
                }
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            logger.error("reading " + file + ": " + ex.getMessage());
            return false;
        }
        areas.clear();
        areas.putAll(loaded);
        return true;
    }

    public static synchronized SimArea get(String name) {
        return areas.get(name);
    }

    public String getAreaName() {
        return areaName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /** The ops limits the area names, Limits.root when it names none. */
    public Limits getOpsLimits() {
        Limits ops = getLimitByName(opsLimitsName);
        return (ops == null) ? Limits.root : ops;
    }

    /** Null when the area has no limit of that name. */
    public Limits getLimitByName(String name) {
        for (Limits l : limitsList) {
            if (l.getName().equals(name)) {
                return l;
            }
        }
        return null;
    }

    /** The live list, to which new limit files are added. */
    public List<Limits> getLimitsList() {
        return limitsList;
    }
}
