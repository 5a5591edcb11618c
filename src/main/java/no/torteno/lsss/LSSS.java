package no.torteno.lsss;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.torteno.korona.Korona;
import no.torteno.korona.region.RegionManager;
import no.torteno.lsss.database.DatabaseManager;
import no.torteno.lsss.framework.InterpretationSettings;
import no.torteno.lsss.framework.LsssActions;
import no.torteno.lsss.framework.SurveyManager;
import no.torteno.lsss.framework.config.ConfigurationManager;
import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.export.Exporter;
import no.torteno.lsss.framework.packages.PackageManager;
import no.torteno.lsss.modules.ModuleManager;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.PluginManager;
import no.torteno.tools.logging.Log;
import no.torteno.tools.logging.LoggingManager;
import no.torteno.tools.xml.XmlUtils;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * The Large Scale Survey System: holds the managers of plugins, modules, configuration, survey, actions and
 * database, adds what each plugin registers, and shows the window.
 */
public final class LSSS {

	/** The version of LSSS, as reports write it; that of the korona it runs on. */
	public static final String VERSION = Korona.VERSION;

	private static final String APPLICATION_FILE = "application.xml";
	private static final String MODULES_FILE = "modules.xml";

	private final Korona korona;
	private final Path userDir;
	private final PluginManager pluginManager = new PluginManager();
	private final ModuleManager moduleManager = new ModuleManager();
	private final PackageManager packageManager = new PackageManager();
	private final LsssActions actions = new LsssActions();
	private final RegionManager regionManager = new RegionManager();
	private final List<Exporter> exporters = new ArrayList<>();
	private final ConfigurationManager configurationManager;
	private final SurveyManager surveyManager;
	private final InterpretationSettings interpretationSettings;
	private @Nullable DatabaseManager databaseManager;
	private @Nullable LsssWindow window;

	/**
	 * @param userDir the user's LSSS folder, where the application settings and the module states are kept
	 */
	public LSSS(Korona korona, Path userDir) {
		this.korona = korona;
		this.userDir = userDir;
		configurationManager = new ConfigurationManager(this);
		surveyManager = new SurveyManager(this);
		interpretationSettings = new InterpretationSettings(
				configurationManager.getDataConf().getDataSetManager().getDataManager());
		packageManager.addPackage(actions.lsssPackage);
		moduleManager.addModules(new CorePlugin(this).getModules());
	}

	/** The folder LSSS is installed in, holding the plugins' folders; that of korona. */
	public static Path getInstallationDir() {
		return Korona.getInstallationDir();
	}

	public Korona getKorona() {
		return korona;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ModuleManager getModuleManager() {
		return moduleManager;
	}

	public PackageManager getPackageManager() {
		return packageManager;
	}

	public LsssActions getActions() {
		return actions;
	}

	public RegionManager getRegionManager() {
		return regionManager;
	}

	public ConfigurationManager getConfigurationManager() {
		return configurationManager;
	}

	public SurveyManager getSurveyManager() {
		return surveyManager;
	}

	public InterpretationSettings getInterpretationSettings() {
		return interpretationSettings;
	}

	public List<Exporter> getExporters() {
		return List.copyOf(exporters);
	}

	/** The database, opened on first use with the contents of all plugins. */
	public synchronized DatabaseManager getDatabaseManager() {
		if (databaseManager == null) {
			databaseManager = new DatabaseManager(pluginManager.getPlugins().stream()
					.map(FeaturePlugin::getDatabaseContent).filter(Objects::nonNull).toList(), getFrame());
		}
		return databaseManager;
	}

	/** Adds what {@code plugin} registers: sub directories, configuration units, modules and exporters. */
	public void addPlugin(FeaturePlugin plugin) {
		pluginManager.add(plugin);
		plugin.getSubDirs().forEach(configurationManager.getApplicationConfiguration()::addSubDir);
		plugin.addConfiguration(configurationManager.getConfiguration());
		moduleManager.addModules(plugin.getModules());
		exporters.addAll(plugin.createExporters());
	}

	/**
	 * Sets everything up once all plugins are added: loads the application settings, sets up the configuration
	 * units and the plugins, and enables the modules as they were saved.
	 */
	public void setup() {
		ConfigurationUnit application = configurationManager.getApplicationConfiguration();
		try {
			ConfigurationManager.load(application, userDir.resolve(APPLICATION_FILE));
		} catch (IOException | RuntimeException ex) {
			Log.global.log(Level.WARNING, "Could not read the application settings", ex);
		}
		application.setup();
		configurationManager.getSurveyConfiguration().setup();
		pluginManager.getPlugins().forEach(FeaturePlugin::setup);
		Element modules = null;
		try {
			Path file = userDir.resolve(MODULES_FILE);
			if (file.toFile().exists())
				modules = XmlUtils.readDocument(file).getRootElement();
		} catch (IOException ex) {
			Log.global.log(Level.WARNING, "Could not read the module settings", ex);
		}
		moduleManager.enableModules(modules);
	}

	/** Opens the window; its Help menu reports errors with the log of {@code logging}. */
	public void show(LoggingManager logging) {
		interpretationSettings.setInteractiveMode(true);
		window = new LsssWindow(this, logging);
	}

	/** Saves the settings and the survey, then closes the plugins and the modules. */
	public void close() {
		surveyManager.save();
		try {
			ConfigurationManager.save(configurationManager.getApplicationConfiguration(),
					userDir.resolve(APPLICATION_FILE));
			XmlUtils.writeDocument(moduleManager.toXml(), userDir.resolve(MODULES_FILE));
		} catch (IOException ex) {
			Log.global.log(Level.WARNING, "Could not save the settings", ex);
		}
		pluginManager.getPlugins().forEach(FeaturePlugin::close);
		moduleManager.disableAll();
	}

	public @Nullable JFrame getFrame() {
		LsssWindow w = window;
		return w == null ? null : w.getFrame();
	}

	/** The component that dialogs are placed over. */
	public @Nullable Component getReferenceComponent() {
		return getFrame();
	}

	public void showError(String message) {
		Log.global.warning(message);
		if (window != null)
			SwingUtilities.invokeLater(
					() -> JOptionPane.showMessageDialog(getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE));
	}

	public void showError(String message, Throwable error) {
		Log.global.log(Level.WARNING, message, error);
		if (window != null)
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getFrame(), message + "\n\n" + error,
					"Error", JOptionPane.ERROR_MESSAGE));
	}
}
