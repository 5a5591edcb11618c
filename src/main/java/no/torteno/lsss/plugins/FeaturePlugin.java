package no.torteno.lsss.plugins;

import java.util.List;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.DatabaseReportManager;
import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.framework.config.LsssConfiguration;
import no.torteno.lsss.framework.config.application.SubDir;
import no.torteno.lsss.framework.export.Exporter;
import no.torteno.lsss.modules.ModuleCollection;
import no.torteno.tools.database.DatabaseContent;
import no.torteno.tools.help.HelpSystemHelpSet;

import org.jspecify.annotations.Nullable;

/**
 * A feature added to LSSS: it registers its modules, overlays, exporters, configuration units, sub
 * directories and work files, and starts its own work in {@link #setup()}.
 */
public abstract class FeaturePlugin {

	private final FeatureService service;
	private final LSSS lsss;

	protected FeaturePlugin(FeatureService service, LSSS lsss) {
		this.service = service;
		this.lsss = lsss;
	}

	public FeatureService getFeatureService() {
		return service;
	}

	public LSSS getLSSS() {
		return lsss;
	}

	/** The persistent name of the service that created this plugin. */
	public String getPluginId() {
		return service.getName().persistentName();
	}

	/** The id of the plugin that this one extends, or null if it stands alone. */
	public @Nullable String getMainPluginId() {
		return null;
	}

	public @Nullable HelpSystemHelpSet getHelpSet() {
		return null;
	}

	/** The view modules, data modules and overlays that LSSS creates for this plugin. */
	public abstract ModuleCollection<?> getModules();

	public List<Exporter> createExporters() {
		return List.of();
	}

	/** Sub directories of the survey folder that this plugin uses. */
	public List<SubDir> getSubDirs() {
		return List.of();
	}

	/** Adds the plugin's configuration units to the application and survey configuration. */
	public void addConfiguration(LsssConfiguration configuration) {
	}

	public @Nullable WorkFileManager getWorkFileManager() {
		return null;
	}

	public @Nullable DatabaseReportManager createDatabaseReportManager(ReportEngine engine) {
		return null;
	}

	public @Nullable DatabaseContent getDatabaseContent() {
		return null;
	}

	/** Called once every plugin, module and configuration unit exists. */
	public void setup() {
	}

	/** Called when LSSS closes. */
	public void close() {
	}
}
