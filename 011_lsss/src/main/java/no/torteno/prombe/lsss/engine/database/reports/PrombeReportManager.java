/*
 * Runs the PROMBE report groups against the database for one survey and keeps the selected reports
 * in a JSON settings file. The constructor builds the two groups, resolves a "prombe" folder under
 * the configured reports directory and restores the stored selections from it. writeReports saves
 * the current selections back before it writes anything. Writing is skipped when the survey has no
 * Scatter2D rows or no group is active; otherwise each active group runs with its own stateless
 * session. The groups call back into fillAcousticCategories to collect the categories present in
 * the engine's time window.
 */
package no.torteno.prombe.lsss.engine.database.reports;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.DatabaseReportManager;
import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.prombe.core.gui.Icons;
import no.torteno.prombe.lsss.engine.database.reports.settings.PrombeReportSettings;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.logging.Log;
import no.torteno.tools.misc.JsonUtils;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.ViewHolder;
import no.torteno.tools.swing.svg.SvgIcon;

import org.hibernate.ScrollMode;
import org.hibernate.StatelessSession;
import org.jspecify.annotations.Nullable;

public final class PrombeReportManager implements DatabaseReportManager {

	private static final String SUBDIRECTORY = "prombe";
	private static final String SETTINGS_FILE_NAME = "scratch_PrombeReportSettings";

	/**
	 * The holder creates the view lazily and passes it this manager, so the view can reach the
	 * groups and their reports.
	 */
	private final ViewHolder<ReportView> viewHolder = new ViewHolder<>(() -> new ReportView(PrombeReportManager.this));
	private final ReportEngine reportEngine;
	private final LSSS lsss;
	private final List<ReportGroup> groups;
	/**
	 * Null when the data configuration has no reports folder; settings are then neither loaded nor
	 * saved.
	 */
	private final @Nullable Path reportDir;

	public PrombeReportManager(ReportEngine reportEngine) {
		this.reportEngine = reportEngine;
		this.lsss = reportEngine.getLSSS();

		this.groups = List.of(
			new ObservationReportGroup(this),
			new ScatterReportGroup(this));

		var dataFolder = lsss.getConfigurationManager().getDataConf().getDir(DataConfLSSS.REPORTS_DIR).getFile();
		reportDir = dataFolder != null ? dataFolder.resolve(SUBDIRECTORY) : null;

		// Must run after groups is assigned, because loading applies the stored IDs to the reports
		// inside those groups.
		loadSettings();
	}

	ReportEngine getReportEngine() {
		return reportEngine;
	}

	public List<ReportGroup> getGroups() {
		return groups;
	}

	public String getTitle() {
		return "PROMBE reports";
	}

	public SvgIcon getIcon() {
		return Icons.PROMBE;
	}

	public ViewHolder<ReportView> getViewHolder() {
		return viewHolder;
	}

	public int getActiveReportGroupCount() {
		return (int) groups.stream().filter(ReportGroup::isActive).count();
	}

	/**
	 * Reports go to dataDir/prombe, while the settings file goes to reportDir. Each active group
	 * runs in its own executeStatelessQuery call, so groups never share a session.
	 */
	public void writeReports(Survey survey, Path dataDir, ProgressView progressView, AsyncHandle asyncHandle) {
		if (!hasSurveyScatterData(survey)) {
			return;
		}
		if (getActiveReportGroupCount() == 0) {
			return;
		}
		var writeDir = dataDir.resolve(SUBDIRECTORY);
		FileUtils.createDirectories(writeDir);
		// Selections are stored on every write, so the next start restores whatever was selected
		// when reports were last produced.
		saveSettings();
		groups.stream()
			.filter(ReportGroup::isActive)
			.forEach(group -> lsss.getDatabaseManager().getDatabaseConnection()
				.executeStatelessQuery(s -> group.writeReport(survey, writeDir, s, progressView, asyncHandle)));
	}

	/**
	 * Removes only files whose names start with "Prombe" or "scratch_", then removes the folder if
	 * nothing else is left. A failed delete is logged as a warning and the loop moves on to the
	 * next file.
	 */
	public void deleteReports(Path dataDir) {
		var writeDir = dataDir.resolve(SUBDIRECTORY);
		for (var file : FileUtils.listFiles(writeDir)) {
			var name = file.getFileName().toString();
			if (name.startsWith("Prombe") || name.startsWith("scratch_")) {
				try {
					Files.delete(file);
				} catch (IOException ex) {
					Log.global.log(Level.WARNING, "Error deleting " + file, ex);
				}
			}
		}
		FileUtils.deleteDirectoryIfEmpty(writeDir);
	}

	/**
	 * Counts the Scatter2D rows that match the survey's nation, platform and survey keys, ignoring
	 * the report time window.
	 */
	@SuppressWarnings("CallToPrintStackTrace")
	private boolean hasSurveyScatterData(Survey survey) {
		return lsss.getDatabaseManager().getDatabaseConnection()
			.executeStatelessValuedQuery(s -> {
				long rowCount = s.createQuery(
					"select count(*)"
					+ " from Scatter2D "
					+ " where compId.nation="+survey.getCompId().getNation()
					+ " and   compId.platform="+survey.getCompId().getPlatform()
					+ " and   compId.survey="+survey.getCompId().getSurvey() , Number.class)
					.uniqueResult()
					.longValue();
				return rowCount > 0L;
			});
	}

	/**
	 * Same count with no survey filter, so this is true as soon as any Scatter2D row exists at
	 * all.
	 */
	@SuppressWarnings("CallToPrintStackTrace")
	boolean hasScatterData() {
		return lsss.getDatabaseManager().getDatabaseConnection()
			.executeStatelessValuedQuery(s -> {
				long rowCount = s.createQuery(
					"select count(*)"
					+ " from Scatter2D", Number.class)
					.uniqueResult()
					.longValue();
				return rowCount > 0L;
			});
	}

	/**
	 * Returns without writing unless reportDir already exists as a directory, so the folder is
	 * never created here. Write failures are logged at INFO and not rethrown.
	 */
	private void saveSettings() {
		if (reportDir == null || !Files.isDirectory(reportDir)) {
			return;
		}
		var settings = new PrombeReportSettings();
		groups.stream()
			.flatMap(ReportGroup::streamGroups)
			.filter(Report::isSelected)
			.mapToInt(Report::getId)
			.forEach(settings.selectedReports::add);

		var settingsFile = reportDir.resolve(SETTINGS_FILE_NAME);
		try {
			JsonUtils.writeValuePrettily(settingsFile, settings);
		} catch (Exception ex) {
			Log.global.log(Level.INFO, "Error saving " + settingsFile, ex);
		}
	}

	/**
	 * A missing file leaves every report's selection as constructed. Otherwise each report becomes
	 * selected exactly when its ID is in the stored list, so reports absent from the file end up
	 * unselected.
	 */
	private void loadSettings() {
		if (reportDir == null) {
			return;
		}
		var settingsFile = reportDir.resolve(SETTINGS_FILE_NAME);
		if (!Files.exists(settingsFile)) {
			return;
		}
		try {
			var settings = JsonUtils.JSON_MAPPER.readValue(settingsFile.toFile(), PrombeReportSettings.class);
			groups.stream()
				.flatMap(ReportGroup::streamGroups)
				.forEach(report -> report.setSelected(settings.selectedReports.contains(report.getId())));
		} catch (Exception ex) {
			Log.global.log(Level.INFO, "Error reading " + settingsFile, ex);
		}
	}

	/**
	 * Returns the distinct positive acoustic category numbers in ascending order, limited to rows
	 * inside the engine's window. Both ends are inclusive, and time is only compared on the
	 * boundary dates. For example, with start date D and start time 1200, a row on D at 1159 is
	 * excluded, one on D at 1200 is included, and any row on a later date is included.
	 */
	private List<Integer> queryAcousticCategories(StatelessSession session, Survey survey) {
		var categories = new ArrayList<Integer>();
		int startDate = reportEngine.getStartDate();
		int startTime = reportEngine.getStartTime();
		int stopDate = reportEngine.getStopDate();
		int stopTime = reportEngine.getStopTime();
		try (var scrollableResults
			= session
				.createQuery( " select distinct     a.compId.acousticCategory "
					+ " from ScatterData2D a"
					+ " where a.compId.nation   = " + survey.getCompId().getNation()
					+ " and   a.compId.platform = " + survey.getCompId().getPlatform()
					+ " and   a.compId.survey   = " + survey.getCompId().getSurvey()
					+ " and   a.compId.acousticCategory > 0 "
					+ " and ("
					+ " a.compId.observationDate > " + startDate + " "
					+ " or  (a.compId.observationDate = " + startDate
					+ " and a.compId.observationTime >= " + startTime + ")"
					+ " )"
					+ " and ("
					+ " a.compId.observationDate < " + stopDate + " "
					+ " or  (a.compId.observationDate = " + stopDate
					+ " and a.compId.observationTime <= " + stopTime + ")"
					+ " )"
					+ " order by a.compId.acousticCategory " )
				.setReadOnly(true)
				.scroll(ScrollMode.FORWARD_ONLY)){
			while (scrollableResults.next()) {
				categories.add((Integer) scrollableResults.get(0));
			}
		}
		return categories;
	}

	/**
	 * For each category it looks up the AcousticCategory row by nation, platform and category,
	 * without the survey key. Only the first match is added to the context, and categories with no
	 * row are skipped.
	 */
	void fillAcousticCategories(StatelessSession session, ReportContext context) {
		for (var category : queryAcousticCategories(session, context.getSurvey())) {
			try (var scrollableResults
				= session
					.createQuery(String.format(
						"from AcousticCategory a "
							+ "where a.compId.nation=%1d "
							+ "and   a.compId.platform=%1d "
							+ "and   a.compId.acousticCategory=%1d ",
						context.getSurvey().getCompId().getNation(),
						context.getSurvey().getCompId().getPlatform(),
						category))
					.setReadOnly(true)
					.scroll(ScrollMode.FORWARD_ONLY)){
				if (scrollableResults.next()) {
					context.addAcousticCategory((AcousticCategory) scrollableResults.get(0));
				}
			}
		}
	}

}
