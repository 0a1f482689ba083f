/*
 * Runs the post-processor's main window. The user opens one scenario file, the sibling run files
 * similar to it are read into a shared scene list, and their raw data are processed in parallel. A
 * Report built over that list supplies the summaries, tables, charts and exports shown in the
 * tabs. Opening, reloading, the Monte pass and exporting run as background tasks whose results are
 * applied on the event thread. Bound boolean properties such as reloadEnabled, monteEnable and
 * monteDone switch the annotated actions on in turn, so the usual order is open, reload, Monte,
 * then save or export; map limits, tracks and overlays go to the map layers as EventBus topics.
 */
package msmt.postprocessor;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.gui.GoToMenu;
import com.bbn.openmap.gui.LayersPanel;
import com.bbn.openmap.gui.MapPanel;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionFactory;
import com.lowagie.text.DocumentException;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import msmt.model.ControlPoint;
import msmt.model.Limits;
import msmt.model.MapTopic;
import msmt.model.Mode;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.SimArea;
import msmt.model.Source;
import msmt.model.Species;
import msmt.model.SpeciesTable;
import msmt.model.trackgen.TrackDefinition;
import msmt.model.trackgen.TrackPointGenerator;
import msmt.prefs.BasicInfo;
import msmt.utils.MonteFileFilter;
import msmt.utils.MonteSceneFileFilter;
import msmt.utils.NamedThreadFactory;
import msmt.utils.PDFFileOutput;
import msmt.utils.PSMFileFilter;
import msmt.utils.SERFileFilter;
import msmt.utils.SceneFileFilter;
import msmt.utils.StatsFileFilter;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;

/**
 * The application's main frame.
 */
public final class PostProcessorView extends FrameView  {
	private static final Logger logger = LogManager.getLogger(PostProcessorView.class);

	/**
	 * Classpath resource, resolved against the application class's package, whose key/value pairs
	 * are loaded into props and handed to a new PropertyHandler each time a scenario set finishes
	 * opening.
	 */
	private static final String mapResources = "resources/post-processor-view.properties";

	/**
	 * Model behind the scenario check-box tree. It starts with no root, the constructor gives it a
	 * root named after the project, and updateScenarioTree puts in a fresh root on every rebuild.
	 */
	private DefaultTreeModel treeModel = new DefaultTreeModel(null);

	/**
	 * Holds one entry per loaded run, pairing a scenario with its file and raw data file. It is
	 * cleared before each open and on a project change, filled by OpenScenarioTask, and read by
	 * the tree, Report, the reload task and the saves. Element 0 is the reference scenario for the
	 * species list, limits, overlays and default export names.
	 */
	private List<SceneEntry> sceneList = new ArrayList<SceneEntry>();

	/**
	 * Built over sceneList when an open finishes and replaced on the next open. It is null before
	 * the first open; the actions that read it are gated by properties that are first set after an
	 * open or a Monte run.
	 */
	private Report report;

	/**
	 * Guard for the species combo's handler. It is false while loadSpeciesCombo clears and refills
	 * the box, so the events that removeAllItems, addItem and setSelectedIndex fire do not redraw
	 * charts for a half-built list. It is true otherwise.
	 */
	private boolean speciesComboNotLoading = false;

	/**
	 * Mode ids chosen in the source filter dialog, replaced only when that dialog returns OK. An
	 * empty map is reported as filtering off. The map is handed to each processed data file at the
	 * next reload.
	 */
	private Map<String,String> filterList = new HashMap<String,String>();

	/**
	 * True from the Monte run that adds the Monte tab until a later reload removes that tab. While
	 * it is true, changing the species redraws the Monte charts.
	 */
	private boolean monteActive = false;

	/**
	 * Passed to processData on every reload. The reload task copies it from the toolbar field only
	 * when the entered number is above zero, so 0 or a negative entry keeps the previous value,
	 * which starts at 1.
	 */
	private int skipFactor = 1;

	/**
	 * Map panel created anew when each open finishes. handleLocationGoTo reads its map bean and
	 * map handler, so it must be set before that call.
	 */
	private MapPanel openMap;
	
	/**
	 * Source of the project, data, report, species and sim-area paths used by the dialogs and
	 * loaders here.
	 */
	private final BasicInfo info;
 	
	/**
	 * Map settings loaded in the constructor. They stay empty when the resource is missing or
	 * fails to load, and the map panel is then built from an empty set.
	 */
	private Properties props = new Properties();

	/**
	 * Builds the components first, because loadSpeciesCombo and the status-bar wiring below use
	 * them. It then creates info, whose paths feed every later step.
	 */
	public PostProcessorView(SingleFrameApplication app) {
		super(app);
		// Sets the JVM-wide default time zone to GMT with zero offset. Default-zone date
		// formatting anywhere in the process, such as the FileCreate header lines of the CSV
		// saves, therefore prints GMT times.
		TimeZone.setDefault(new SimpleTimeZone(0,"GMT")); 
		
		initComponents();

		info = new BasicInfo(true);

		// Runs while sceneList is still empty, so the combo shows the placeholder. The call also
		// raises the guard flag, which lets later selections reach the handler.
		loadSpeciesCombo();
		// Looks up the map resource relative to the application class. A missing resource comes
		// back as null and is logged rather than thrown.
		InputStream propsIn = Application.getInstance().getClass().getResourceAsStream(mapResources);
		if(propsIn == null) {
			logger.error("Unable to locate resources: "+mapResources);
			logger.error("Using default resources");
		} else {
			try {
				props.load(propsIn);
			} catch (IOException ex) {
				logger.error("Caught IOException loading resources: "+mapResources,ex);
				logger.error("Using default resources");
			} finally {
				// Closing in finally releases the stream whether or not the load threw.
				try {
					propsIn.close();
				} catch(IOException io) {
					logger.error(io);
				}
			}
		}

		// status bar initialization - message timeout, idle icon and
		// busy animation, etc
		ResourceMap resourceMap = getResourceMap();
		// Timeout in milliseconds after which the message timer blanks the status text.
		// setRepeats(false) below makes each restart clear the text once.
		int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
		messageTimer = new Timer(messageTimeout, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				statusMessageLabel.setText("");
			}
		});
		messageTimer.setRepeats(false);
		int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
		// Fills every frame from the keys StatusBar.busyIcons[0] through StatusBar.busyIcons[14].
		// The array length fixes how many keys are read.
		for (int i = 0; i < busyIcons.length; i++) {
			busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
		}
		busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Advances one frame per tick and wraps with the modulo, so frame 14 is followed
				// by frame 0.
				busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
				statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
			}
		});
		idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
		statusAnimationLabel.setIcon(idleIcon);
		progressBar.setVisible(false);

		// connecting action tasks to status bar via TaskMonitor
		TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
		// Relays the foreground task's properties to the status bar. started turns on the busy
		// animation and an indeterminate bar; progress switches the bar to the reported 0 to 100
		// value; message shows and logs the text and restarts the clear timer; done restores the
		// idle icon and hides and zeroes the bar.
		taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				if ("started".equals(propertyName)) {
					// Skipped when the animation is already running, so a second start does not
					// jump back to frame 0.
					if (!busyIconTimer.isRunning()) {
						statusAnimationLabel.setIcon(busyIcons[0]);
						busyIconIndex = 0;
						busyIconTimer.start();
					}
					progressBar.setVisible(true);
					progressBar.setIndeterminate(true);
				} else if ("done".equals(propertyName)) {
					busyIconTimer.stop();
					statusAnimationLabel.setIcon(idleIcon);
					progressBar.setVisible(false);
					progressBar.setValue(0);
				} else if ("message".equals(propertyName)) {
					String text = (String)(evt.getNewValue());
					statusMessageLabel.setText((text == null) ? "" : text);
					messageTimer.restart();
					logger.info("Message: "+text);
				} else if ("progress".equals(propertyName)) {
					// Value set by a task's setProgress, such as the percentages OpenScenarioTask
					// reports.
					int value = (Integer)(evt.getNewValue());
					progressBar.setVisible(true);
					progressBar.setIndeterminate(false);
					progressBar.setValue(value);
				}
			}
		});
		statusProjectDirLabel.setText(info.getProjectDir());

		// Until a scenario set is opened, the tree shows only the project name.
		treeModel.setRoot(new DefaultMutableTreeNode(info.getProjectName()));
		getFrame().setTitle(resourceMap.getString("Application.title") + " - "
				+ info.getProjectName());

		// Reload stays off until an open succeeds with at least one run.
		this.setReloadEnabled(false);
		// On an invalid data directory the constructor stops here. It skips the sim areas, the
		// species table and the enabling calls, and openScenarioEnable keeps its false default, so
		// opening a scenario waits until setDataDirAction accepts a directory.
		if(!info.validateDataDir()) {
			String title = resourceMap.getString("Application.title");
			JOptionPane.showMessageDialog(getFrame(),
					"Data Directory is invalid\nPlease set before opening scenario",title,
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		/* Load SimAreas from Setup data */
		if (!SimArea.loadSimAreas(info.getDataDir())) {
			String msg = "SimArea file path not found at\n"+info.getDataDir();
			JOptionPane.showMessageDialog(getFrame(), 
					msg,"Post-Processor Initialization", JOptionPane.ERROR_MESSAGE);
			logger.warn(msg);
		}

		loadSpeciesTable();

		// Start state: opening scenarios and statistics is on. Export, reload, Monte and the
		// Monte-dependent saves stay off until the matching steps finish.
		setOpenScenarioEnable(true);
		setOpenStatsEnabled(true);
		setExportEnabled(false);
		setReloadEnabled(false);
		setMonteEnable(false);
		setMonteDone(false);

		// Every tab was added while the components were built. Clearing them and showing only the
		// summary leaves the rest to be added later by showTab or toggleTab.
		rightTabbedPane.removeAll();
		showTab(resourceMap.getString("summaryTabScrollPane.TabConstraints.tabTitle"),
				resourceMap.getIcon("summaryTabScrollPane.TabConstraints.tabIcon"),
				summaryTabScrollPane);
  	}

	/**
	 * Posts the update to the event dispatch thread with invokeLater, so background code such as
	 * OpenScenarioTask.doInBackground can call it. A null message shows as Null Message, and each
	 * call restarts the clear timer.
	 */
	private void statusMessage(String msg) {
		// Copied into a final local so the anonymous Runnable can capture it.
		final String f_msg = msg;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				statusMessageLabel.setText((f_msg == null) ? "Null Message" : f_msg);
				messageTimer.restart();
			}
		});
	}

	@Action
	public void showAboutBox() {
		// Creates the about box on first use, centred on the main frame, and reuses it afterwards.
		if (aboutBox == null) {
			JFrame mainFrame = PostProcessorApp.getApplication().getMainFrame();
			aboutBox = new PostProcessorAboutBox(mainFrame);
			aboutBox.setLocationRelativeTo(mainFrame);
		}
		PostProcessorApp.getApplication().show(aboutBox);
	}

	/*
	 * Scenario open action
	 */
	@Action(block = Task.BlockingScope.APPLICATION, enabledProperty="openScenarioEnable")
	public Task<Object, Void> openScenario() {
		// Shows a chooser at the report directory; cancelling returns null, and the framework runs
		// no task for a null result. The grandparent of the chosen item is taken as its project
		// folder, so choosing /p/reports/run gives /p. When that differs from the current project
		// directory, ignoring case, the user must confirm the switch, and declining also returns
		// null. A failure to store the new directory is only logged, and loading goes on. The
		// APPLICATION blocking scope blocks the application while the task runs.
		JFileChooser dlg = new JFileChooser();
		dlg.setCurrentDirectory(new File(info.getReportDir()));
		dlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		dlg.setFileFilter(new SceneFileFilter());
		int returnVal = dlg.showOpenDialog(getComponent());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File selected = dlg.getSelectedFile();
			String parent = selected.getParentFile().getParent();
			if (!parent.equalsIgnoreCase(info.getProjectDir())) {
				int status = JOptionPane.showConfirmDialog(getFrame(), 
						"Change Project Folder to "+parent+"?",
						"File Browse", JOptionPane.OK_CANCEL_OPTION);
				if (status != JOptionPane.OK_OPTION) {
					return null;
				}
				try {
					info.setProjectDir(parent);
				} catch (IOException ex) {
					logger.error(ex.getMessage());
				}
			}

			/* Clear scenario list */
			this.sceneList.clear();

			// The list was emptied just above, so the task appends only this run set. The task is
			// returned for the framework to execute.
			return new OpenScenarioTask(getApplication(), selected);

		}
		return null;
	}

	/**
	 * Loads the chosen scenario and its sibling run files in the background, then builds the tree,
	 * report and map on the event thread.
	 */
	private class OpenScenarioTask extends Task<Object, Void> {
		private File selected;

		OpenScenarioTask(Application app, File selectedFile) {
			super(app);

			selected = selectedFile;
			// Reload is disabled while loading; succeeded turns it back on only if runs were
			// found.
			setReloadEnabled(false);
		}

		@Override
		protected Object doInBackground() throws Exception {
			Scenario scene = null;
			setProgress(1);


			// The chosen file is read first only to serve as the reference for isSimilar. It joins
			// sceneList only if the sibling listing below also returns it.
			Scenario rootScene = ControlPoint.readScenario(selected);
			setMessage("Loading scenarios...");

			File parent = selected.getParentFile();
			// Candidates are the files in the same folder that MonteSceneFileFilter accepts for
			// the chosen name. A readScenario exception ends the task through failed. An
			// IOException while building a RawDataFile only posts a status message and skips that
			// file.
			File[] list = parent.listFiles(new MonteSceneFileFilter(selected.getName()));
			for (int i=0;i<list.length;i++) {
				File f = list[i];
				// Progress is 1 + i*100/n in integer steps: with 4 files it reports 1, 26, 51 and
				// 76, then 99 after the loop.
				setProgress(1 + i * 100 / list.length);
				scene = ControlPoint.readScenario(f);
				if (scene.isSimilar(rootScene)) {
					statusMessage("Loading Scenario "+f.getName());
					try {
						RawDataFile r = new RawDataFile(f);
						SceneEntry se = new SceneEntry(scene, f, r);
						sceneList.add(se);
						scene.mergeSameSpecies();
					} catch(IOException ex) {
						statusMessage(ex.getMessage());
					}
				}
			}
			setProgress(99);

			return null;
		}

		@Override
		protected void finished() {
			updateScenarioTree();

			report = new Report(sceneList);
			summaryTextArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 11));
			summaryTextArea.setText(report.buildScenarioSummary());

			openMap = new BasicMapPanel(new PropertyHandler(props),true);
			((BasicMapPanel)openMap).create();
			mapScrollPane.setViewportView((BasicMapPanel)openMap);
			LayersPanel p = (LayersPanel)openMap.getMapHandler().get(LayersPanel.class.getCanonicalName());
			layersScrollPane.setViewportView(p);

			// The operational area named by the report is looked up among the loaded sim areas. A
			// null result is ignored by handleLocationGoTo.
			SimArea opArea = SimArea.get(report.getOpAreaName());
			handleLocationGoTo(opArea);
			loadLimitsInUse();

			loadTracks();
			loadOverlays();
		}

		@Override
		protected void succeeded(Object result) {
			// Reload, and with it PDF saving, filtering and the map toggle, is enabled only when
			// at least one similar run was loaded. The species combo is then filled from the first
			// run.
			setReloadEnabled(!sceneList.isEmpty());
			loadSpeciesCombo();
			setMessage("Scenarios Loading Finished");
		}
		
		@Override
		protected void failed(Throwable cause) {
			// The framework's default failure handling runs before the status message is set.
			super.failed(cause);
			setMessage("Scenario Loading Failed: "+cause.getMessage());
		}


	}

	/*
	 * This method loads the scenario panel with the input scenarios.
	 */
	private void updateScenarioTree() {
		statusProjectDirLabel.setText(info.getProjectDir());

		treeModel.setRoot(new DefaultMutableTreeNode(info.getProjectName()));

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		CheckBoxTreeSelectionModel select = scenarioTree.getCheckBoxTreeSelectionModel();
		if(root != null) { root.removeAllChildren(); }

		for(SceneEntry e: sceneList) {
			DefaultMutableTreeNode sceneNode = new DefaultMutableTreeNode(e);
			root.add(sceneNode);
			select.addSelectionPath(new TreePath(sceneNode.getPath()));
		}
		treeModel.reload();
	}
	
	/**
	 * Turns the checked tree paths into the runs to process. It returns null when nothing is
	 * checked, which the reload task reports as no scenarios selected. Each checked node
	 * contributes the SceneEntry leaves beneath it. A checked node holding the project-name string
	 * stops the scan but keeps the entries found before it. The reload task reads an empty result
	 * as process every run.
	 */
	private List<SceneEntry> buildFilter() {
		CheckBoxTreeSelectionModel selection = scenarioTree.getCheckBoxTreeSelectionModel();
		TreePath[] tp = selection.getSelectionPaths();
		List<SceneEntry> filter = new ArrayList<SceneEntry>();
		if(tp != null) {
			for(TreePath p : tp) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)p.getLastPathComponent();
				if(n.getUserObject() instanceof String) {
					break;
				}

				Enumeration<DefaultMutableTreeNode> e = 
						(Enumeration) n.depthFirstEnumeration();
				while(e.hasMoreElements()) {
					DefaultMutableTreeNode current = e.nextElement();
					if(current.isLeaf()) {
						SceneEntry entry = (SceneEntry)current.getUserObject();
						filter.add(entry);
						logger.info("filter scenario "+entry.dataFile.getNameOnly());
					}
				}
			}
			return filter;	
		} else {
			filter = null;
		}
		return filter;
	}

	/**
	 * Refills the species choices from the raw species of the first run, or shows the placeholder
	 * when no runs are loaded, and selects the first item. The guard is lowered for the whole
	 * refill so the item events do not reach the chart handler, then raised once the list is
	 * complete.
	 */
	private void loadSpeciesCombo() {
		speciesComboNotLoading = false;
		speciesComboBox.removeAllItems();
		if(sceneList.isEmpty()) {
			speciesComboBox.addItem("No Scenarios Loaded");
		} else {
			for(Species s: sceneList.get(0).scenario.getAnimalsRaw()) {
				speciesComboBox.addItem(s.getCommonName());
			}
			if(speciesComboBox.getItemCount() > 0) {
				speciesComboBox.setSelectedIndex(0);
			}
		}
		speciesComboNotLoading = true;
	}

	private TreeModel getTreeModel() {
		return treeModel;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new JPanel();
        mainSplitPane = new JSplitPane();
        leftScrollPane = new JScrollPane();
        scenarioTree = new CheckBoxTree();
        rightTabbedPane = new JideTabbedPane();
        summaryTabScrollPane = new JScrollPane();
        summaryTextArea = new JTextArea();
        speciesScrollPane = new JScrollPane();
        speciesTextArea = new JTextArea();
        serScrollPane = new JScrollPane();
        serPanel = new JPanel();
        serDataScrollPane = new JScrollPane();
        serDataTable = new JTable();
        convergenceScrollPane = new JScrollPane();
        mapSplitPane = new JSplitPane();
        layersScrollPane = new JScrollPane();
        mapScrollPane = new JScrollPane();
        monteScrollPane = new JScrollPane();
        monteTabbedPane = new JideTabbedPane();
        monteTableScrollPane = new JScrollPane();
        monteStatsTable = new JTable();
        monteSPLGraphScrollPane = new JScrollPane();
        monteSELGraphScrollPane = new JScrollPane();
        monteDoseGraphScrollPane = new JScrollPane();
        monteTopPanel = new JPanel();
        monteOutScrollPane = new JScrollPane();
        monteOutTextArea = new JTextArea();
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        openMenuItem = new JMenuItem();
        openStatsMenuItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        saveSERMenuItem = new JMenuItem();
        saveAsPDFMenuItem = new JMenuItem();
        saveStatsMenuItem = new JMenuItem();
        exportMenuItem = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        setProjectDirMenuItem = new JMenuItem();
        setDataDirMenuItem = new JMenuItem();
        jSeparator2 = new JSeparator();
        JMenuItem exitMenuItem = new JMenuItem();
        statsMenu = new JMenu();
        filterMenuItem = new JMenuItem();
        reloadMenuItem = new JMenuItem();
        jSeparator6 = new JPopupMenu.Separator();
        monteMenuItem = new JMenuItem();
        reportMenu = new JMenu();
        serMenuItem = new JCheckBoxMenuItem();
        convergenceGraphMenuItem = new JCheckBoxMenuItem();
        mapViewMenuItem = new JMenuItem();
        toolsMenu = new JMenu();
        toolsSeparator1 = new JSeparator();
        optionsMenuItem = new JMenuItem();
        JMenu helpMenu = new JMenu();
        JMenuItem aboutMenuItem = new JMenuItem();
        statusPanel = new JPanel();
        JSeparator statusPanelSeparator = new JSeparator();
        statusMessageLabel = new JLabel();
        statusProjectDirLabel = new JLabel();
        statusAnimationLabel = new JLabel();
        progressBar = new JProgressBar();
        mainToolBar = new JToolBar();
        scenarioOpenButton = new JButton();
        reloadButton = new JButton();
        monteButton = new JButton();
        jSeparator5 = new JToolBar.Separator();
        skipFactorLabel = new JLabel();
        skipFactorFormattedTextField = new JFormattedTextField();
        jSeparator4 = new JToolBar.Separator();
        speciesComboBox = new JComboBox<>();

        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setLayout(new BorderLayout());

        mainSplitPane.setDividerLocation(200);
        mainSplitPane.setName("mainSplitPane"); // NOI18N

        leftScrollPane.setName("leftScrollPane"); // NOI18N

        // Texts, icons, colours and fonts come from the resource map keyed by this class. Renaming
        // a component or key needs a matching resource entry.
        ResourceMap resourceMap = ((PostProcessorApp)Application.getInstance(PostProcessorApp.class)).getContext().getResourceMap(PostProcessorView.class);
        scenarioTree.setBackground(resourceMap.getColor("scenarioTree.background")); // NOI18N
        scenarioTree.setModel(getTreeModel());
        scenarioTree.setName("scenarioTree"); // NOI18N
        leftScrollPane.setViewportView(scenarioTree);

        mainSplitPane.setLeftComponent(leftScrollPane);

        rightTabbedPane.setBoldActiveTab(true);
        // The action map finds this view's @Action methods by name, so each string passed to
        // actionMap.get must match a method name. Each action's enabled state follows its
        // enabledProperty.
        ActionMap actionMap = ((PostProcessorApp)Application.getInstance(PostProcessorApp.class)).getContext().getActionMap(PostProcessorView.class, this);
        // The tab close control of the right pane runs tabClosingAction.
        rightTabbedPane.setCloseAction(actionMap.get("tabClosingAction")); // NOI18N
        rightTabbedPane.setName("rightTabbedPane"); // NOI18N

        summaryTabScrollPane.setName("summaryTabScrollPane"); // NOI18N

        summaryTextArea.setBackground(resourceMap.getColor("summaryTextArea.background")); // NOI18N
        summaryTextArea.setColumns(20);
        summaryTextArea.setRows(5);
        summaryTextArea.setName("summaryTextArea"); // NOI18N
        summaryTabScrollPane.setViewportView(summaryTextArea);

        rightTabbedPane.addTab(resourceMap.getString("summaryTabScrollPane.TabConstraints.tabTitle"), resourceMap.getIcon("summaryTabScrollPane.TabConstraints.tabIcon"), summaryTabScrollPane); // NOI18N

        speciesScrollPane.setName("speciesScrollPane"); // NOI18N

        speciesTextArea.setColumns(20);
        speciesTextArea.setRows(5);
        speciesTextArea.setTabSize(10);
        speciesTextArea.setName("speciesTextArea"); // NOI18N
        speciesScrollPane.setViewportView(speciesTextArea);

        rightTabbedPane.addTab(resourceMap.getString("speciesScrollPane.TabConstraints.tabTitle"), resourceMap.getIcon("speciesScrollPane.TabConstraints.tabIcon"), speciesScrollPane); // NOI18N

        serScrollPane.setName("serScrollPane"); // NOI18N

        serPanel.setName("serPanel"); // NOI18N
        serPanel.setLayout(new BorderLayout());

        serDataScrollPane.setName("serDataScrollPane"); // NOI18N

        // Empty, read-only SER table with seven text columns. serAction replaces this model with
        // report.SERTable() when the SER tab is shown.
        serDataTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {
                "Species", "ESA Status", "Non-TTS", "TTS", "PTS", "Level A", "Level B"
            }
        ) {
            Class[] types = new Class [] {
                String.class, String.class, String.class, String.class, String.class, String.class, String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        serDataTable.setName("serDataTable"); // NOI18N
        serDataScrollPane.setViewportView(serDataTable);

        serPanel.add(serDataScrollPane, BorderLayout.CENTER);

        serScrollPane.setViewportView(serPanel);

        rightTabbedPane.addTab(resourceMap.getString("serScrollPane.TabConstraints.tabTitle"), resourceMap.getIcon("serScrollPane.TabConstraints.tabIcon"), serScrollPane); // NOI18N

        convergenceScrollPane.setName("convergenceScrollPane"); // NOI18N
        rightTabbedPane.addTab(resourceMap.getString("convergenceScrollPane.TabConstraints.tabTitle"), resourceMap.getIcon("convergenceScrollPane.TabConstraints.tabIcon"), convergenceScrollPane); // NOI18N

        mapSplitPane.setDividerLocation(150);
        mapSplitPane.setName("mapSplitPane"); // NOI18N

        layersScrollPane.setName("layersScrollPane"); // NOI18N
        mapSplitPane.setLeftComponent(layersScrollPane);

        mapScrollPane.setName("mapScrollPane"); // NOI18N
        mapSplitPane.setRightComponent(mapScrollPane);

        rightTabbedPane.addTab(resourceMap.getString("mapSplitPane.TabConstraints.tabTitle"), mapSplitPane); // NOI18N

        monteScrollPane.setName("monteScrollPane"); // NOI18N

        monteTabbedPane.setName("monteTabbedPane"); // NOI18N

        monteTableScrollPane.setName("monteTableScrollPane"); // NOI18N

        // Columns sort on a header click. The empty model is replaced by report.updateMonteTable()
        // after a Monte run. saveStatsAction reads the model, so a sorted view does not change the
        // saved row order.
        monteStatsTable.setAutoCreateRowSorter(true);
        monteStatsTable.setFont(resourceMap.getFont("monteStatsTable.font")); // NOI18N
        monteStatsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        monteStatsTable.setName("monteStatsTable"); // NOI18N
        monteStatsTable.setRowSelectionAllowed(false);
        monteTableScrollPane.setViewportView(monteStatsTable);

        monteTabbedPane.addTab(resourceMap.getString("monteTableScrollPane.TabConstraints.tabTitle"), monteTableScrollPane); // NOI18N

        monteSPLGraphScrollPane.setName("monteSPLGraphScrollPane"); // NOI18N

        monteTabbedPane.addTab(resourceMap.getString("monteSPLGraphScrollPane.TabConstraints.tabTitle"), monteSPLGraphScrollPane); // NOI18N

        monteSELGraphScrollPane.setName("monteSELGraphScrollPane"); // NOI18N

        monteTabbedPane.addTab(resourceMap.getString("monteSELGraphScrollPane.TabConstraints.tabTitle"), monteSELGraphScrollPane); // NOI18N

        monteDoseGraphScrollPane.setName("monteDoseGraphScrollPane"); // NOI18N

        monteTabbedPane.addTab(resourceMap.getString("monteDoseGraphScrollPane.TabConstraints.tabTitle"), monteDoseGraphScrollPane); // NOI18N

        monteTopPanel.setName("monteTopPanel"); // NOI18N
        monteTopPanel.setLayout(new BorderLayout());

        monteOutScrollPane.setName("monteOutScrollPane"); // NOI18N

        monteOutTextArea.setColumns(20);
        monteOutTextArea.setRows(5);
        monteOutTextArea.setName("monteOutTextArea"); // NOI18N
        monteOutScrollPane.setViewportView(monteOutTextArea);

        monteTopPanel.add(monteOutScrollPane, BorderLayout.CENTER);

        monteTabbedPane.addTab(resourceMap.getString("monteTopPanel.TabConstraints.tabTitle"), monteTopPanel); // NOI18N

        monteScrollPane.setViewportView(monteTabbedPane);

        rightTabbedPane.addTab(resourceMap.getString("monteScrollPane.TabConstraints.tabTitle"), monteScrollPane); // NOI18N

        mainSplitPane.setRightComponent(rightTabbedPane);

        mainPanel.add(mainSplitPane, BorderLayout.CENTER);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        openMenuItem.setAction(actionMap.get("openScenario")); // NOI18N
        openMenuItem.setText(resourceMap.getString("openMenuItem.text")); // NOI18N
        openMenuItem.setToolTipText(resourceMap.getString("openMenuItem.toolTipText")); // NOI18N
        openMenuItem.setName("openMenuItem"); // NOI18N
        fileMenu.add(openMenuItem);

        openStatsMenuItem.setAction(actionMap.get("openStatisticsAction")); // NOI18N
        openStatsMenuItem.setText(resourceMap.getString("openStatsMenuItem.text")); // NOI18N
        openStatsMenuItem.setToolTipText(resourceMap.getString("openStatsMenuItem.toolTipText")); // NOI18N
        openStatsMenuItem.setName("openStatsMenuItem"); // NOI18N
        fileMenu.add(openStatsMenuItem);

        jSeparator1.setName("jSeparator1"); // NOI18N
        fileMenu.add(jSeparator1);

        saveSERMenuItem.setAction(actionMap.get("saveSERAction")); // NOI18N
        saveSERMenuItem.setText(resourceMap.getString("saveSERMenuItem.text")); // NOI18N
        saveSERMenuItem.setToolTipText(resourceMap.getString("saveSERMenuItem.toolTipText")); // NOI18N
        saveSERMenuItem.setName("saveSERMenuItem"); // NOI18N
        fileMenu.add(saveSERMenuItem);

        saveAsPDFMenuItem.setAction(actionMap.get("saveAsPDF")); // NOI18N
        saveAsPDFMenuItem.setText(resourceMap.getString("saveAsPDFMenuItem.text")); // NOI18N
        saveAsPDFMenuItem.setName("saveAsPDFMenuItem"); // NOI18N
        fileMenu.add(saveAsPDFMenuItem);

        saveStatsMenuItem.setAction(actionMap.get("saveStatsAction")); // NOI18N
        saveStatsMenuItem.setText(resourceMap.getString("saveStatsMenuItem.text")); // NOI18N
        saveStatsMenuItem.setToolTipText(resourceMap.getString("saveStatsMenuItem.toolTipText")); // NOI18N
        saveStatsMenuItem.setName("saveStatsMenuItem"); // NOI18N
        fileMenu.add(saveStatsMenuItem);

        exportMenuItem.setAction(actionMap.get("exportAction")); // NOI18N
        exportMenuItem.setText(resourceMap.getString("exportMenuItem.text")); // NOI18N
        exportMenuItem.setToolTipText(resourceMap.getString("exportMenuItem.toolTipText")); // NOI18N
        // Export starts disabled; the exportEnabled property turns it on after a Monte run.
        exportMenuItem.setEnabled(false);
        exportMenuItem.setName("exportMenuItem"); // NOI18N
        fileMenu.add(exportMenuItem);

        jSeparator3.setName("jSeparator3"); // NOI18N
        fileMenu.add(jSeparator3);

        setProjectDirMenuItem.setAction(actionMap.get("setProjectDirAction")); // NOI18N
        setProjectDirMenuItem.setText(resourceMap.getString("setProjectDirMenuItem.text")); // NOI18N
        setProjectDirMenuItem.setName("setProjectDirMenuItem"); // NOI18N
        fileMenu.add(setProjectDirMenuItem);

        setDataDirMenuItem.setAction(actionMap.get("setDataDirAction")); // NOI18N
        setDataDirMenuItem.setText(resourceMap.getString("setDataDirMenuItem.text")); // NOI18N
        setDataDirMenuItem.setToolTipText(resourceMap.getString("setDataDirMenuItem.toolTipText")); // NOI18N
        setDataDirMenuItem.setName("setDataDirMenuItem"); // NOI18N
        fileMenu.add(setDataDirMenuItem);

        jSeparator2.setName("jSeparator2"); // NOI18N
        fileMenu.add(jSeparator2);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        statsMenu.setText(resourceMap.getString("statsMenu.text")); // NOI18N
        statsMenu.setName("statsMenu"); // NOI18N

        filterMenuItem.setAction(actionMap.get("filterSourcesAction")); // NOI18N
        filterMenuItem.setText(resourceMap.getString("filterMenuItem.text")); // NOI18N
        filterMenuItem.setToolTipText(resourceMap.getString("filterMenuItem.toolTipText")); // NOI18N
        filterMenuItem.setName("filterMenuItem"); // NOI18N
        statsMenu.add(filterMenuItem);

        reloadMenuItem.setAction(actionMap.get("reloadAction")); // NOI18N
        reloadMenuItem.setText(resourceMap.getString("reloadMenuItem.text")); // NOI18N
        reloadMenuItem.setToolTipText(resourceMap.getString("reloadMenuItem.toolTipText")); // NOI18N
        reloadMenuItem.setName("reloadMenuItem"); // NOI18N
        statsMenu.add(reloadMenuItem);

        jSeparator6.setName("jSeparator6"); // NOI18N
        statsMenu.add(jSeparator6);

        monteMenuItem.setAction(actionMap.get("monteAction")); // NOI18N
        monteMenuItem.setText(resourceMap.getString("monteMenuItem.text")); // NOI18N
        monteMenuItem.setName("monteMenuItem"); // NOI18N
        statsMenu.add(monteMenuItem);

        menuBar.add(statsMenu);

        reportMenu.setText(resourceMap.getString("reportMenu.text")); // NOI18N

        serMenuItem.setAction(actionMap.get("serAction")); // NOI18N
        serMenuItem.setText(resourceMap.getString("serMenuItem.text")); // NOI18N
        serMenuItem.setToolTipText(resourceMap.getString("serMenuItem.toolTipText")); // NOI18N
        serMenuItem.setName("serMenuItem"); // NOI18N
        reportMenu.add(serMenuItem);

        convergenceGraphMenuItem.setAction(actionMap.get("convergenceGraphAction")); // NOI18N
        convergenceGraphMenuItem.setText(resourceMap.getString("convergenceGraphMenuItem.text")); // NOI18N
        convergenceGraphMenuItem.setToolTipText(resourceMap.getString("convergenceGraphMenuItem.toolTipText")); // NOI18N
        convergenceGraphMenuItem.setName("convergenceGraphMenuItem"); // NOI18N
        reportMenu.add(convergenceGraphMenuItem);

        mapViewMenuItem.setAction(actionMap.get("mapViewAction")); // NOI18N
        mapViewMenuItem.setText(resourceMap.getString("mapViewMenuItem.text")); // NOI18N
        mapViewMenuItem.setToolTipText(resourceMap.getString("mapViewMenuItem.toolTipText")); // NOI18N
        mapViewMenuItem.setName("mapViewMenuItem"); // NOI18N
        reportMenu.add(mapViewMenuItem);

        menuBar.add(reportMenu);

        toolsMenu.setText(resourceMap.getString("toolsMenu.text")); // NOI18N
        toolsMenu.setName("toolsMenu"); // NOI18N

        toolsSeparator1.setName("toolsSeparator1"); // NOI18N
        toolsMenu.add(toolsSeparator1);

        optionsMenuItem.setText(resourceMap.getString("optionsMenuItem.text")); // NOI18N
        optionsMenuItem.setToolTipText(resourceMap.getString("optionsMenuItem.toolTipText")); // NOI18N
        // The options item has no action bound and stays disabled.
        optionsMenuItem.setEnabled(false);
        optionsMenuItem.setName("optionsMenuItem"); // NOI18N
        toolsMenu.add(optionsMenuItem);

        menuBar.add(toolsMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusProjectDirLabel.setText(resourceMap.getString("statusProjectDirLabel.text")); // NOI18N
        statusProjectDirLabel.setBorder(BorderFactory.createEtchedBorder());
        statusProjectDirLabel.setName("statusProjectDirLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 687, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                .addContainerGap(677, Short.MAX_VALUE)
                .addComponent(statusAnimationLabel)
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusProjectDirLabel, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                .addGap(35, 35, 35))
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(statusProjectDirLabel, GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
                    .addComponent(statusAnimationLabel)
                    .addComponent(statusMessageLabel, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                )
        );

        // Gives the progress bar and the message label the same height.
        statusPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {progressBar, statusMessageLabel});

        mainToolBar.setFloatable(false);
        mainToolBar.setRollover(true);
        mainToolBar.setMaximumSize(new Dimension(600, 64));
        mainToolBar.setName("mainToolBar"); // NOI18N

        // The toolbar buttons share their actions with the menu items, so one enabled property
        // controls both.
        scenarioOpenButton.setAction(actionMap.get("openScenario")); // NOI18N
        scenarioOpenButton.setToolTipText(resourceMap.getString("scenarioOpenButton.toolTipText")); // NOI18N
        scenarioOpenButton.setFocusable(false);
        scenarioOpenButton.setHideActionText(true);
        scenarioOpenButton.setHorizontalTextPosition(SwingConstants.CENTER);
        scenarioOpenButton.setName("scenarioOpenButton"); // NOI18N
        scenarioOpenButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        mainToolBar.add(scenarioOpenButton);

        reloadButton.setAction(actionMap.get("reloadAction")); // NOI18N
        reloadButton.setToolTipText(resourceMap.getString("reloadButton.toolTipText")); // NOI18N
        reloadButton.setFocusable(false);
        reloadButton.setHideActionText(true);
        reloadButton.setHorizontalTextPosition(SwingConstants.CENTER);
        reloadButton.setName("reloadButton"); // NOI18N
        reloadButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        mainToolBar.add(reloadButton);

        monteButton.setAction(actionMap.get("monteAction")); // NOI18N
        monteButton.setFocusable(false);
        monteButton.setHideActionText(true);
        monteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        monteButton.setName("monteButton"); // NOI18N
        monteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        mainToolBar.add(monteButton);

        jSeparator5.setName("jSeparator5"); // NOI18N
        mainToolBar.add(jSeparator5);

        skipFactorLabel.setText(resourceMap.getString("skipFactorLabel.text")); // NOI18N
        skipFactorLabel.setName("skipFactorLabel"); // NOI18N
        skipFactorLabel.setPreferredSize(new Dimension(62, 14));
        mainToolBar.add(skipFactorLabel);

        // The #0 pattern takes whole numbers. The typed text is parsed by commitEdit when a reload
        // task is created.
        skipFactorFormattedTextField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        skipFactorFormattedTextField.setText(resourceMap.getString("skipFactorFormattedTextField.text")); // NOI18N
        skipFactorFormattedTextField.setToolTipText(resourceMap.getString("skipFactorFormattedTextField.toolTipText")); // NOI18N
        skipFactorFormattedTextField.setMaximumSize(new Dimension(24, 24));
        skipFactorFormattedTextField.setName("skipFactorFormattedTextField"); // NOI18N
        skipFactorFormattedTextField.setPreferredSize(new Dimension(40, 30));
        mainToolBar.add(skipFactorFormattedTextField);

        jSeparator4.setName("jSeparator4"); // NOI18N
        mainToolBar.add(jSeparator4);

        // Placeholder until loadSpeciesCombo fills the list.
        speciesComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "No Scenarios Loaded" }));
        speciesComboBox.setMaximumSize(new Dimension(200, 24));
        speciesComboBox.setName("speciesComboBox"); // NOI18N
        // Every selection change goes through speciesComboBoxActionPerformed, which ignores events
        // while the guard is down.
        speciesComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                speciesComboBoxActionPerformed(evt);
            }
        });
        mainToolBar.add(speciesComboBox);

        // Registers the main panel, menu bar, status bar and toolbar with the FrameView.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
        setToolBar(mainToolBar);
    }// </editor-fold>//GEN-END:initComponents

    private void speciesComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_speciesComboBoxActionPerformed
    	// Redraws the Monte dose, SEL and SPL charts for the selected common name, and the
    	// convergence chart when its tab is present. It does so only after a Monte run has added
    	// the Monte tab. MonteActionTask.succeeded calls it with a null event to refresh the
    	// charts; the event is not read. isTabActive matches the literal title Convergence, so the
    	// resource title of that tab must read the same.
    	if(speciesComboNotLoading) {
    		String common = (String)speciesComboBox.getSelectedItem();
    		logger.info("Selected "+common);
    		
    		if(monteActive) {
    			// update chart to species selected
        		monteDoseGraphScrollPane.setViewportView(report.getMonteDoseChart(common));
        		monteSELGraphScrollPane.setViewportView(report.getMonteSELChart(common));
        		monteSPLGraphScrollPane.setViewportView(report.getMonteSPLChart(common));
        		
        		if(isTabActive("Convergence")) {
        			convergenceScrollPane.setViewportView(report.getSpeciesConvergence(common));
        		}
    		}
    	}
    }//GEN-LAST:event_speciesComboBoxActionPerformed

    @Action
    public void setDataDirAction() {
    	// The data directory becomes the folder of the file picked with the PSM filter. Opening
    	// scenarios is disabled first. It is re-enabled only after the directory validates and the
    	// sim areas and species table are reloaded. An invalid choice shows a message and leaves
    	// opening disabled. The title is reset without the project name.
    	JFileChooser dlg = new JFileChooser();
    	dlg.setDialogTitle("Set Data Directory");
    	dlg.setFileFilter(new PSMFileFilter());
    	dlg.setCurrentDirectory(new File(info.getDataDir()));
    	dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
    	int status = dlg.showOpenDialog(getFrame());
    	if(status == JFileChooser.APPROVE_OPTION) {
    		setOpenScenarioEnable(false);
    		info.setDataDir(dlg.getSelectedFile().getParent());
    		if(!info.validateDataDir()) {
    			JOptionPane.showMessageDialog(getFrame(),"Data Directory invalid!");
    			return;
    		}
    		
    		/* Load SimAreas from Setup data */
    		if (!SimArea.loadSimAreas(info.getDataDir())) {
    			String msg = "SimArea file path not found at "+info.getDataDir();
    			JOptionPane.showMessageDialog(getFrame(), msg,"New Data Directory Initialization",
    					JOptionPane.ERROR_MESSAGE);
    			logger.warn(msg);
    		}
    		
    		loadSpeciesTable();
    		
    		ResourceMap resourceMap = getResourceMap();
    		getFrame().setTitle(resourceMap.getString("Application.title")); 

    		setOpenScenarioEnable(true);
    	}    	

    }

	/**
	 * Loads the default species table from the configured path. Any exception is shown in a dialog
	 * and logged, and the caller goes on without the table.
	 */
	private void loadSpeciesTable() {
		/* Load Species table from Setup data */
		try {
			SpeciesTable.loadDefaultTable(info.getSpeciesFilePath());
		} catch(Exception ex) {
			String msg = "Species file "+info.getSpeciesFilePath()+": "+ex.getMessage();
			JOptionPane.showMessageDialog(getFrame(), msg,"Post-processor Initialization - Species File",
					JOptionPane.ERROR_MESSAGE);
			logger.warn(msg);
		}
	}

    @Action
    public void setProjectDirAction() {
    	// Switches to a chosen project directory and tells the application, then empties the
    	// loaded runs and the tree. An IOException from setProjectDir is shown as a sub-directory
    	// error and skips the rest, so the loaded runs stay.
    	JFileChooser dlg = new JFileChooser();
    	dlg.setDialogTitle("Change Project Directory");
    	dlg.setCurrentDirectory(new File(info.getProjectDir()));
    	dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	int status = dlg.showOpenDialog(getFrame());
    	if(status == JFileChooser.APPROVE_OPTION) {
    		try {
				info.setProjectDir(dlg.getSelectedFile());
				PostProcessorApp.getApplication().projectDirChanged();
	    		sceneList.clear();
	    		updateScenarioTree();
	    		// With no scenes left, the actions that read them are disabled as at start.
	    		setExportEnabled(false);
	    		setReloadEnabled(false);
	    		setMonteEnable(false);
	    		setMonteDone(false);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(getFrame(),"Error creating project sub directory\n"+ex.getMessage(),
						"Project Directory Error",JOptionPane.ERROR_MESSAGE);
			}
    	}
    }

	/**
	 * Bound property behind openScenario's enabledProperty. Like the other enabled flags here, its
	 * setter fires a change with the old and new values. The action framework uses that change to
	 * enable or disable the menu items and buttons bound to the action.
	 */
	private boolean openScenarioEnable = false;
	public boolean isOpenScenarioEnable() {
		return openScenarioEnable;
	}
	public void setOpenScenarioEnable(boolean b) {
		boolean old = isOpenScenarioEnable();
		openScenarioEnable = b;
		firePropertyChange("openScenarioEnable", old, isOpenScenarioEnable());
	}

    @Action(enabledProperty = "monteDone")
    public void serAction() {
    	// Toggles the SER tab. When the tab is added, the table is rebuilt from report.SERTable().
    	// The check-box menu item is then set to match whether the tab is now present.
    	ResourceMap resourceMap = getResourceMap();
    	boolean show = toggleTab(resourceMap.getString("serScrollPane.TabConstraints.tabTitle"),
    			resourceMap.getIcon("serScrollPane.TabConstraints.tabIcon"),
    			serScrollPane);
    	if(show) {
    		serDataTable.setModel(report.SERTable());
    	}
    	serMenuItem.setSelected(show);
    }

    @Action(enabledProperty = "monteDone")
    public void convergenceGraphAction() {
    	// Toggles the convergence tab. When adding it, it draws the chart for the species
    	// currently in the combo, and the menu check mark follows the result.
    	ResourceMap resourceMap = getResourceMap();
    	boolean toggle = toggleTab(resourceMap.getString("convergenceScrollPane.TabConstraints.tabTitle"),
    			resourceMap.getIcon("convergenceSPLScrollPane.TabConstraints.tabIcon"),
    			convergenceScrollPane);
    	if(toggle) {
    		convergenceScrollPane.setViewportView(report.getSpeciesConvergence((String)speciesComboBox.getSelectedItem()));
    	}
    	convergenceGraphMenuItem.setSelected(toggle);
    }

    /*
     * Task action for calling the Monte Carlo method
     */
    @Action(block = Task.BlockingScope.COMPONENT,enabledProperty = "monteEnable")
    public Task<Object, Void> monteAction() {
    	// The COMPONENT blocking scope blocks the components bound to this action while the task
    	// runs.
    	return new MonteActionTask(getApplication());
    }

    private class MonteActionTask extends Task<Object, Void> {
    	/**
    	 * Runs on the event thread when the action fires. It clears monteDone, which turns off the
    	 * saves and the SER and convergence views until the run ends. It adds the Monte tab when
    	 * monteActive is false, which holds before the first run and after each reload.
    	 */
    	MonteActionTask(Application app) {
    		super(app);
    		// Make a tab for the the stats output
    		ResourceMap resourceMap = getResourceMap();
    		setMonteDone(false);
    		if(!monteActive) {
    			showTab(resourceMap.getString("monteScrollPane.TabConstraints.tabTitle"),
    					resourceMap.getIcon("monteScrollPane.TabConstraints.tabIcon"),
    					monteScrollPane);
    			monteActive = true;
    		}
    		monteMenuItem.setSelected(monteActive);
    	}

    	/*
    	 * Handle failed Monte task
    	 */
    	@Override
		protected void failed(Throwable cause) {
			// Reports the failure only. monteDone stays false, so the dependent actions remain off
			// until a later run succeeds.
			setMessage("Monte Action failed: "+cause.getMessage());
		}

		@Override
    	protected Object doInBackground() {
    		// Runs the report's two passes in order, snapshot and binning then accumulation, off
    		// the event thread; each status message marks a stage.
    		setMessage("Snap and Binning Stats");		
    		report.snapShot();

    		setMessage("Accumulating Stats");
    		report.accumulate();		

    		setMessage("Stats Complete");
    		return null;		
    	}
    	@Override
    	protected void succeeded(Object result) {
    		// Enables export and the Monte-dependent actions, fills the text output and the stats
    		// table from the report, and matches the table header font to the body font. The final
    		// call can redraw the charts because monteActive was set when the task was built.
    		setExportEnabled(true);
    		setMonteDone(true);
    		monteOutTextArea.setColumns(8);
    		monteOutTextArea.setTabSize(8);
    		monteOutTextArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 11));

    		monteOutTextArea.setText(report.updateMonteOutput());
    		monteOutTextArea.setCaretPosition(0);

    		monteStatsTable.setModel(report.updateMonteTable());
    		monteStatsTable.getTableHeader().setFont(monteStatsTable.getFont());

    		speciesComboBoxActionPerformed(null);
    	}    	
    }

    /**
     * Enabled by reloadEnabled. No blocking scope is given, so input is not blocked while the task
     * runs.
     */
    @Action(enabledProperty="reloadEnabled")
    public Task<Object, Void> reloadAction() {
    	return new ReloadStatTask(getApplication());
    }

    private class ReloadStatTask extends Task<Object, Void> {
    	ReloadStatTask(Application app) {
    		super(app);
    		// Runs on the event thread before the task starts, so the skip factor is read here and
    		// not in the background. commitEdit parses the field's text, and a parse failure
    		// resets the field to 1, which then becomes the skip factor. A parsed 0 or negative
    		// value leaves skipFactor unchanged. Reload is disabled until finished runs.
    		try {
    			skipFactorFormattedTextField.commitEdit();
    		} catch(ParseException ex) {
    			skipFactorFormattedTextField.setValue(1);
    			logger.trace(ex);
    		}
    		Number temp = (Number)skipFactorFormattedTextField.getValue();
    		if(temp.intValue() > 0) {
    			skipFactor = temp.intValue();
    		}
    		setProgress(1,1,100);
    		setReloadEnabled(false);
    	}

    	@Override
		protected Object doInBackground() {
			// Decides which runs to process, then parses each selected run's data file on its own
			// pooled thread and waits for them all. Returning a Throwable instead of throwing it
			// sends failures through succeeded, which prints the message on the species tab.
			Object result = null;
			setMessage("Loading Data Files");
			if(filterList.isEmpty()) {
				setMessage("Mode Filtering is Off");
			} else {
				setMessage("Mode Filtering is on");
			}

			List<SceneEntry> filter = buildFilter();
			// A null filter means nothing is checked, and the task ends at once with a null
			// result. An empty filter means process every run.
			if(filter == null) { 
				setMessage("No Scenarios Selected!!!");
				return null; 
			}

			// parse all the data and create data structures 
			ExecutorService taskExe = 
					Executors.newCachedThreadPool(NamedThreadFactory.newThreadFactory("post-data-"));
			List<Future<String>> tasks = new ArrayList<Future<String>>();
			for(final SceneEntry entry: sceneList) {
				// Runs left out of a non-empty filter have their data file cleared and are not
				// queued.
				if(!filter.isEmpty() && !filter.contains(entry)) { 
					entry.dataFile.clear();
					continue;
				}

				setMessage("Processing File "+entry.dataFile.getName());
				// The same filterList is handed to every processed file before its job is queued.
				entry.dataFile.setFilterList(filterList);
				// Each job calls processData with its own scenario and the skipFactor set by the
				// constructor. The threads come from the cached pool and carry the post-data- name
				// prefix.
				Future<String> t = taskExe.submit(new Callable<String>() {
					@Override
					public String call() throws Exception {
						entry.dataFile.processData(entry.scenario, skipFactor);
						return "";
					}				
				});
				tasks.add(t);
			}

			// Futures are awaited in submission order. When several jobs fail, the one awaited
			// last becomes the result, and every job is waited for before the pool is shut down.
			for(Future<String> nt : tasks) {
				if(nt != null) {
					try {
						nt.get();
					} catch (InterruptedException ie) {
						setMessage("Interrupted!!!");
						result = ie;
					} catch (ExecutionException ex) {
						setMessage(ex.getMessage());
						result = ex;
					}
				}
			}
			tasks.clear();
			taskExe.shutdown();
			return result;
		}

		@Override
		protected void finished() {
			// Re-enables reload after the task ends, whatever its outcome.
			setReloadEnabled(true);
		}

		// have to close and reopen tab if already open to show summary at the top
		// of the tab when it is opened after the first time.
		@Override
		protected void succeeded(Object result) {
			ResourceMap resourceMap = getResourceMap();
    		// A Throwable result writes its message to the species tab and returns before Monte is
    		// enabled. Otherwise both summaries are rebuilt and the species tab is shown. Any
    		// Monte tab from an earlier run is removed, an open convergence chart is redrawn, and
    		// Monte is enabled.
    		if(result instanceof Throwable) {
    			Throwable e = (Throwable)result;
    			speciesTextArea.setText("Stats Processing Failed!\n\n");
    			speciesTextArea.append(e.getMessage());
    			speciesTextArea.append("\n");

    			showTab(resourceMap.getString("speciesScrollPane.TabConstraints.tabTitle"),
    					resourceMap.getIcon("speciesScrollPane.TabConstraints.tabIcon"),
    					speciesScrollPane);
    			return;
    		}

    		// build the summary reports
    		setMessage("Building Summary Report");
    		summaryTextArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 11));
    		summaryTextArea.setText(report.buildScenarioSummary());
    		summaryTextArea.setCaretPosition(0);

    		speciesTextArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 11));

    		speciesTextArea.setText(report.buildMultiSpeciesSummary());
    		speciesTextArea.setCaretPosition(0);

    		showTab(resourceMap.getString("speciesScrollPane.TabConstraints.tabTitle"),
					resourceMap.getIcon("speciesScrollPane.TabConstraints.tabIcon"),
					speciesScrollPane);

    		setMessage("Data Load Completed OK");

    		// Hide monte if currently showing
    		if(monteActive) {
    			// Removes the Monte tab added by the last Monte run; clearing monteActive lets the
    			// next MonteActionTask add it again.
    			toggleTab(resourceMap.getString("monteScrollPane.TabConstraints.tabTitle"),
    					resourceMap.getIcon("monteScrollPane.TabConstraints.tabIcon"),
    					monteScrollPane);
    			monteActive = false;
    		}
    		// if convergence graph showing: update
    		if(isTabActive("Convergence")) {
    			convergenceScrollPane.setViewportView(report.getSpeciesConvergence(
    					(String)speciesComboBox.getSelectedItem()));
    		}

    		setMonteEnable(true);
		}
		
		@Override
		protected void failed(Throwable cause) {
			setMessage("Data Load Failed - "+cause.getMessage());
		}
    }

    /**
     * Bound property that enables reload, PDF saving, the map toggle and filtering. It is off
     * while either loading task runs.
     */
    private boolean reloadEnabled = false;
	public boolean isReloadEnabled() {
		return reloadEnabled;
	}
	public void setReloadEnabled(boolean b) {
		boolean old = isReloadEnabled();
		reloadEnabled = b;
		firePropertyChange("reloadEnabled", old, isReloadEnabled());
	}

    @Action
    public void tabClosingAction() {
        int count = rightTabbedPane.getTabCount();
        rightTabbedPane.getSelectedComponent();
        for(int i = 0; i < count; i++) {
        }
    }		

	private boolean toggleTab(String tabName, final Icon tabIcon, final Component tab) {
		// Adds and selects the tab if no tab has this title, returning true; otherwise it removes
		// the tab with this title and returns false. Tabs are found by title, so titles must be
		// unique. Calling it twice with the SER title first shows the SER tab and then removes it.
		boolean rval = false;
		int idx = rightTabbedPane.indexOfTab(tabName);
		if(idx != -1) {
			rightTabbedPane.remove(idx);
		} else {
			rightTabbedPane.addTab(tabName, tabIcon, tab);
			idx = rightTabbedPane.indexOfTab(tabName);
			rightTabbedPane.setSelectedIndex(idx);
			rval = true;
		}
		return rval;
	}
	
	private void showTab(String tabName, final Icon tabIcon, final Component tab) {
		// Ends with the tab present and selected. An existing tab with the same title is removed
		// first, so re-showing a tab moves it to the end of the tab row.
		int idx = rightTabbedPane.indexOfTab(tabName);
		if(idx != -1) {
			rightTabbedPane.remove(idx);
		}
		rightTabbedPane.addTab(tabName, tabIcon, tab);
		idx = rightTabbedPane.indexOfTab(tabName);
		rightTabbedPane.setSelectedIndex(idx);
	}

	private boolean isTabActive(String tabName) {
		// True when a tab with this title is present anywhere, selected or not.
		int idx = rightTabbedPane.indexOfTab(tabName);
		if(idx != -1) {
			return true;
		}
		return false;
	}
    
    @Action(enabledProperty="reloadEnabled")
    public void saveAsPDF() {
    	// Writes one PDF per loaded run next to its scenario file. The path swaps .nemo for .pdf
    	// with String.replace, which changes every occurrence, so /runs/a.nemo becomes
    	// /runs/a.pdf. A file that cannot be opened, or a document error, is logged and the loop
    	// moves on to the next run.
    	Iterator<SceneEntry> i = sceneList.iterator(); 
    	while(i.hasNext()) {
    		SceneEntry e = i.next();
    		String pdfPath = e.scenarioPath.getAbsolutePath().replace(".nemo", ".pdf");
    		try {
    			PDFFileOutput.createPDFFile(e.scenario,new FileOutputStream(pdfPath));
    		} catch (FileNotFoundException ex) {
    			logger.warn("saveAsPDF FileNotFoundException: ",ex);
    		} catch (DocumentException ex) {
    			logger.warn("saveAsPDF DocumentException: ",ex);
    		}
    	}
    }
    
    @Action(enabledProperty = "reloadEnabled")
    public void mapViewAction() {
    	// Shows or hides the map tab built by the last open and hands the new state to the menu
    	// item.
    	ResourceMap resourceMap = getResourceMap();
    	mapViewMenuItem.setSelected(
    			toggleTab(resourceMap.getString("mapSplitPane.TabConstraints.tabTitle"), 
    			resourceMap.getIcon("mapSplitPane.TabConstraints.tabIcon"),mapSplitPane));
    }
    
    private void handleLocationGoTo(SimArea opArea) {
    	// Centres the map on the operational area and zooms so its limits fit. getScale works out
    	// the scale that puts the north-west and south-east corners at opposite corners of the map
    	// bean's current pixel size. When the limits equal Limits.root, both corners are 0,0. A
    	// Mercator projection at the area's latitude and longitude replaces the current one and
    	// keeps its width and height. A null area leaves the map unchanged.
    	if(opArea != null) {
	        String name = opArea.getAreaName();
	        Projection oldProj = openMap.getMapBean().getProjection();
	        
	        float scale = 2500000f;
	        Limits limit = opArea.getOpsLimits();
	        
	        Geo nwPt,sePt;
	        if(!limit.equals(Limits.root)) {
	        	nwPt = limit.getNorthWestPoint();
	        	sePt = limit.getSouthEastPoint();
	        } else {
	        	nwPt = Geo.makeGeoDegrees(0.0d, 0.0d); 
	        	sePt = Geo.makeGeoDegrees(0.0d, 0.0d);
	        }
	        scale = oldProj.getScale(new LatLonPoint(nwPt.getLatitude(),nwPt.getLongitude()),
	        		new LatLonPoint(sePt.getLatitude(),sePt.getLongitude()),
	        		new Point(0,0),
	        		new Point(openMap.getMapBean().getSize().width,openMap.getMapBean().getSize().height));
	        float lat = opArea.getLatitude().floatValue();
	        float lon = opArea.getLongitude().floatValue();
	        Class<?> projClass = Mercator.class;
	
	        // Adds a go-to entry named after the area to the map's go-to menu unless an item with
	        // that exact text exists, so reopening the same area adds no duplicate.
	        Object obj = openMap.getMapHandler().get(GoToMenu.class.getCanonicalName());
	        if (obj instanceof GoToMenu) {
	        	GoToMenu goMenu = (GoToMenu)obj;
	            boolean isFound = false;
	            int cnt = goMenu.getItemCount();
	            for (int ix = 0; ix < cnt && !isFound; ix++) {
	                if (goMenu.getItem(ix) != null) {
	                    String title = goMenu.getItem(ix).getText();
	                    if (title != null)
	                        isFound = (title.equals(name));
	                }
	            }

	            if (!isFound) {
	                GoToMenu.GoToButton newOne = goMenu.new GoToButton(name, lat, lon,
	                        scale, oldProj.getProjectionID());
	                goMenu.addView(newOne);
	            }
	        }
	        firePropertyChange("message", "", "Going to " + name);
	        Projection newProj = ProjectionFactory.makeProjection(projClass, lat, lon, scale,
	                                      oldProj.getWidth(), oldProj.getHeight());
	        openMap.getMapBean().setProjection(newProj);
	    }
	}
	
	/**
	 * Publish the operational area limits used by the first scenario's platforms to the map.
	 */
	private void loadLimitsInUse() {
		if(!sceneList.isEmpty()) {
			Scenario scene = sceneList.get(0).scenario;

			// Stop if the operational area cannot be initialised
			if(!scene.initOperationalArea()) {
				return;
			} else {
				// Remove any limits currently shown on the map
				EventBus.publish(MapTopic.CLEAR_ALL_LIMIT.toString(),null);
			}

			SimArea area = scene.getOperationalArea();
			// Refreshes the area's limits list from disk before the platforms' limit names are
			// resolved against it.
			updateLimitsList(area);

			// Key the limits by operational area and limit name so that each
			// limit shared by several platforms is published only once.
			Map<String,Limits> limitsList = new HashMap<String,Limits>();

			// Each platform contributes either the area's operations limits or the limit named by
			// its track definition. Keys have the form area:limit, so three platforms using limit
			// L in area X give one entry X:L and one SHOW_LIMIT event.
			for(Platform plat : scene.getPlatformList()) {
				TrackDefinition def = plat.getTrackDef();
				Limits result;

				if(def.isOpsBounds()) {
					result = limitsList.get(area.getAreaName()+":"+area.getOpsLimits().getName());
					if(result == null) {
						result = area.getOpsLimits();
						limitsList.put(area.getAreaName()+":"+result.getName(), result);
					} else {
						continue;
					}
				} else {
					result = limitsList.get(area.getAreaName()+":"+area.getLimitByName(def.getLimitFileName()));
					if(result == null) {
						result = area.getLimitByName(def.getLimitFileName());
						limitsList.put(area.getAreaName()+":"+result.getName(), result);
					} else {
						continue;
					}
				}
			}

			// Each published value is the map entry itself, key plus Limits. HashMap order decides
			// the order in which they are sent.
			for(Map.Entry<String,Limits> entry : limitsList.entrySet()) {
				EventBus.publish(MapTopic.SHOW_LIMIT.toString(),entry);
			}
		}
	} 
	
	/**
	 * Check for new limits in the operating area directory and add them to the list.
	 * 
	 * @param curArea the current operating area
	 */
	private void updateLimitsList(SimArea curArea) {
		// Limits found on disk for the area, searched from the parent of the sim-area path, are
		// appended when their name is not yet in the area's list. With [A, B] in the list and [B,
		// C] found, only C is added. Names are compared only with the original list, so a name
		// found twice on disk is added twice.
		File dataDir = new File(info.getSimAreaPath());
		List<Limits> limitsList = curArea.getLimitsList();

		List<Limits> newLimits = Limits.loadAvailableLimitsForOpArea(curArea,dataDir.getParent());
		List<Limits> addLimits = new ArrayList<Limits>();
		for(Limits l : newLimits) {
			boolean matches = false;
			for(Limits o : limitsList) {
				if(l.getName().equals(o.getName())) {
					matches = true;
					break;
				}
			}
			if(matches) {
				continue;
			} else {
				addLimits.add(l);
			}
		}
		limitsList.addAll(addLimits);
	}
	
	private void loadTracks() {

		// Clears the map's tracks, then, for each run, renames its platforms in place and
		// publishes one track per platform. The names change on the scenario's own platform
		// objects, so later code sees the prefixed names.
		EventBus.publish(MapTopic.CLEAR_ALL_TRACK.toString(),null);
		for(SceneEntry e: sceneList) {
			Scenario scene = e.scenario;
			String prefix = e.dataFile.getNameOnly()+"-";
			List<Platform> plats = scene.getPlatformList();

			// set unique names
			Map<String,Integer> repeat = new HashMap<String,Integer>();
			for(Platform platform : plats) {
				String id = platform.getPSMid();
				if(repeat.containsKey(id)) {
					int i = repeat.get(id).intValue();
					i++;
					repeat.put(id, new Integer(i));
					platform.setRepeatCount(i);
				} else {
					repeat.put(id, new Integer(1));					
				}
				platform.setName(prefix+platform.getName());
				platform.setPSMid(null);
			}

			// Load Platform tracks into list
			for(Platform plat : plats) {
				// The track end passed to the generator is the start time's millisecond value plus
				// the duration, divided by 1000: a start of 2000 and a duration of 8000 give 10.0.
				long endTime = plat.getStartTime().getTime() + plat.getDuration().getDuration();
				// Each LOAD_TRACK event carries the platform paired with its generated points over
				// the run's operational area.
				Map.Entry<Platform, List<Geo>> entry = new AbstractMap.SimpleEntry<Platform, List<Geo>>(plat,
						TrackPointGenerator.getGeoList(scene.getOperationalArea(), plat.getTrackDef(), endTime / 1000.0d));
				EventBus.publish(MapTopic.LOAD_TRACK.toString(),entry);
			}
		}
	}

	private void loadOverlays() {
		// Publishes the first run's operational-area folder under the data directory,
		// dataDir/areaName, as the overlay source.
		if(!sceneList.isEmpty()) {
			Scenario scene = sceneList.get(0).scenario;
			SimArea area = scene.getOperationalArea();
			String dataDir = info.getDataDir();
			File areaDir = new File(dataDir+File.separator+area.getAreaName());
			EventBus.publish(MapTopic.LOAD_OVERLAY.toString(),areaDir);
		}
	}
	
    @Action(enabledProperty="exportEnabled")
    public Task<Object, Void> exportAction() {
    	// Offers a timestamped default name built from the first run's event name. exportEnabled
    	// is set only after a Monte run, so at least one run is loaded when this runs. Cancelling
    	// returns null, and no task runs.
    	JFileChooser dlg = new JFileChooser();
    	dlg.setCurrentDirectory(new File(info.getReportDir()));
    	dlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    	dlg.setFileFilter(new MonteFileFilter());
    	dlg.setSelectedFile(new File(getExportFileName(sceneList.get(0).scenario.getEventName(),
    			".monte.xml")));
    	int returnVal = dlg.showSaveDialog(getComponent());
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		String path = dlg.getSelectedFile().getAbsolutePath();
    		// The suffix test ignores case. A name without the suffix gets it appended, so run
    		// becomes run.monte.xml.
    		if(!path.toLowerCase().endsWith(".monte.xml")) {
    			path += ".monte.xml";    			
    		}  

    		return new ExportActionTask(getApplication(),path);
    	}
    	return null;    	
    }

    /**
     * Writes the Monte samples of every loaded run as nested XML on a background thread.
     */
    private class ExportActionTask extends Task<Object,Void> {
    	private File outputFile;

    	ExportActionTask(Application app, String selected) {
    		super(app);
    		outputFile = new File(selected); 
    	}

    	protected Object doInBackground() throws FileNotFoundException {
    		// An unopenable file is thrown, so failed reports it in the status bar.
    		PrintStream out = new PrintStream(outputFile);
    		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    		out.append("<Monte>\n");		
    		int iteration = 1;	
    		for(SceneEntry se : sceneList) {
    			out.append(String.format("  <I in=\"%d\">\n",iteration));
    			iteration++;
    			for(SpeciesStatBall  sb : se.dataFile.getSpeciesMap().values()) {
    				out.append(String.format("    <S Species=\"%s\">\n",sb.getSpeciesID()));

    				out.append(String.format("    <IN PF=\"%d\">\n",sb.getInBoxPF()));
    				List<double[]> sel = sb.getIBSELSamples();
    				List<double[]> spl = sb.getIBSPLSamples(); 
    				// The SPL lists are indexed with the SEL sizes, so both need the same draw
    				// count and per-draw length.
    				long drawCount = sel.size();
    				for(int i=0;i<drawCount;i++) {
    					out.append(String.format("      <D dn=\"%d\">\n",i));
    					long sampleCount = sel.get(i).length;
    					if(sampleCount > 0) {
    						for(int sn=0;sn<sampleCount;sn++) {
    							double fsel = sel.get(i)[sn];
    							double fspl = spl.get(i)[sn];
    							if(fsel > .01 || fspl > .01) {
    								out.append(String.format("        <N sn=\"%d\" SEL=\"%2.1f\" SPL=\"%2.1f\"/>\n",
    										sn,fsel,fspl));
    							}
    						}
    					}
    					out.append(String.format("      </D>\n"));
    				}
    				out.append("    </IN>\n");

    				out.append(String.format("    <OUT PF=\"%d\">\n",sb.getOutBoxPF()));

    				sel = sb.getOBSELSamples();
    				spl = sb.getOBSPLSamples(); 
    				drawCount = sel.size();
    				for(int i=0;i<drawCount;i++) {
    					out.append(String.format("      <D dn=\"%d\">\n",i));
    					long sampleCount = sel.get(i).length;
    					if(sampleCount > 0) {
    						for(int sn=0;sn<sampleCount;sn++) {
    							double fsel = sel.get(i)[sn];
    							double fspl = spl.get(i)[sn];
    							if(fsel > .01 || fspl > .01) {
    								out.append(String.format("        <N sn=\"%d\" SEL=\"%2.1f\" SPL=\"%2.1f\"/>\n",
    										sn,fsel,fspl));
    							}
    						}
    					}
    					out.append("      </D>\n");
    				}
    				out.append(String.format("    </OUT>\n"));
    				out.append(String.format("    </S>\n"));
    			}  
    			out.append(String.format("  </I>\n"));
    		}
    		out.append("</Monte>\n");
    		out.close();
    		return null;
    	}
    	
    	@Override
		protected void failed(Throwable cause) {
			setMessage("Export Action Failed: "+cause.getMessage());
		}
    	
    	@Override
    	protected void succeeded(Object result) {
			// do nothing;
    	}
    }
    
	/* create the file name in GMT Day-Hour-Min-Sec format */
	public static String getExportFileName(String event,String extension) {
		StringBuilder out = new StringBuilder();
		// The name is yyMMdd-HHmmss-, then the event name and the extension, with no folder. It
		// is always in GMT, whatever the default zone.
		DateFormat fdf = new SimpleDateFormat("yyMMdd'-'HHmmss'-'");
		fdf.setTimeZone(TimeZone.getTimeZone("GMT"));			
		// The stamp comes from the current clock. saveStatsAction calls this again for its summary
		// file, so that name can carry a later second than the stats file.
		out.append(fdf.format(System.currentTimeMillis()));
		out.append(event);
		out.append(extension);
		return out.toString();
	}

	/**
	 * Bound property for exportAction. It is set after a Monte run succeeds and cleared at startup
	 * and on a project change.
	 */
	private boolean exportEnabled = false;
	public boolean isExportEnabled() {
		return exportEnabled;
	}
	public void setExportEnabled(boolean b) {
		boolean old = isExportEnabled();
		exportEnabled = b;
		firePropertyChange("exportEnabled", old, isExportEnabled());
	}
	
	/**
	 * Bound property for monteAction, set after a reload succeeds without error and cleared at
	 * startup and on a project change.
	 */
	private boolean monteEnable = false;
 	public boolean isMonteEnable() {
		return monteEnable;
	}
	public void setMonteEnable(boolean b) {
		boolean old = isMonteEnable();
		monteEnable = b;
		firePropertyChange("monteEnable", old, isMonteEnable());
	}

	@Action(enabledProperty="monteDone")
	public void saveStatsAction() {
		// Saves the current Monte stats table as CSV, and the scenario summary as a separate text
		// file in the same folder. The first run supplies the header metadata. A name that lacks
		// .stats.csv, checked ignoring case, gets it appended. If the CSV cannot be opened, the
		// error is only logged and no summary is written.
		JFileChooser dlg = new JFileChooser();
		Scenario scene = sceneList.get(0).scenario;
		dlg.setCurrentDirectory(new File(info.getReportDir()));
		dlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		dlg.setFileFilter(new StatsFileFilter());
		dlg.setSelectedFile(new File(getExportFileName(scene.getEventName(),".stats.csv")));
		int returnVal = dlg.showSaveDialog(getComponent());
		String path = null;
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			path = dlg.getSelectedFile().getAbsolutePath();
			if(!path.toLowerCase().endsWith(".stats.csv")) {
				path += ".stats.csv";    			
			}    	
			
			PrintStream out;
			try {
				out = new PrintStream(path);
			} catch (FileNotFoundException ex) {
				logger.error(ex);
				return;
			}				
    		
			// Header lines start with # and the column line with ##, setting metadata apart from
			// data. FileCreate uses the default zone, which the constructor set to GMT.
			out.append("#FilePath=");out.append(path);out.append("\n");
			out.append("#FileCreate=");out.append(DateFormat.getInstance().format(new Date()));out.append("\n");
			out.append("#EventName=");out.append(scene.getEventName());out.append("\n");
			out.append("#OpArea=");out.append(scene.getOpAreaNameFromXML());out.append("\n");
			out.append("#TimeFrame=");out.append(scene.getTimeFrame());out.append("\n");
	    	out.append("#Duration=");out.append(scene.getDuration().toString());out.append("\n");
			
			TableModel model = monteStatsTable.getModel();
			int cols = model.getColumnCount();
			// Columns are joined with commas and the last one ends the line, so columns Species, A
			// and B give ##Species,A,B. Rows follow the model order, and each cell is written with
			// toString, unquoted.
			out.append("##");
			for(int i=0;i<cols;i++) {
				out.append(model.getColumnName(i));
				if(i < cols-1) { 
					out.append(","); 
				} else { 
					out.append("\n"); 
				}
			}
			int rows = model.getRowCount();
			for(int r=0;r < rows;r++) {
				for(int c=0;c<cols;c++) {
					out.append(model.getValueAt(r,c).toString());
					if(c < cols-1) { 
						out.append(","); 
					} else { 
						out.append("\n"); 
					}
				}
			}
			out.close();
			// The summary goes into the folder of the chosen file under its own timestamped name
			// ending in .summary.txt; a write error is shown in a dialog.
			StringBuilder summaryPath = new StringBuilder(256);
			summaryPath.append(dlg.getSelectedFile().getParent());
			summaryPath.append(File.separator);
			summaryPath.append(getExportFileName(scene.getEventName(),".summary.txt"));
			
			try {
				BufferedWriter summary = new BufferedWriter(new java.io.FileWriter(summaryPath.toString()));
				summary.write(report.buildScenarioSummary());
				summary.close();
			} catch (IOException io) {
				JOptionPane.showMessageDialog(getFrame(), "Unable to save summary file \n"+summaryPath.toString()+"\n"+io.getMessage(),
						"Summary File Save Error",JOptionPane.ERROR_MESSAGE);
			}
		} 
	}

	/**
	 * Bound property for the SER and convergence views and the stats and SER saves. It is cleared
	 * when a Monte task is created and set when the task succeeds.
	 */
	private boolean monteDone = false;
    public boolean isMonteDone() {
		return monteDone;
	}
	public void setMonteDone(boolean b) {
		boolean old = isMonteDone();
		monteDone = b;
		firePropertyChange("monteDone", old, isMonteDone());
	}

	/*
	 * Statistics open action
	 */
	@Action(enabledProperty="openStatsEnabled")
	public void openStatisticsAction() {
		JFileChooser dlg = new JFileChooser();
		dlg.setCurrentDirectory(new File(info.getReportDir()));
		dlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		dlg.setFileFilter(new StatsFileFilter());
		dlg.showOpenDialog(getComponent());
	}

	/**
	 * Bound property for openStatisticsAction, turned on when the startup checks pass.
	 */
	private boolean openStatsEnabled = false;
	private JCheckBoxMenuItem convergenceGraphMenuItem;
	private JScrollPane convergenceScrollPane;
	private JMenuItem exportMenuItem;
	private JMenuItem filterMenuItem;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private JPopupMenu.Separator jSeparator3;
	private JToolBar.Separator jSeparator4;
	private JToolBar.Separator jSeparator5;
	private JPopupMenu.Separator jSeparator6;
	private JScrollPane layersScrollPane;
	private JScrollPane leftScrollPane;
	private JPanel mainPanel;
	private JSplitPane mainSplitPane;
	private JToolBar mainToolBar;
	private JScrollPane mapScrollPane;
	private JSplitPane mapSplitPane;
	private JMenuItem mapViewMenuItem;
	private JMenuBar menuBar;
	private JButton monteButton;
	private JScrollPane monteDoseGraphScrollPane;
	private JMenuItem monteMenuItem;
	private JScrollPane monteOutScrollPane;
	private JTextArea monteOutTextArea;
	private JScrollPane monteSELGraphScrollPane;
	private JScrollPane monteSPLGraphScrollPane;
	private JScrollPane monteScrollPane;
	private JTable monteStatsTable;
	private JideTabbedPane monteTabbedPane;
	private JScrollPane monteTableScrollPane;
	private JPanel monteTopPanel;
	private JMenuItem openMenuItem;
	private JMenuItem openStatsMenuItem;
	private JMenuItem optionsMenuItem;
	private JProgressBar progressBar;
	private JButton reloadButton;
	private JMenuItem reloadMenuItem;
	private JMenu reportMenu;
	private JideTabbedPane rightTabbedPane;
	private JMenuItem saveAsPDFMenuItem;
	private JMenuItem saveSERMenuItem;
	private JMenuItem saveStatsMenuItem;
	private JButton scenarioOpenButton;
	private CheckBoxTree scenarioTree;
	private JScrollPane serDataScrollPane;
	private JTable serDataTable;
	private JCheckBoxMenuItem serMenuItem;
	private JPanel serPanel;
	private JScrollPane serScrollPane;
	private JMenuItem setDataDirMenuItem;
	private JMenuItem setProjectDirMenuItem;
	private JFormattedTextField skipFactorFormattedTextField;
	private JLabel skipFactorLabel;
	private JComboBox speciesComboBox;
	private JScrollPane speciesScrollPane;
	private JTextArea speciesTextArea;
	private JMenu statsMenu;
	private JLabel statusAnimationLabel;
	private JLabel statusMessageLabel;
	private JPanel statusPanel;
	private JLabel statusProjectDirLabel;
	private JScrollPane summaryTabScrollPane;
	private JTextArea summaryTextArea;
	private JMenu toolsMenu;
	private JSeparator toolsSeparator1;

	public boolean isOpenStatsEnabled() {
		return openStatsEnabled;
	}
	public void setOpenStatsEnabled(boolean b) {
		boolean old = isOpenStatsEnabled();
		openStatsEnabled = b;
		firePropertyChange("openStatsEnabled", old, isOpenStatsEnabled());
	}

	@Action(enabledProperty="reloadEnabled")
	public void filterSourcesAction() {
		// Lets the user choose which modes to keep. The dialog lists the PSM id of every mode of
		// every source of every platform in the first run. The selection replaces filterList only
		// when the dialog returns OK, and it takes effect at the next reload.
		if(sceneList.isEmpty()) { 
			logger.warn("attempted to edit filters with no scenarios loaded"); 
			return; 
		}

		Scenario scene = sceneList.get(0).scenario;
		SourceFilterDialog dlg = new SourceFilterDialog(getFrame(),true);

		for(Platform p : scene.getPlatformList()) {
			for(Source s : p.getSourcesRaw()) {
				for(Mode m : s.getModesRaw()) {
					dlg.addItem(m.getPSMid());
				}
			} 
		}
		dlg.setVisible(true);
		if(dlg.getReturnStatus() == SourceFilterDialog.RET_OK) {
			filterList = dlg.getSelectedSet();
		}
	}
	
	@Action(enabledProperty="monteDone")
	public void saveSERAction() {
		// Saves the SER table as CSV with the same metadata header, ## column line and
		// comma-joined rows as saveStatsAction. The rows come from a table freshly built by
		// report.SERTable() rather than from a shown model, and no summary file is written. A file
		// that cannot be opened is logged as a warning and nothing is written.
		JFileChooser dlg = new JFileChooser();
		Scenario scene = sceneList.get(0).scenario;
		dlg.setCurrentDirectory(new File(info.getReportDir()));
		dlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		dlg.setFileFilter(new SERFileFilter());
		dlg.setSelectedFile(new File(getExportFileName(scene.getEventName(),".ser.csv")));
		int returnVal = dlg.showSaveDialog(getComponent());
		String path = null;
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			path = dlg.getSelectedFile().getAbsolutePath();
			if(!path.toLowerCase().endsWith(".ser.csv")) {
				path += ".ser.csv";    			
			}    	
			
			PrintStream out;
			try {
				out = new PrintStream(path);
			} catch (FileNotFoundException ex) {
				logger.warn("SER Save FileNotFound: "+ex.getMessage());
				return;
			}				
    		
			out.append("#FilePath=");out.append(path);out.append("\n");
			out.append("#FileCreate=");out.append(DateFormat.getInstance().format(new Date()));out.append("\n");
			out.append("#EventName=");out.append(scene.getEventName());out.append("\n");
			out.append("#OpArea=");out.append(scene.getOpAreaNameFromXML());out.append("\n");
			out.append("#TimeFrame=");out.append(scene.getTimeFrame());out.append("\n");
	    	out.append("#Duration=");out.append(scene.getDuration().toString());out.append("\n");
			
			TableModel model = report.SERTable();
			int cols = model.getColumnCount();
			out.append("##");
			for(int i=0;i<cols;i++) {
				out.append(model.getColumnName(i));
				if(i < cols-1) { 
					out.append(","); 
				} else { 
					out.append("\n"); 
				}
			}
			int rows = model.getRowCount();
			for(int r=0;r < rows;r++) {
				for(int c=0;c<cols;c++) {
					out.append(model.getValueAt(r,c).toString());
					if(c < cols-1) { 
						out.append(","); 
					} else { 
						out.append("\n"); 
					}
				}
			}
			out.close();
		} 
	}

	/**
	 * Final timers created in the constructor: this one blanks the status text after the
	 * configured timeout, and the next one steps the busy animation.
	 */
	private final Timer messageTimer;
	private final Timer busyIconTimer;
	private final Icon idleIcon;
	/**
	 * Fifteen animation frames; the length sets how many resource keys the constructor reads and
	 * the modulo used by the animation step.
	 */
	private final Icon[] busyIcons = new Icon[15];
	private int busyIconIndex = 0;

	/**
	 * Created on first use by showAboutBox and reused afterwards.
	 */
	private JDialog aboutBox;

	
}
