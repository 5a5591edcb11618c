/*
 * Turns the PROMBE scatter data stored for a survey into report files, and lets the user choose
 * which reports are written. The constructor builds two fixed report groups and finds the "prombe"
 * folder under the configured reports directory. It then applies the report selection saved there.
 * On export, writeReports checks that the survey has Scatter2D rows and that some report is
 * selected. It then creates the output folder, saves the current selection and runs each active
 * group in its own stateless database session. Those groups call back into loadCategories to fill
 * a ReportData with the survey's acoustic categories for the report engine's time window.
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
import no.torteno.lsss.database.LsssQuery;
import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.prombe.common.icons.IconResources;
import no.torteno.prombe.lsss.engine.database.reports.selection.SelectionSettings;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.database.queries.QueryBuilder;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.logging.Log;
import no.torteno.tools.misc.JsonUtils;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.ViewHolder;
import no.torteno.tools.swing.svg.SvgIcon;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;
import org.jspecify.annotations.Nullable;

/**
 * Prombe specific database report export functionality.
 */
public final class PrombeReportManager implements DatabaseReportManager {

    /**
     * Subfolder name used under the configured reports directory for the settings file, and under
     * each directory passed to writeReports and deleteReports.
     */
    private static final String REPORT_DIR_NAME = "prombe";
    /**
     * Because this name begins with "scratch_", deleteReports also removes the settings file when
     * it is pointed at the directory that holds it.
     */
    private static final String SETTINGS_FILE_NAME = "scratch_PrombeReportSettings";

    private final ViewHolder<PrombeReportPanel> viewHolder;
    private final ReportEngine reportEngine;
    private final LSSS lsss;

    /**
     * Built once and never changed; its order is the order groups are written in and the order
     * their reports appear as checkboxes in the panel.
     */
    private final List<ReportGroup> reportGroups;

    /**
     * Null when the data configuration gives no reports directory; then the selection is neither
     * loaded nor saved.
     */
    @Nullable
    private final Path reportsDir;

    public PrombeReportManager(ReportEngine reportEngine) {
        // The panel factory is given this manager, which the panel asks for data presence and for
        // the report groups.
        this.viewHolder = new ViewHolder<>(() -> new PrombeReportPanel(this));
        this.reportEngine = reportEngine;
        this.lsss = reportEngine.getLSSS();
        this.reportGroups = List.of(
                new ScatterReportGroup(this),
                new ScatterExporter(this)
        );
        var reportPath = this.lsss.getConfigurationManager().getDataConf().getDir(DataConfLSSS.REPORTS_DIR).getFile();
        reportsDir = reportPath != null ? reportPath.resolve(REPORT_DIR_NAME) : null;
        // Must run after reportGroups and reportsDir are assigned, because it applies the saved
        // selection to the groups' reports and reads from reportsDir.
        loadSettings();
    }

    ReportEngine getReportEngine() {
        return reportEngine;
    }

    public List<ReportGroup> getReportGroups() {
        return reportGroups;
    }

    @Override
    public String getTitle() {
        return "PROMBE reports";
    }

    @Override
    public SvgIcon getIcon() {
        return IconResources.REPORT_ICON;
    }

    @Override
    public ViewHolder<PrombeReportPanel> getViewHolder() {
        return viewHolder;
    }

    /**
     * Counts groups with at least one selected report; writeReports does nothing when this is
     * zero.
     */
    public int getActiveReportGroupCount() {
        return (int)reportGroups.stream()
                .filter(ReportGroup::hasActiveReports)
                .count();
    }

    @Override
    public void writeReports(Survey survey, Path dir, ProgressView view, AsyncHandle handle) {
        // The survey is checked first; if it has no Scatter2D rows, no folder is created and no
        // settings are saved.
        var hasData = hasSurveyData(survey);
        if (!hasData || getActiveReportGroupCount() == 0) {
            return;
        }
        var outputDir = dir.resolve(REPORT_DIR_NAME);
        no.torteno.tools.io.FileUtils.createDirectories(outputDir);
        // The selection is saved on every export, to the configured reports directory rather than
        // to outputDir.
        saveSettings();
        // Each active group gets its own stateless session from executeStatelessQuery; groups run
        // one after another in list order.
        reportGroups.stream()
                .filter(ReportGroup::hasActiveReports)
                .forEach(g -> lsss.getDatabaseManager().getDatabaseConnection()
                        .executeStatelessQuery(s ->
                                g.writeReports(survey, outputDir, s, view, handle)
                        ));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void deleteReports(Path dir) {
        // Only files whose names start with "Prombe" or "scratch_" are deleted, and other files
        // are kept. A failed delete is logged and the loop goes on, and the folder is removed only
        // if it ends up empty.
        var reportsDir = dir.resolve(REPORT_DIR_NAME);
        var fileList = (List<Path>) (List<?>) no.torteno.tools.io.FileUtils.listFiles(reportsDir);
        for (var f : fileList) {
            var name = f.getFileName().toString();
            if (name.startsWith("Prombe") || name.startsWith("scratch_")) {
                try {
                    Files.delete(f);
                } catch (IOException e) {
                    Log.global.log(Level.WARNING, "Error deleting " + f, e);
                }
            }
        }
        no.torteno.tools.io.FileUtils.deleteDirectoryIfEmpty(reportsDir);
    }

    private boolean hasSurveyData(Survey survey) {
        // LsssQuery.forSurvey limits the Scatter2D count to rows matching the survey's comp id;
        // any count above zero means there is data.
        var count = lsss.getDatabaseManager().getDatabaseConnection().executeStatelessValuedQuery(
                LsssQuery.forSurvey(QueryBuilder.count(Scatter2D.class), survey.getCompId()).build()
        );
        return count > 0L;
    }

    /**
     * Unlike hasSurveyData, this counts Scatter2D rows of every survey; the panel uses it to
     * choose between the checkboxes and the no-data message.
     */
    boolean hasData() {
        var count = lsss.getDatabaseManager().getDatabaseConnection().executeStatelessValuedQuery(
                QueryBuilder.count(Scatter2D.class).build()
        );
        return count > 0L;
    }

    private void saveSettings() {
        // The directory is not created here, so nothing is saved until it already exists.
        if (reportsDir == null || !Files.isDirectory(reportsDir)) {
            return;
        }
        var settings = new SelectionSettings();
        // Collects the report numbers of every selected report across all groups into the settings
        // object written as JSON.
        reportGroups.stream()
                .flatMap(ReportGroup::getReports)
                .filter(ExportStep::isSelected)
                .mapToInt(ExportStep::getReportNumber)
                .forEach(settings.selectedReports::add);
        var settingsPath = reportsDir.resolve(SETTINGS_FILE_NAME);
        try {
            JsonUtils.writeValuePrettily(settingsPath, settings);
        } catch (Exception e) {
            // A write failure is only logged at INFO level, so the export itself goes on.
            Log.global.log(Level.INFO, "Error saving " + settingsPath, e);
        }
    }

    private void loadSettings() {
        if (reportsDir == null) {
            return;
        }
        var settingsPath =  reportsDir.resolve(SETTINGS_FILE_NAME);
        if (!Files.exists(settingsPath)) {
            return;
        }
        try {
            var settings = JsonUtils.JSON_MAPPER.readValue(settingsPath, SelectionSettings.class);
            // Every report's flag is overwritten: numbers listed in the file become selected, and
            // all others become deselected. For example, a file listing only 2 leaves report 1
            // unselected. On a read error the reports keep the selection they had.
            reportGroups.stream()
                    .flatMap(ReportGroup::getReports)
                    .forEach(r -> r.setSelected(settings.selectedReports.contains(r.getReportNumber())));
        } catch (Exception e) {
            Log.global.log(Level.INFO, "Error reading " + settingsPath, e);
        }
    }

    /**
     * Builds an HQL query for the distinct acoustic categories above 0 in the survey's
     * ScatterData2D rows inside the engine's start/stop window, in ascending order. Both ends are
     * inclusive. A row on the start date counts only if its time is at or after the start time,
     * and a row on the stop date only if its time is at or before the stop time.
     */
    private List<Integer> queryAcousticCategories(StatelessSession session, Survey survey) {
        var acousticCategories = new ArrayList<Integer>();
        int dateStart = reportEngine.getStartDate();
        int timeStart = reportEngine.getStartTime();
        int dateStop = reportEngine.getStopDate();
        int timeStop = reportEngine.getStopTime();
	String oStr;
        oStr = " select distinct";
        oStr = oStr + "     a.compId.acousticCategory";
        oStr = oStr + "  from ScatterData2D a where";
        oStr = oStr + " a.compId.nation   = " + survey.getCompId().getNation();
        oStr = oStr + " and   a.compId.platform = " + survey.getCompId().getPlatform();
        oStr = oStr + " and   a.compId.survey   = " + survey.getCompId().getSurvey();
        oStr = oStr + " and   a.compId.acousticCategory > 0 ";
        oStr = oStr + " and ( a.compId.observationDate > " + dateStart;
        oStr = oStr + "  or  (a.compId.observationDate = " + dateStart + " and a.compId.observationTime >= " + timeStart + ") )";
        oStr = oStr + " and ( a.compId.observationDate < " + dateStop;
        oStr = oStr + "  or  (a.compId.observationDate = " + dateStop  + " and a.compId.observationTime <= " + timeStop + ") )";
        oStr = oStr + " order by a.compId.acousticCategory ";
        var query = session.createSelectionQuery(oStr, Integer.class);
        // Read-only, forward-only scroll; try-with-resources closes the cursor even if reading
        // fails.
        try (var rs = query.setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
            while (rs.next()) {
                acousticCategories.add(rs.get());
            }
        }
        return acousticCategories;
    }

    /**
     * Looks up the AcousticCategory entity for each category found for the survey's nation and
     * platform, and adds it to reportData in ascending category order. ReportData keeps at most
     * five, so if categories 1, 3, 4, 7, 9 and 12 are all found, 12 is dropped. A category with no
     * matching entity is skipped, and the next one takes its slot.
     */
    void loadCategories(StatelessSession session, ReportData reportData) {
        for (var ac : queryAcousticCategories(session, reportData.getSurvey())) {
            var query = session.createSelectionQuery(
                    String.format(
                            "from AcousticCategory a where a.compId.nation=%1d and   a.compId.platform=%1d and   a.compId.acousticCategory=%1d ",
                            reportData.getSurvey().getCompId().getNation(),
                            reportData.getSurvey().getCompId().getPlatform(),
                            ac
                    ),
                    AcousticCategory.class
            );
            // Only the first matching row is used, even if the query returns more.
            try (var rs = query.setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                if (rs.next()) {
                    reportData.addCategory(rs.get());
                }
            }
        }
    }

}
