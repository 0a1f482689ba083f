/*
 * Drives the live window of the post-processor in this JVM through tests that build on one
 * another, so the t01… names and the NAME_ASCENDING order must be kept. launch copies the sample
 * runs into a fresh temp tree, stores a start project folder and the data folder in preferences,
 * starts the app once and keeps its frame and view in static fields that all tests share.
 * Components are found by name and read or changed through SwingDriver.onEdt, and waitUntil polls
 * for results that appear some time after a click. Later tests rely on what earlier ones left: the
 * opened runs, the Monte Carlo result, the selected species and the preferences.
 */
package msmt.postprocessor;

import static msmt.postprocessor.SwingDriver.answer;
import static msmt.postprocessor.SwingDriver.approve;
import static msmt.postprocessor.SwingDriver.choose;
import static msmt.postprocessor.SwingDriver.click;
import static msmt.postprocessor.SwingDriver.find;
import static msmt.postprocessor.SwingDriver.mainFrame;
import static msmt.postprocessor.SwingDriver.onEdt;
import static msmt.postprocessor.SwingDriver.waitForDialog;
import static msmt.postprocessor.SwingDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.gui.GoToMenu;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import msmt.model.SimArea;
import msmt.prefs.BasicInfo;
import msmt.utils.StatsFileFilter;

import org.jfree.chart.ChartPanel;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs the program's window through its jobs in the order a user takes them: open, reload,
 * Monte Carlo, the reports and the saves, then the settings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PostProcessorViewTest {

    /**
     * Only read and copied, never written, so the checked-in samples stay unchanged.
     */
    private static final File SAMPLE = new File("src/test/resources/sample/runs");

    /**
     * The temp root, where the tests create every folder they write to.
     */
    private static File work;
    /**
     * The runs lie under a folder named Project, which t02 expects as the tree root.
     */
    private static File runs;
    /**
     * Target folder for the file names typed in the save choosers of t11 and t12.
     */
    private static File out;
    private static Frame frame;
    private static PostProcessorView view;

    @BeforeClass
    public static void launch() throws Exception {
        work = Files.createTempDirectory("postprocessor").toFile();
        runs = new File(work, "Project/runs");
        out = new File(work, "Out/Stats");
        // Both folders must be new, since && stops at the first failure and the assertion then
        // fails.
        assertTrue(runs.mkdirs() && out.mkdirs());
        for (File f : SAMPLE.listFiles()) {
            Files.copy(f.toPath(), new File(runs, f.getName()).toPath());
        }
        BasicInfo info = new BasicInfo(false);
        // The Start folder is never created; t01 only expects its name at the end of the window
        // title.
        info.setProjectDir(new File(work, "Start"));
        info.setDataDir(new File("data").getAbsolutePath());

        // Started with no arguments, so the window opens instead of the batch processing that
        // PostProcessorAppTest uses.
        PostProcessorApp.main(new String[0]);
        frame = mainFrame();
        view = (PostProcessorView) PostProcessorApp.getApplication().getMainView();
    }

    /**
     * Looks a named component up on the EDT and casts it to the given type; text() treats a null
     * result as an empty area.
     */
    private static <T> T component(String name, Class<T> type) throws Exception {
        return onEdt(() -> type.cast(find(frame, name)));
    }

    private static boolean hasTab(String title) throws Exception {
        JideTabbedPane tabs = component("rightTabbedPane", JideTabbedPane.class);
        return onEdt(() -> tabs.indexOfTab(title) != -1);
    }

    private static String text(String name) throws Exception {
        JTextArea area = component(name, JTextArea.class);
        // The species area may not exist before the first reload, which makes reload's wait see an
        // empty text and keep polling.
        return (area == null) ? "" : onEdt(area::getText);
    }

    private static String chartTitle(String scrollPaneName) throws Exception {
        JScrollPane pane = component(scrollPaneName, JScrollPane.class);
        // The chart panel is expected to be the viewport's view; anything else fails the cast.
        return onEdt(() -> ((ChartPanel) pane.getViewport().getView()).getChart().getTitle().getText());
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Used by t03, t04, t14 and t16, which read speciesTextArea right after it returns.
     */
    private static void reload() throws Exception {
        click(frame, "reloadMenuItem");
        waitUntil("the reload", () -> view.isReloadEnabled() && !text("speciesTextArea").isEmpty());
    }

    @Test
    public void t01_startShowsSummaryTabAndProjectName() throws Exception {
        // The title ends with the name of the project folder set in launch.
        assertTrue(frame.getTitle(), frame.getTitle().endsWith(" - Start"));
        JideTabbedPane tabs = component("rightTabbedPane", JideTabbedPane.class);
        // Before anything is opened, Summary is the only tab.
        assertEquals(1, (int) onEdt(tabs::getTabCount));
        assertTrue(hasTab("Summary"));
        assertTrue(view.isOpenScenarioEnable());
        assertFalse(view.isReloadEnabled());
    }

    @Test
    public void t02_openScenarioListsCheckedRunsAndSummary() throws Exception {
        click(frame, "openMenuItem");
        choose(new File(runs, "run1.nemo"));
        // The confirmation names the project folder, work/Project, which is the parent of runs.
        String question = answer(JOptionPane.OK_OPTION);
        assertTrue(question, question.contains(runs.getParent()));
        waitUntil("the runs", () -> view.isReloadEnabled());

        CheckBoxTree tree = component("scenarioTree", CheckBoxTree.class);
        onEdt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            assertEquals("Project", root.getUserObject());
            // Two children, named after the data files run1.data.csv and run2.data.csv, and each
            // starts checked.
            assertEquals(2, root.getChildCount());
            for (int i = 0; i < root.getChildCount(); i++) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(i);
                assertTrue(n.toString().matches("run[12]\\.data\\.csv"));
                assertTrue(tree.getCheckBoxTreeSelectionModel().isPathSelected(new TreePath(n.getPath()), true));
            }
            // onEdt takes a block that returns a value, hence the return null here and in the
            // blocks below.
            return null;
        });
        assertTrue(text("summaryTextArea").contains("Event Name:         Sample Event"));
    }

    @Test
    public void t03_filterSourcesListsModesAndFiltersTheReload() throws Exception {
        click(frame, "filterMenuItem");
        CheckBoxList modes = waitForDialog(CheckBoxList.class);
        onEdt(() -> {
            // The sample runs hold a single mode, P1|S1|M1.
            assertEquals(1, modes.getModel().getSize());
            assertEquals("P1|S1|M1", modes.getModel().getElementAt(0));
            // With the only mode checked, run1 counts 0 and 0 after the reload, against 4 and 4 in
            // t04, so checked modes are left out.
            modes.setCheckBoxListSelectedIndex(0);
            ((JButton) find(modes.getTopLevelAncestor(), "okButton")).doClick();
            return null;
        });
        reload();
        assertTrue(text("speciesTextArea"), text("speciesTextArea").contains(
                String.format("%-40s%-12s%-12s", "run1", "0", "0")));

        // The second pass presses OK without checking anything, which t04's 4 and 4 show clears
        // the filter again.
        click(frame, "filterMenuItem");
        CheckBoxList none = waitForDialog(CheckBoxList.class);
        onEdt(() -> {
            ((JButton) find(none.getTopLevelAncestor(), "okButton")).doClick();
            return null;
        });
    }

    @Test
    public void t04_reloadShowsSpeciesSummary() throws Exception {
        reload();
        assertTrue(hasTab("Species"));
        String species = text("speciesTextArea");
        // The run name is padded to 40 columns, then the two counts to 12 each.
        assertTrue(species, species.contains(String.format("%-40s%-12s%-12s", "run1", "4", "4")));
        assertTrue(species.contains("End Of Species List"));
        // Monte Carlo becomes available only after a reload has produced species results.
        assertTrue(view.isMonteEnable());
    }

    @Test
    public void t05_monteCarloShowsTableChartsAndOutput() throws Exception {
        click(frame, "monteMenuItem");
        waitUntil("the Monte Carlo run", () -> view.isMonteDone());
        assertTrue(hasTab("Monte Carlo"));
        JTable table = component("monteStatsTable", JTable.class);
        onEdt(() -> {
            // One row for each species, Blue Whale first; the columns match the batch stats row in
            // PostProcessorAppTest: index 2 is 0.14, and 10 and 22 are 1.00.
            assertEquals(2, table.getRowCount());
            assertEquals("Blue Whale", table.getValueAt(0, 0));
            assertEquals("0.14", table.getValueAt(0, 2));
            assertEquals("1.00", table.getValueAt(0, 10));
            assertEquals("1.00", table.getValueAt(0, 22));
            return null;
        });
        assertEquals("Mean IB+OB SPL Blue Whale", chartTitle("monteSPLGraphScrollPane"));
        assertEquals("Mean IB+OB SEL Blue Whale", chartTitle("monteSELGraphScrollPane"));
        assertEquals("Mean IB+OB Behavioral Blue Whale", chartTitle("monteDoseGraphScrollPane"));
        // The 2 matches the two runs loaded in t02.
        assertTrue(text("monteOutTextArea").startsWith("Total Iterations 2"));
    }

    private static void selectSpecies(String name) throws Exception {
        JComboBox<?> species = component("speciesComboBox", JComboBox.class);
        onEdt(() -> {
            species.setSelectedItem(name);
            return null;
        });
    }

    @Test
    public void t06_choosingSpeciesRedrawsCharts() throws Exception {
        selectSpecies("Bottlenose Dolphin");
        assertEquals("Mean IB+OB SPL Bottlenose Dolphin", chartTitle("monteSPLGraphScrollPane"));
        assertEquals("Mean IB+OB Behavioral Bottlenose Dolphin", chartTitle("monteDoseGraphScrollPane"));
        // Blue Whale is selected again because the later tests expect it.
        selectSpecies("Blue Whale");
    }

    @Test
    public void t07_serTableHasRowPerSpecies() throws Exception {
        click(frame, "serMenuItem");
        waitUntil("the SER tab", () -> hasTab("SER"));
        JTable table = component("serDataTable", JTable.class);
        onEdt(() -> {
            assertEquals(2, table.getRowCount());
            assertEquals("Blue Whale", table.getValueAt(0, 0));
            // The value is padded to width five with one decimal.
            assertEquals("  1.0", table.getValueAt(0, 3));
            assertEquals("Bottlenose Dolphin", table.getValueAt(1, 0));
            return null;
        });
    }

    @Test
    public void t08_convergenceGraphFollowsSpecies() throws Exception {
        click(frame, "convergenceGraphMenuItem");
        waitUntil("the Convergence tab", () -> hasTab("Convergence"));
        assertEquals("Track Convergence - Blue Whale", chartTitle("convergenceScrollPane"));
        JScrollPane pane = component("convergenceScrollPane", JScrollPane.class);
        // The first series of the plotted data holds two points.
        assertEquals(2, (int) onEdt(() -> ((ChartPanel) pane.getViewport().getView()).getChart()
                .getXYPlot().getDataset().getItemCount(0)));
        selectSpecies("Bottlenose Dolphin");
        assertEquals("Track Convergence - Bottlenose Dolphin", chartTitle("convergenceScrollPane"));
        selectSpecies("Blue Whale");
    }

    @Test
    public void t09_mapViewIsCentredOnOpAreaWithGoToView() throws Exception {
        click(frame, "mapViewMenuItem");
        waitUntil("the Map tab", () -> hasTab("Map"));
        JScrollPane map = component("mapScrollPane", JScrollPane.class);
        BasicMapPanel panel = onEdt(() -> (BasicMapPanel) map.getViewport().getView());
        String where = onEdt(() -> panel.getMapBean().getProjection().toString());
        // The map projection's text must show the centre of the box, 33.0, −119.0.
        assertTrue(where, where.contains("centre 33.0000, -119.0000"));
        GoToMenu goTo = (GoToMenu) panel.getMapHandler().get(GoToMenu.class.getName());
        // The first item of the Go To menu carries the op area's name.
        assertEquals("SampleArea", onEdt(() -> goTo.getItem(0).getText()));
    }

    @Test
    public void t10_saveStatsOnSuggestedNameWritesTableAndSummaryInReportFolder() throws Exception {
        // Reports go to the REPORT_DIR folder inside the project folder, the parent of runs.
        File reports = new File(runs.getParentFile(), BasicInfo.REPORT_DIR);
        click(frame, "saveStatsMenuItem");
        // Accepting the chooser unchanged keeps the suggested name.
        approve();
        waitUntil("the summary", () -> reports.list((d, n) -> n.endsWith(".summary.txt")).length == 1);
        // The suggested name ends with the scenario's event name, Sample Event.
        File[] stats = reports.listFiles((d, n) -> n.endsWith("-Sample Event.stats.csv"));
        assertEquals(1, stats.length);
        assertTrue(read(stats[0]).contains("\nBlue Whale,Endangered,0.14,"));
    }

    @Test
    public void t11_saveSERWritesTable() throws Exception {
        click(frame, "saveSERMenuItem");
        choose(new File(out, "ser"));
        // The chooser's SER ending is added to the typed name, so ser becomes ser.ser.csv.
        File ser = new File(out, "ser.ser.csv");
        waitUntil("the SER file", () -> ser.length() > 0);
        String text = read(ser);
        assertTrue(text.contains("##Species,ESA Status,Non-TTS,TTS,PTS,Level A,Level B,Density Km^2\n"));
        assertTrue(text.contains("\nBlue Whale,Endangered,"));
    }

    @Test
    public void t12_exportWritesEveryDrawAndSample() throws Exception {
        click(frame, "exportMenuItem");
        choose(new File(out, "export"));
        File xml = new File(out, "export.monte.xml");
        // The wait lasts until the closing </Monte> tag is there, because the file exists before
        // it is fully written.
        waitUntil("the export", () -> xml.exists() && read(xml).endsWith("</Monte>\n"));
        String text = read(xml);
        assertTrue(text.contains("<I in=\"2\">"));
        assertTrue(text.contains("<N sn=\"0\" SEL=\"205.0\" SPL=\"0.0\"/>"));
        assertTrue(text.contains("<D dn=\"1\">"));
    }

    @Test
    public void t13_saveAsPDFWritesEachScenario() throws Exception {
        // No chooser opens; the test expects one PDF per run, written in the runs folder.
        click(frame, "saveAsPDFMenuItem");
        for (String name : new String[] {"run1.pdf", "run2.pdf"}) {
            File pdf = new File(runs, name);
            // %%EOF marks the end of a finished PDF file.
            waitUntil(name, () -> pdf.length() > 0 && read(pdf).endsWith("%%EOF\n"));
            assertTrue(read(pdf).startsWith("%PDF"));
        }
    }

    @Test
    public void t14_reloadOfBadDataFileFails() throws Exception {
        // A single data line with a species code, 9, that the scenario lacks must make the reload
        // fail and report the line.
        Files.write(new File(runs, "run1.data.csv").toPath(),
                "60,P1|S1|M1,33.0,-119.0,10,3500,1000,1000,90,9,1,33.0,-118.99,-50,185\n".getBytes());
        reload();
        String species = text("speciesTextArea");
        assertTrue(species, species.startsWith("Stats Processing Failed!"));
        assertTrue(species, species.contains("Species code 9 in file not in scenario, line 1"));
        // The sample data is put back because t16 reloads the same runs.
        Files.copy(new File(SAMPLE, "run1.data.csv").toPath(), new File(runs, "run1.data.csv").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void t15_setProjectDirClearsRuns() throws Exception {
        File other = new File(work, "Other");
        assertTrue(other.mkdir());
        click(frame, "setProjectDirMenuItem");
        choose(other);
        JLabel status = component("statusProjectDirLabel", JLabel.class);
        waitUntil("the new project", () -> other.getPath().equals(status.getText()));
        // The new project folder is stored in preferences.
        assertEquals(other.getPath(), new BasicInfo(true).getProjectDir());
        // Setting a project folder creates its reports folder.
        assertTrue(new File(other, BasicInfo.REPORT_DIR).isDirectory());
        // Changing the project drops every result, so each action that needs one is disabled.
        assertFalse(view.isMonteDone() || view.isExportEnabled() || view.isReloadEnabled() || view.isMonteEnable());
        CheckBoxTree tree = component("scenarioTree", CheckBoxTree.class);
        onEdt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            // The tree root is named after the new folder and has no runs.
            assertEquals("Other", root.getUserObject());
            assertEquals(0, root.getChildCount());
            return null;
        });
    }

    @Test
    public void t16_setDataDirValidatesFolderAndLoadsItsSpecies() throws Exception {
        // A folder that holds only an empty .psm file is not a valid data folder.
        File empty = new File(work, "Empty/none.psm");
        assertTrue(empty.getParentFile().mkdir() && empty.createNewFile());
        click(frame, "setDataDirMenuItem");
        choose(empty);
        assertEquals("Data Directory invalid!", answer(JOptionPane.OK_OPTION));
        // After an invalid choice, Open stays disabled.
        assertFalse(view.isOpenScenarioEnable());

        File data = new File(work, "Data");
        // Builds a minimal data folder from copies of the shipped data files, with the sample
        // area's limits in its own subfolder.
        assertTrue(new File(data, "SampleArea").mkdirs());
        for (String name : new String[] {"simareas.csv", "sample.psm", "SampleArea/box.lim",
                "SampleArea/ops.lim"}) {
            Files.copy(new File("data", name).toPath(), new File(data, name).toPath());
        }
        // the Bottlenose Dolphin of the runs is not in this table
        Files.write(new File(data, BasicInfo.SPECIES_FILE).toPath(), read(new File("data/species.csv"))
                .replace("Blue Whale", "Pygmy Blue Whale").replaceAll("\n2,.*", "").getBytes());
        click(frame, "setDataDirMenuItem");
        // Choosing a file inside the folder sets the folder itself, as the next assertion shows.
        choose(new File(data, "sample.psm"));
        waitUntil("Open enabled", () -> view.isOpenScenarioEnable());
        assertEquals(data.getPath(), new BasicInfo(true).getDataDir());
        // The sim areas are loaded again from the new folder.
        assertNotNull(SimArea.get("SampleArea"));

        click(frame, "openMenuItem");
        choose(new File(runs, "run1.nemo"));
        answer(JOptionPane.OK_OPTION);
        waitUntil("the runs", () -> view.isReloadEnabled());
        reload();
        click(frame, "monteMenuItem");
        waitUntil("the Monte Carlo run", () -> view.isMonteDone());
        JTable table = component("monteStatsTable", JTable.class);
        assertEquals("Pygmy Blue Whale", onEdt(() -> table.getValueAt(0, 0)));
        // The second species' code is no longer in the table, so its name reads INVALID, as in
        // SpeciesTableTest.
        assertEquals("INVALID", onEdt(() -> table.getValueAt(1, 0)));
    }

    @Test
    public void t17_aboutBoxShowsNameAndVersion() throws Exception {
        click(frame, "aboutMenuItem");
        // The first label found in the dialog is taken as the title; all labels of its parent are
        // read.
        JLabel title = waitForDialog(JLabel.class);
        String labels = onEdt(() -> {
            Window about = SwingUtilities.getWindowAncestor(title);
            assertEquals("aboutBox", about.getName());
            StringBuilder text = new StringBuilder();
            for (Component c : title.getParent().getComponents()) {
                text.append(((JLabel) c).getText()).append('\n');
            }
            ((JButton) find(about, "closeButton")).doClick();
            return text.toString();
        });
        assertTrue(labels, labels.startsWith("Monte Carlo Post-Processor\nVersion: 1.0\nVendor: MSMT\n"));
    }

    @Test
    public void t18_openStatisticsFiltersStatsFiles() throws Exception {
        click(frame, "openStatsMenuItem");
        JFileChooser chooser = waitForDialog(JFileChooser.class);
        onEdt(() -> {
            // The chooser opened for statistics uses StatsFileFilter.
            assertTrue(chooser.getFileFilter() instanceof StatsFileFilter);
            // Cancelling closes the chooser without opening a file.
            chooser.cancelSelection();
            return null;
        });
    }
}
