/*
 * Holds a named polygon of latitude and longitude vertices in degrees, and loads such polygons
 * from an area's folder. loadAvailableLimitsForOpArea lists that folder, and load parses each .lim
 * file into parallel arrays. The query methods walk those arrays as a closed ring, with the last
 * vertex joined to the first. Distances use 111.32 km per degree, with longitude degrees shrunk by
 * the cosine of the mean latitude.
 */
package msmt.model;

import com.bbn.openmap.geo.Geo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A polygon of latitude,longitude vertices in degrees, named by the file it was read from. A
 * limit file holds one "latitude,longitude" vertex a line; '#' lines are comments.
 */
public class Limits {

    private static final Logger logger = LogManager.getLogger(Limits.class);

    private static final double KM_PER_DEGREE = 111.32;

    /** The whole world, for an area that names no ops limits. */
    public static final Limits root = new Limits("root",
            new double[] {90, 90, -90, -90}, new double[] {-180, 180, 180, -180});

    private final String name;
    /**
     * Parallel arrays, where index i is one vertex, kept as passed and not copied; each caller
     * here passes at least three vertices, which min and max rely on.
     */
    private final double[] lats;
    private final double[] lons;

    Limits(String aName, double[] latitudes, double[] longitudes) {
        name = aName;
        lats = latitudes;
        lons = longitudes;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public Geo getNorthWestPoint() {
        return new Geo(max(lats), min(lons));
    }

    public Geo getSouthEastPoint() {
        return new Geo(min(lats), max(lons));
    }

    /** True inside the polygon (ray casting). */
    public boolean contains(double lat, double lon) {
        boolean inside = false;
        // j trails i and starts at the last vertex, so the closing edge is tested too. An edge
        // counts only when its ends lie on opposite sides of lat, which also keeps the division
        // off zero, and it flips only when the crossing lies east of lon. For the square
        // (0,0),(0,1),(1,1),(1,0) and the point (0.5,0.5), only the edge at longitude 1 flips,
        // giving inside.
        for (int i = 0, j = lats.length - 1; i < lats.length; j = i++) {
            if ((lats[i] > lat) != (lats[j] > lat)
                    && lon < (lons[j] - lons[i]) * (lat - lats[i]) / (lats[j] - lats[i]) + lons[i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The polygon's area, with the degrees taken as km at its mean latitude. */
    public double getAreaKm2() {
        double kmPerLon = KM_PER_DEGREE * Math.cos(Math.toRadians((max(lats) + min(lats)) / 2));
        double sum = 0;
        for (int i = 0, j = lats.length - 1; i < lats.length; j = i++) {
            // This is the shoelace sum in degrees: for a 1° square at the equator |sum|/2 is 1,
            // giving about 111.32 × 111.32 ≈ 12392 km².
            sum += lons[j] * lats[i] - lons[i] * lats[j];
        }
        return Math.abs(sum) / 2 * KM_PER_DEGREE * kmPerLon;
    }

    /** A new rectangle around this limit's bounding box, km wider on every side. */
    public Limits createBoundingBoxLimit(double km) {
        double north = max(lats);
        double south = min(lats);
        double dLat = km / KM_PER_DEGREE;
        // Longitude degrees per km grow with latitude: 11.132 km pads 0.1° at the equator but
        // about 0.2° at a mean latitude of 60°.
        double dLon = km / (KM_PER_DEGREE * Math.cos(Math.toRadians((north + south) / 2)));
        double west = min(lons) - dLon;
        double east = max(lons) + dLon;
        // The vertices run north-west, north-east, south-east, south-west.
        return new Limits(name + " bounding box",
                new double[] {north + dLat, north + dLat, south - dLat, south - dLat},
                new double[] {west, east, east, west});
    }

    /** Every .lim file in the area's folder under dir, by name. */
    public static List<Limits> loadAvailableLimitsForOpArea(SimArea area, String dir) {
        List<Limits> list = new ArrayList<Limits>();
        File[] files = new File(dir, area.getAreaName()).listFiles();
        // listFiles gives null when the folder is missing or is not a directory, so such an area
        // gets no limits.
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().endsWith(".lim")) {
                try {
                    list.add(load(f));
                } catch (Exception ex) {
                    logger.warn("limit file " + f + ": " + ex.getMessage());
                }
            }
        }
        return list;
    }

    private static Limits load(File file) throws IOException {
        List<double[]> points = new ArrayList<double[]>();
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                String[] t = line.split(",");
                points.add(new double[] {Double.parseDouble(t[0]), Double.parseDouble(t[1])});
            }
        } finally {
            in.close();
        }
        if (points.size() < 3) {
            throw new IOException("fewer than three vertices");
        }
        double[] latitudes = new double[points.size()];
        double[] longitudes = new double[points.size()];
        for (int i = 0; i < latitudes.length; i++) {
            latitudes[i] = points.get(i)[0];
            longitudes[i] = points.get(i)[1];
        }
        // The name keeps the .lim extension, so lookups by name must use the full file name.
        return new Limits(file.getName(), latitudes, longitudes);
    }

    private static double max(double[] values) {
        double m = values[0];
        for (double v : values) {
            m = Math.max(m, v);
        }
        return m;
    }

    private static double min(double[] values) {
        double m = values[0];
        for (double v : values) {
            m = Math.min(m, v);
        }
        return m;
    }
}
