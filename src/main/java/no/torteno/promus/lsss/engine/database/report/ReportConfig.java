package no.torteno.promus.lsss.engine.database.report;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.database.DatabaseReportManager;
import no.torteno.lsss.database.LsssQuery;
import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.AcousticCategoryPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.core.resources.PreprocessedIcons;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.database.queries.QueryBuilder;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.logging.Log;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.ViewHolder;
import no.torteno.tools.swing.svg.SvgIcon;

import org.hibernate.StatelessSession;

/**
 * PROMUS's numbered database reports: the limits and choices that the settings view edits, and the writing of the
 * selected reports of a survey into the "promus" folder of the reports.
 */
public final class ReportConfig implements DatabaseReportManager {

    /**
     * Reports go into this subfolder. deleteReports removes only the files in it whose names start
     * with "Promus".
     */
    private static final String REPORT_DIR_NAME = "promus";

    final FloatParameter minDepth = new FloatParameter(new Name("MinDepth", "Min depth"), 0f, Unit.METER);
    final FloatParameter maxDepth = new FloatParameter(new Name("MaxDepth", "Max depth"), 500f, Unit.METER);
    final FloatParameter minAthwartship = new FloatParameter(new Name("MinAthwartship", "Min athwartship distance"), -500f, Unit.METER);
    final FloatParameter maxAthwartship = new FloatParameter(new Name("MaxAthwartship", "Max athwartship distance"), 500f, Unit.METER);
    final FloatParameter minTheta = new FloatParameter(new Name("MinTheta", "Min horizontal angle"), 0f, Unit.DEGREES);
    final FloatParameter maxTheta = new FloatParameter(new Name("MaxTheta", "Max horizontal angle"), 180f, Unit.DEGREES);
    /** The east-west bounds of the cartesian grid [m], relative to the vessel. */
    final FloatParameter eastMin = new FloatParameter(new Name("EastMin", "Min east"), -500f, Unit.METER);
    final FloatParameter eastMax = new FloatParameter(new Name("EastMax", "Max east"), 500f, Unit.METER);
    /** The north-south bounds of the cartesian grid [m], relative to the vessel. */
    final FloatParameter northMin = new FloatParameter(new Name("NorthMin", "Min north"), -500f, Unit.METER);
    final FloatParameter northMax = new FloatParameter(new Name("NorthMax", "Max north"), 500f, Unit.METER);
    final BooleanParameter highestFrequencyAtTop = new BooleanParameter(new Name("HighestFrequencyAtTop",
            "Highest frequencies at top closest to surface"), true);
    /** Spread values over the cells by a lookup table of cell overlaps rather than by cell centres. */
    final BooleanParameter lookupTableFlag = new BooleanParameter(new Name("LookupTable", "Use lookup table"), false);

    private final ReportEngine engine;
    private final List<ReportTask> tasks;
    /**
     * The settings view is built over this configuration and edits its parameters directly.
     */
    private final ViewHolder<GridSettingsView> viewHolder = new ViewHolder<>(() -> new GridSettingsView(this));

    public ReportConfig(ReportEngine engine) {
        this.engine = engine;
        // A single survey report task. The view and writeReports iterate this fixed list.
        this.tasks = List.of(new SurveyReport(this));
    }

    ReportEngine getReportEngine() {
        return engine;
    }

    List<ReportTask> getReportTasks() {
        return tasks;
    }

    /** True if the database holds PROMUS scatter. */
    boolean hasPromusData() {
        // Counts the scatter rows across all surveys. Any row at all counts as PROMUS data.
        return engine.getLSSS().getDatabaseManager().getDatabaseConnection()
                .executeStatelessValuedQuery(QueryBuilder.count(Scatter3D.class).build()) > 0L;
    }

    /**
     * Gives the report data the acoustic categories of the survey's stored scatter, in order, and with the
     * purposes, the purpose of each of them.
     */
    void loadData(StatelessSession session, ReportData data, boolean purposes) {
        Survey survey = data.getSurvey();
        var key = survey.getCompId();
        // Distinct categories of this survey in ascending order. Category 0 and negative
        // categories are left out.
        List<Integer> categories = session.createSelectionQuery("select distinct a.compId.acousticCategory from ScatterData3D a"
                + " where a.compId.nation = :nation and a.compId.platform = :platform and a.compId.survey = :survey"
                + " and a.compId.acousticCategory > 0 order by a.compId.acousticCategory", Integer.class)
                .setParameter("nation", key.getNation()).setParameter("platform", key.getPlatform())
                .setParameter("survey", key.getSurvey()).getResultList();
        for (int category : categories) {
            AcousticCategory row = session.get(AcousticCategory.class, new AcousticCategoryPK(key.getNation(), key.getPlatform(), category));
            // Categories with no AcousticCategory row are skipped. Once maxCatCount categories are
            // held, the remaining categories are ignored.
            if (row != null && data.getCategoryCount() < ReportData.maxCatCount) {
                data.addCategory(row);
                if (purposes) {
                    data.addPurpose(survey, row);
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return "PROMUS reports";
    }

    @Override
    public SvgIcon getIcon() {
        return PreprocessedIcons.promusIcon;
    }

    @Override
    public ViewHolder<GridSettingsView> getViewHolder() {
        return viewHolder;
    }

    @Override
    public void writeReports(Survey survey, Path dir, ProgressView view, AsyncHandle handle) {
        Path output = dir.resolve(REPORT_DIR_NAME);
        FileUtils.createDirectories(output);
        // Counts the scatter of this survey only. When there is none, no report is written, though
        // the folder has already been created.
        var count = engine.getLSSS().getDatabaseManager().getDatabaseConnection().executeStatelessValuedQuery(
                LsssQuery.forSurvey(QueryBuilder.count(Scatter3D.class), survey.getCompId()).build());
        if (count == 0L) {
            return;
        }
        for (ReportTask task : tasks) {
            // Tasks with no active section are skipped. Each task is generated inside its own
            // stateless session.
            if (task.hasActive()) {
                engine.getLSSS().getDatabaseManager().getDatabaseConnection()
                        .executeStatelessQuery(session -> task.generate(survey, output, session, view, handle));
            }
        }
    }

    @Override
    public void deleteReports(Path dir) {
        Path output = dir.resolve(REPORT_DIR_NAME);
        try {
            // If listing the folder or deleting a file throws, the remaining files are left and
            // the error is logged at FINE. The folder is then removed only if it is empty.
            for (Path file : FileUtils.listFiles(output)) {
                if (file.getFileName().toString().startsWith("Promus")) {
                    Files.delete(file);
                }
            }
        } catch (IOException e) {
            Log.global.log(Level.FINE, "No PROMUS reports in " + output, e);
        }
        FileUtils.deleteDirectoryIfEmpty(output);
    }
}
