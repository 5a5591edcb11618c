/*
 * Builds and runs the main LSSS frame. Echogram views stack in a vertical panel above a bottom tab
 * pane, and both sit left of a right tab pane. layoutModules refills these places from the module
 * manager whenever a module is enabled or disabled, and gives views without a place frames of
 * their own. The menus read the configuration, module, plugin and package managers. A global key
 * dispatcher routes key presses inside the frame to packages by the view they fell in. Disposing
 * the frame closes the own windows and then LSSS.
 */
package no.torteno.lsss;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import no.privenix.privenix.PrivenixDialogs;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.DatabaseReportManager;
import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.lsss.framework.export.ExportDialog;
import no.torteno.lsss.framework.export.ExportSettings;
import no.torteno.lsss.framework.packages.LsssAction;
import no.torteno.lsss.framework.packages.LsssPackage;
import no.torteno.lsss.modules.BaseModule;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.Where;
import no.torteno.lsss.modules.pojodata.PojoDataContainer;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.logging.LoggingManager;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.WorkerDialog;

/**
 * The LSSS window: the echogram and the modules below it in the middle, tabs of modules below and to the
 * right, modules without a place in windows of their own (unless another view holds them), and the menus.
 */
final class LsssWindow {

	private final LSSS lsss;
	private final JFrame frame = new JFrame("LSSS");
	private final JPanel echograms = new JPanel();
	private final JTabbedPane bottom = new JTabbedPane();
	private final JTabbedPane right = new JTabbedPane();
	/**
	 * Frames for views without a place, created once per module and kept: disabling hides them, so
	 * enabling again shows the same frame.
	 */
	private final Map<BaseViewModule, JFrame> ownWindows = new HashMap<>();

	LsssWindow(LSSS lsss, LoggingManager logging) {
		this.lsss = lsss;
		echograms.setLayout(new BoxLayout(echograms, BoxLayout.Y_AXIS));
		JSplitPane middle = new JSplitPane(JSplitPane.VERTICAL_SPLIT, echograms, bottom);
		// Both split panes give 70% of any extra space to their first side: the echograms over the
		// bottom tabs, and the middle over the right tabs.
		middle.setResizeWeight(0.7);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, middle, right);
		main.setResizeWeight(0.7);
		frame.add(main, BorderLayout.CENTER);
		frame.setJMenuBar(createMenus(logging));
		// Disposing rather than exiting makes windowClosed fire, both for the close button and for
		// the Exit item, and that is where LSSS saves and closes.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				ownWindows.values().forEach(JFrame::dispose);
				lsss.close();
			}
		});
		// Sees every key event in the application before its target does; dispatchKey filters them
		// down to this frame.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this::dispatchKey);
		// The relayout is queued onto the event thread, since it changes Swing components.
		lsss.getModuleManager().getEnabledChanges().addListener(() -> SwingUtilities.invokeLater(this::layoutModules));
		layoutModules();
		frame.setSize(new Dimension(1400, 900));
		frame.setLocationByPlatform(true);
		frame.setVisible(true);
	}

	JFrame getFrame() {
		return frame;
	}

	/** Shows the view of each enabled view module in its place. */
	private void layoutModules() {
		// Every place is emptied and refilled, so a disabled module's view is simply not added
		// back.
		echograms.removeAll();
		bottom.removeAll();
		right.removeAll();
		var manager = lsss.getModuleManager();
		for (BaseViewModule module : manager.getViewModules(Where.BELOW_ECHOGRAM)) {
			if (module.isEnabled())
				echograms.add(module.getComponent());
		}
		for (BaseViewModule module : manager.getViewModules(Where.BOTTOM)) {
			if (module.isEnabled())
				bottom.addTab(module.getDisplayName(), module.getComponent());
		}
		for (BaseViewModule module : manager.getViewModules(Where.RIGHT)) {
			if (module.isEnabled())
				right.addTab(module.getDisplayName(), module.getComponent());
		}
		for (BaseViewModule module : manager.getViewModules(Where.UNSPECIFIED)) {
			JFrame own = ownWindows.get(module);
			// A view that another shown view holds (as the PROMBE 3D view holds the colour bar) stays there
			Window host = module.isEnabled() ? SwingUtilities.getWindowAncestor(module.getComponent()) : null;
			// For an enabled module, host is the window that holds its view now; its own frame
			// counts as home, and any other window counts as held elsewhere.
			boolean heldElsewhere = host != null && host != own;
			// Worked through: the first time a module is enabled there is no frame and no host, so
			// a frame is made. Disabled later, the frame is kept and hidden. Enabled again, the
			// hidden frame is still the host, so neither branch runs and the frame is shown again.
			if (module.isEnabled() && own == null && !heldElsewhere) {
				own = new JFrame(module.getDisplayName());
				own.add(module.getComponent());
				// Packing sizes the frame to the view's preferred size.
				own.pack();
				own.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
				ownWindows.put(module, own);
			} else if (module.isEnabled() && host == null) {
				// Left in a view that is no longer shown: back in its own window
				own.add(module.getComponent());
			}
			// A frame is hidden, not disposed, while its module is off or its view is shown in
			// another window.
			if (own != null)
				own.setVisible(module.isEnabled() && !heldElsewhere);
		}
		// Revalidation is needed because components were removed and added after the frame was
		// shown.
		frame.revalidate();
		frame.repaint();
	}

	private JMenuBar createMenus(LoggingManager logging) {
		JMenuBar bar = new JMenuBar();

		JMenu file = new JMenu("File");
		file.add("Open survey...").addActionListener(e -> openSurvey());
		file.add("Save survey").addActionListener(e -> lsss.getSurveyManager().save());
		file.addSeparator();
		file.add("Exit").addActionListener(e -> frame.dispose());
		bar.add(file);

		JMenu configuration = new JMenu("Configuration");
		var survey = lsss.getConfigurationManager().getSurveyConfiguration();
		// Two levels of the survey configuration units, the second indented by four spaces.
		for (ConfigurationUnit unit : survey.getSubConfigurationUnits()) {
			addUnitItem(configuration, unit, "");
			for (ConfigurationUnit sub : unit.getSubConfigurationUnits())
				addUnitItem(configuration, sub, "    ");
		}
		configuration.addSeparator();
		configuration.add("Application settings...").addActionListener(
				e -> lsss.getConfigurationManager().showDialog(lsss.getConfigurationManager().getApplicationConfiguration()));
		bar.add(configuration);

		JMenu modules = new JMenu("Modules");
		for (Where where : Where.values()) {
			for (BaseViewModule module : lsss.getModuleManager().getViewModules(where)) {
				JCheckBoxMenuItem item = new JCheckBoxMenuItem(module.getDisplayName(), module.isEnabled());
				item.setToolTipText(module.getDescription());
				item.addActionListener(e -> lsss.getModuleManager().setEnabled(module, item.isSelected()));
				// Keeps the check mark in step when a module is enabled or disabled other than
				// through this item.
				lsss.getModuleManager().getEnabledChanges().addListener(
						() -> SwingUtilities.invokeLater(() -> item.setSelected(module.isEnabled())));
				modules.add(item);
			}
		}
		modules.addSeparator();
		// Runs once while the menus are built, so only modules present then get a copy item; the
		// data is turned into JSON when the item is clicked.
		for (BaseModule module : lsss.getModuleManager().getModules()) {
			if (module instanceof PojoDataContainer container)
				modules.add("Copy " + module.getDisplayName() + " data").addActionListener(e -> Toolkit
						.getDefaultToolkit().getSystemClipboard()
						.setContents(new StringSelection(container.getPojoData().toJson()), null));
		}
		bar.add(modules);

		JMenu export = new JMenu("Export");
		GuiUtils.autoCreateContentMenu(export, () -> {
			export.add("Export...").addActionListener(e -> ExportDialog.show(lsss, frame, lsss.getExporters(),
					lsss.getConfigurationManager().getDataConf().getDir(DataConfLSSS.EXPORT_SUB_DIR).getFile(),
					new ExportSettings()));
			// The report managers of the plugins, for the data of the survey as it is now
			ReportEngine engine = createReportEngine();
			// A plugin that returns no report manager adds no item.
			for (FeaturePlugin plugin : lsss.getPluginManager().getPlugins()) {
				DatabaseReportManager manager = plugin.createDatabaseReportManager(engine);
				if (manager != null)
					export.add(manager.getIcon().on(new JMenuItem("Database reports: " + manager.getTitle() + "...")))
							.addActionListener(e -> writeDatabaseReports(manager));
			}
		});
		bar.add(export);

		JMenu actions = new JMenu("Actions");
		actions.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// Rebuilt on every opening, so packages added later appear and each item's enabled
				// state is read afresh.
				actions.removeAll();
				for (LsssPackage p : lsss.getPackageManager().getPackages()) {
					JMenu sub = new JMenu(p.getDescription() == null ? p.getName() : p.getDescription());
					actions.add(sub);
					for (LsssAction action : p.getActions()) {
						JMenuItem item = sub.add(action.getDescription());
						item.setEnabled(action.isEnabled());
						item.addActionListener(a -> action.execute(null));
					}
				}
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
		bar.add(actions);

		JMenu help = new JMenu("Help");
		JMenu features = new JMenu("Features");
		for (FeaturePlugin plugin : lsss.getPluginManager().getPlugins())
			features.add(plugin.getFeatureService().getIcon().on(new JMenuItem(plugin.getFeatureService().toString())));
		// Only plugins added to the plugin manager are listed, and the core modules are not among
		// them, so with no plugin the submenu is disabled.
		features.setEnabled(features.getItemCount() > 0);
		help.add(features);
		help.add("License...").addActionListener(e -> PrivenixDialogs.showLicense(frame));
		help.add("Report a problem...").addActionListener(e -> PrivenixDialogs.showErrorReport(logging, frame));
		bar.add(help);
		return bar;
	}

	/** The context of the database reports: the period of the survey's data, none if it has none. */
	private ReportEngine createReportEngine() {
		PingRange data = lsss.getInterpretationSettings().getDataFileSet().getTotalRange();
		// Times are in milliseconds; an empty data range gives 0 to 0.
		return data.isEmpty() ? new ReportEngine(lsss, 0, 0)
				: new ReportEngine(lsss, data.begin().getTimeInMillis(), data.end().getTimeInMillis());
	}

	/**
	 * Shows the settings of a plugin's database reports and, on OK, writes the chosen reports of the survey that
	 * the survey configuration names into the survey's report folder.
	 */
	private void writeDatabaseReports(DatabaseReportManager manager) {
		// The dialog body is the manager's own settings view; cancelling or closing it writes
		// nothing.
		if (JOptionPane.showConfirmDialog(frame, manager.getViewHolder().getComponent(), manager.getTitle(),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		Survey survey = lsss.getConfigurationManager().getSurveyConf().getSurvey();
		Path dir = lsss.getConfigurationManager().getDataConf().getDir(DataConfLSSS.REPORTS_DIR).getFile();
		if (survey == null || dir == null) {
			// The message names the first missing item, the survey being checked before the
			// folder.
			JOptionPane.showMessageDialog(frame, survey == null ? "The survey configuration names no survey of the database."
					: "The survey has no report folder.");
			return;
		}
		ProgressView progress = new ProgressView("Writing " + manager.getTitle() + " to " + dir, 1);
		// The reports are written by the worker dialog's task; an error is logged and shown
		// through showError.
		new WorkerDialog(frame, progress.getComponent())
				.setOnError(t -> lsss.showError("Error writing " + manager.getTitle() + " to " + dir, t))
				.start(handle -> manager.writeReports(survey, dir, progress, handle));
	}

	private void addUnitItem(JMenu menu, ConfigurationUnit unit, String indent) {
		JMenuItem item = menu.add(indent + unit.getDisplayName() + "...");
		item.setToolTipText(unit.getDescription());
		item.addActionListener(e -> lsss.getConfigurationManager().showDialog(unit));
	}

	private void openSurvey() {
		JFileChooser chooser = new JFileChooser();
		// A survey is opened from a folder, so only directories can be chosen.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			lsss.getSurveyManager().open(chooser.getSelectedFile().toPath());
		} catch (IOException | RuntimeException ex) {
			lsss.showError("Could not open the survey " + chooser.getSelectedFile(), ex);
		}
	}

	/** Runs the actions that packages bind to a key pressed in a module's view. */
	private boolean dispatchKey(KeyEvent e) {
		// Only key presses from components inside the main frame count, so keys in the views' own
		// windows are left alone; returning false lets the event go on normally.
		if (e.getID() != KeyEvent.KEY_PRESSED || !SwingUtilities.isDescendingFrom(e.getComponent(), frame))
			return false;
		KeyStroke key = KeyStroke.getKeyStrokeForEvent(e);
		// The first enabled view that holds the component decides, in the order of the places. The
		// package manager's answer tells Swing whether the key was taken.
		for (Where where : Where.values()) {
			for (BaseViewModule module : lsss.getModuleManager().getViewModules(where)) {
				if (module.isEnabled() && contains(module, e.getComponent()))
					return lsss.getPackageManager().execute(module.getPersistentName(), key);
			}
		}
		return false;
	}

	private static boolean contains(BaseViewModule module, Component c) {
		JComponent view = module.getComponent();
		// A component counts if it is the view itself or lies anywhere inside it.
		return c == view || SwingUtilities.isDescendingFrom(c, view);
	}
}
