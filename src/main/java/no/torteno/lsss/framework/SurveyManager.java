package no.torteno.lsss.framework;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.ConfigurationManager;
import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.survey.SurveyConfiguration;
import no.torteno.lsss.framework.config.survey.data.DataConf;
import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.WorkFileManager;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;

/**
 * Opens and saves a survey: a folder with the survey configuration ({@value #SURVEY_FILE}), and the work files
 * of LSSS and of each plugin in its work folder.
 */
public final class SurveyManager {

	public static final String SURVEY_FILE = "survey.xml";
	private static final String WORK_DATA_FILE = "lsss_work_data.xml";

	private final LSSS lsss;
	private final ChangeManager changes = new ChangeManager();
	private final WorkData workData = new WorkData();
	/**
	 * Volatile so that isOpen, getSurveyDir and getCacheDir called on other threads see the latest
	 * value.
	 */
	private volatile @Nullable Path surveyDir;

	public SurveyManager(LSSS lsss) {
		this.lsss = lsss;
	}

	public boolean isOpen() {
		return surveyDir != null;
	}

	public @Nullable Path getSurveyDir() {
		return surveyDir;
	}

	/** The folder of caches that can be rebuilt from the data; null when no survey is open. */
	public @Nullable Path getCacheDir() {
		// Read once, so a concurrent change between the null check and resolve cannot dereference
		// null.
		Path dir = surveyDir;
		return dir == null ? null : dir.resolve("CACHE");
	}

	public WorkData getWorkData() {
		return workData;
	}

	/** Tells when a survey is opened, saved or closed. */
	public ChangeManager getChangeManager() {
		return changes;
	}

	private SurveyConfiguration configuration() {
		return lsss.getConfigurationManager().getSurveyConfiguration();
	}

	private @Nullable Path workDir() {
		return lsss.getConfigurationManager().getDataConf().getDir(DataConfLSSS.WORK_SUB_DIR).getFile();
	}

	/** Opens the survey in {@code dir}: reads its configuration, opens its data and loads the work files. */
	public void open(Path dir) throws IOException {
		// Set before loading. If the configuration fails to load it is reset, so isOpen does not
		// report a survey that could not be read.
		surveyDir = dir;
		try {
			ConfigurationManager.load(configuration(), dir.resolve(SURVEY_FILE));
		} catch (IOException | RuntimeException ex) {
			surveyDir = null;
			throw ex;
		}
		// the data folders are relative to the survey folder: list their files before opening them
		listDataFiles(configuration());
		// Applied only after the data folders have listed their files.
		configuration().apply();
		Path work = workDir();
		// Without a work folder or a work data file, the work data is not read and keeps its
		// current values.
		if (work != null && Files.exists(work.resolve(WORK_DATA_FILE)))
			workData.fromXml(XmlUtils.readDocument(work.resolve(WORK_DATA_FILE)).getRootElement());
		for (FeaturePlugin plugin : lsss.getPluginManager().getPlugins()) {
			WorkFileManager files = plugin.getWorkFileManager();
			if (files != null)
				files.load(ProgressHandler.ignore());
		}
		// Listeners are told only after every plugin's work files are loaded.
		changes.notifyListeners();
	}

	private static void listDataFiles(ConfigurationUnit unit) {
		if (unit instanceof DataConf data)
			data.refresh();
		unit.getSubConfigurationUnits().forEach(SurveyManager::listDataFiles);
	}

	/** Saves the configuration and the work files of the open survey; an error is shown to the user. */
	public void save() {
		// Read once, as in getCacheDir, so that a concurrent close cannot change it mid-save.
		Path dir = surveyDir;
		if (dir == null)
			return;
		try {
			ConfigurationManager.save(configuration(), dir.resolve(SURVEY_FILE));
			Path work = workDir();
			if (work != null) {
				// The folder is created first because writing the file needs it to exist.
				Files.createDirectories(work);
				XmlUtils.writeDocument(workData.toXml(), work.resolve(WORK_DATA_FILE));
			}
		} catch (IOException ex) {
			// After an error the plugin work files are not saved and listeners are not notified.
			lsss.showError("Could not save the survey in " + dir, ex);
			return;
		}
		// One handle for all plugins. It is never cancelled here, so each plugin saves in full.
		AsyncHandle handle = new AsyncHandle();
		for (FeaturePlugin plugin : lsss.getPluginManager().getPlugins()) {
			WorkFileManager files = plugin.getWorkFileManager();
			if (files != null)
				files.save(ProgressHandler.ignore(), handle);
		}
		changes.notifyListeners();
	}
}
