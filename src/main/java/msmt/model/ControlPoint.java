/*
 * Parses a scenario XML file into a Scenario, and keeps the project folder taken from the saved
 * settings. readScenario is static and holds no state. It parses the DOM and checks the root tag,
 * then copies the header texts. Next it turns each Platform element into a TrackDefinition and a
 * Platform, filling that platform's sources and modes, and last it adds one Species per Species
 * element. Small helpers turn absent elements and attributes into empty text, zero, a zero
 * Duration or the epoch.
 */
package msmt.model;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import msmt.model.trackgen.TrackDefinition;
import msmt.prefs.BasicInfo;
import msmt.utils.Duration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads scenario files and follows the project folder.
 */
public class ControlPoint {

    private static final Logger logger = LogManager.getLogger(ControlPoint.class);

    /**
     * Set at construction and refreshed only by changeProjectDir, so a folder saved later through
     * BasicInfo is not seen until that is called.
     */
    private String projectDir;

    public ControlPoint() {
        projectDir = new BasicInfo(true).getProjectDir();
    }

    /** Re-reads the saved project folder. */
    public void changeProjectDir() {
        projectDir = new BasicInfo(true).getProjectDir();
        logger.info("project directory is now " + projectDir);
    }

    /**
     * Reads a scenario file (XML). Times are GMT, durations and platform starts in seconds.
     * @throws Exception naming the file when it is no scenario file
     */
    public static Scenario readScenario(File file) throws Exception {
        Element root;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            root = doc.getDocumentElement();
        } catch (Exception ex) {
            // Any parser or I/O failure is rethrown with the file name prefixed and the original
            // as cause.
            throw new Exception("Not a scenario file: " + file.getName() + ": " + ex.getMessage(), ex);
        }
        if (!"Scenario".equals(root.getTagName())) {
            throw new Exception("Not a scenario file: " + file.getName());
        }
        // The file's times carry no zone, so the format is pinned to GMT.
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dates.setTimeZone(TimeZone.getTimeZone("GMT"));

        Scenario s = new Scenario();
        s.eventName = text(root, "EventName");
        s.description = text(root, "Description");
        s.analystName = text(root, "AnalystName");
        s.builderInfo = text(root, "BuilderInfo");
        s.psmInfo = text(root, "PSMInfo");
        s.opAreaName = text(root, "OpArea");
        s.timeFrame = text(root, "TimeFrame");
        s.creationTime = date(dates, text(root, "CreationTime"));
        s.startTime = date(dates, text(root, "StartTime"));
        s.duration = seconds(text(root, "Duration"));

        for (Element p : children(root, "Platform")) {
            // Only the first Track element of a platform is read, and at least one must be
            // present.
            Element t = children(p, "Track")[0];
            TrackDefinition def = new TrackDefinition(t.getAttribute("limits"),
                    Boolean.parseBoolean(t.getAttribute("opsBounds")),
                    number(t, "latitude"), number(t, "longitude"), number(t, "course"),
                    number(t, "speed"));
            Platform platform = new Platform(p.getAttribute("name"), p.getAttribute("PSMid"), def,
                    (long) (number(p, "start") * 1000), seconds(p.getAttribute("duration")));
            for (Element src : children(p, "Source")) {
                Source source = new Source();
                for (Element m : children(src, "Mode")) {
                    source.getModesRaw().add(new Mode(m.getAttribute("PSMid"),
                            m.getAttribute("PSMName"), seconds(m.getAttribute("duration")),
                            number(m, "sourceLevel"), number(m, "radius")));
                }
                platform.getSourcesRaw().add(source);
            }
            s.platforms.add(platform);
        }
        for (Element a : children(root, "Species")) {
            // The (int) casts truncate toward zero, so a code of "3.9" reads as 3, and absent
            // attributes give 0.
            s.animals.add(new Species((int) number(a, "code"),
                    (int) number(a, "trackPopulation"), (int) number(a, "trackTotal"),
                    (int) number(a, "simPopulation"), (int) number(a, "simTotal"),
                    number(a, "density")));
        }
        return s;
    }

    /**
     * getElementsByTagName matches descendants at any depth, in document order, so same-named
     * elements nested deeper are collected too.
     */
    private static Element[] children(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        Element[] elements = new Element[list.getLength()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = (Element) list.item(i);
        }
        return elements;
    }

    /** The text of the first element of that name, empty when there is none. */
    private static String text(Element parent, String tag) {
        Element[] e = children(parent, tag);
        return (e.length == 0) ? "" : e[0].getTextContent().trim();
    }

    /** An absent attribute is 0. */
    private static double number(Element e, String attribute) {
        String value = e.getAttribute(attribute);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static Duration seconds(String value) {
        // Seconds become truncated milliseconds: "1.0005" gives 1000 ms, and empty text gives a
        // zero Duration.
        return new Duration(value.isEmpty() ? 0 : (long) (Double.parseDouble(value) * 1000));
    }

    private static Date date(SimpleDateFormat format, String value) throws Exception {
        // Empty text yields the epoch rather than null, so the scenario's dates are never null,
        // while unparsable text throws ParseException.
        return value.isEmpty() ? new Date(0) : format.parse(value);
    }
}
