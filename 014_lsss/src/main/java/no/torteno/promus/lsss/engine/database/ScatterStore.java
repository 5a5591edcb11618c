/*
 * Coordinates storing scatter data for ping ranges. It lists the ping ranges of the current data
 * file set and marks each as stored or not by looking up its first ping in the growth context's
 * range store. It then passes the chosen entries to StoreProgress inside a worker dialog that
 * shows a live progress label. Refresh instead runs the persistence and school-summary queries for
 * one range in a single database call and reloads both. Listeners on the change manager are
 * notified after each store or refresh.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.survey.data.DataSetManager;
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.lsss.modules.interpretation.InterpretationModule;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.database.footprint.SurveyIndexer;
import no.torteno.promus.lsss.engine.ping.PingDataSource;
import no.torteno.promus.lsss.engine.storage.DataConfig;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.tools.Utils;
import no.torteno.tools.database.queries.StatelessDatabaseQuery;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.WorkerDialog;
import no.torteno.tools.time.RemainingTimeEstimator;

/**
 * Stores MS70 scatter data for ping ranges in the database and keeps track of
 * which ranges have a storage config.
 */
public final class ScatterStore {

    /**
     * Cached by refreshStatus and false until it first runs. streamFor reads hasRaw, so
     * refreshStatus must run before a store for the choice of entries to be current.
     */
    private boolean hasRaw;
    private boolean hasProcessed;

    private final PromusPlugin context;
    /**
     * Package-visible so that StoreProgress can build its own SurveyIndexer from it.
     */
    final LSSS lsss;
    private final PingDataSource dataManager;
    private final ScatterPersistence persistence;
    private final SchoolSummaryManager sessionWriter;
    private final GrowthContext interpretation;
    private final ChangeManager changes = new ChangeManager();

    public ScatterStore(PromusPlugin context, PingDataSource dataManager,
        GrowthContext interpretation) {
        this.context = context;
        this.lsss = context.getLSSS();
        this.dataManager = dataManager;
        this.persistence = new ScatterPersistence(lsss, dataManager.getSource());
        this.sessionWriter = new SchoolSummaryManager(lsss);
        this.interpretation = interpretation;
    }

    /**
     * Both helpers are initialized before the store task is registered with the interpretation
     * module, so the task never finds them uninitialized.
     */
    public void store() {
        persistence.initialize();
        sessionWriter.initialize();
        lsss.getModuleManager().getModule(InterpretationModule.class)
            .addStoreTask(new PingRangeStoreTask(context, this));
    }
    
    public ChangeManager getChangeManager() {
        return changes;
    }

    public ScatterPersistence getPersistence() {
        return persistence;
    }

    public SchoolSummaryManager getWriter() {
        return sessionWriter;
    }

    // Builds the HTML text of the progress label.
    private static String progressHtml(RemainingTimeEstimator timer, int total,
        int entries) {
        // The cast applies to 100 * entries, so the division is done in floating point. For
        // example, 25 of 200 pings gives 12.5 rather than an integer-truncated value.
        double percent = (double) (100 * entries) / total;
        timer.setRemainingWork(total - entries);
        StringBuilder builder = new StringBuilder();
        builder.append("<html>Storing MS70 scatter data<br>Loaded ");
        builder.append(Utils.format("%.1f", percent));
        builder.append(" % of ").append(total).append(" pings<br>");
        builder.append(timer.getHtmlTable());
        return builder.toString();
    }
    
    public void refreshStatus() {
        // Each flag only checks whether the stream yields at least one entry. hasRaw is set when
        // any range in the current range has a stored config, and hasProcessed is set when any
        // range lacks one.
        hasRaw = streamAll().findFirst().isPresent();
        hasProcessed = streamMissing().findFirst().isPresent();
    }

    public boolean isRawPresent() {
        return hasRaw;
    }

    public boolean isProcessedPresent() {
        return hasProcessed;
    }

    private Stream<RangeEntry> streamFor(PingRange range) {
        // When any stored config was seen, only stored ranges are offered; otherwise only the
        // ranges without a config are offered.
        return hasRaw ? streamListed(range) : streamUnlisted(range);
    }    
    
    private Stream<RangeEntry> streamMissing() {
        return streamUnlisted(currentRange());
    }

    private Stream<RangeEntry> streamUnlisted(PingRange reference) {
        return streamPings(reference).filter(Predicate.not(RangeEntry::stored));
    }

    Stream<RangeEntry> streamAll() {
        return streamListed(currentRange());
    }
    
    Stream<RangeEntry> streamListed(PingRange reference) {
        return streamPings(reference).filter(RangeEntry::stored);
    }

    private Stream<RangeEntry> streamPings(PingRange reference) {
        DataSetManager set = dataManager.getDataSetManager();
        DataFileSet files = set.getDataFileSet();
        DataFileSet main = set.getDataFileSet(DataType.PROCESSED);
        // If the active file set is the same object as the processed set, data dir 1 is used,
        // which StoreProgress maps to the processed files. Otherwise DEFAULT_DATA_DIR is used,
        // which maps to raw files. The quality comes from the interpretation module's current
        // setting.
        DataConfig showDefaultConfig = new DataConfig(
            files == main ? (short)1 : DataConfig.DEFAULT_DATA_DIR,
            lsss.getModuleManager().getModule(InterpretationModule.class)
                .getQuality().value);
        return new SurveyIndexer(lsss).getPingRanges(reference, files).stream()
            .map(e -> {
                // The lookup is keyed by the range's first ping index only. A range with no entry
                // gets the default config and is flagged as not stored.
                DataConfig config = interpretation.getRangeStore().getRanges().get((PingIndex)e.begin());
                boolean stored = config != null;
                if (config == null) {
                    config = showDefaultConfig;
                }
                return new RangeEntry(e, config, stored);
            });            
    }
    
    public boolean hasUnsavedData() {
        return storeRange(currentRange());
    }

    /**
     * Synchronous rangewise storing.
     *
     * @param range the pings to store
     * @return true if the store succeeded.
     */
    public boolean storeRange(PingRange range) {
        // Listeners are notified whether or not the store succeeded, including when the user
        // declines at the unfinished-schools check.
        boolean result = runStore(streamFor(range));
        changes.notifyListeners();
        return result;
    }

    boolean runStore(Stream<RangeEntry> e) {
        if (!checkSurveys()) {
            return false;
        }        
        // The entries are collected into a list first so they can be counted here and then
        // iterated again on the worker thread.
        List<RangeEntry> configs = e.toList();
        int missingCount = configs.stream().mapToInt(i -> i.range().getPingCount()).sum();
        DataSetManager set = dataManager.getDataSetManager();
        RemainingTimeEstimator timer = new RemainingTimeEstimator(missingCount);
        JLabel progressLabel = new JLabel(progressHtml(timer, missingCount, 0));
        StoreProgress progress = new StoreProgress(this);
        // Every 100 ms this timer redraws the label from the worker's progress count, and it is
        // stopped as soon as the dialog returns.
        Timer swing = new Timer(100,
            e1 -> progressLabel.setText(progressHtml(timer, missingCount,
                progress.getProgressCount())));
        swing.start();
        // The start call returns only when storeAll has finished or the dialog ends, which is what
        // keeps this method synchronous.
        WorkerDialog.Result result = new WorkerDialog(lsss.getFrame(), progressLabel).
            start(h -> progress.storeAll(configs, set, h));
        swing.stop();
        // Schools collected during indexing are listed in sorted order so the user can regrow
        // them.
        if (!progress.getTouchedSurveys().isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("The work files contain schools with definition outside of the current data.\n");
            builder.append("Consider regrowing these school to avoid inconsistencies:\n");
            progress.getTouchedSurveys().stream().sorted().forEach(s -> 
                builder.append(s.describe(true)).append('\n'));
            JOptionPane.showMessageDialog(lsss.getFrame(), builder.toString());
        }
        return result.success();
    }

    private boolean checkSurveys() {
        // Only schools that are not finished are passed on. The user's answer from
        // confirmUnfinished decides whether storing goes ahead.
        List<School> schools = new ArrayList<>();
        for (var s : interpretation.getSchools()) {
            if (!s.isFinished()) {
                schools.add(s);
            }
        }
        return interpretation.confirmUnfinished(schools);
    }

    /**
     * Runs the database queries for the current range; if there is nothing to
     * run, removes its storage config and saves the survey.
     */
    public void refresh() {
        // An empty storage entry means there is nothing to write, so the range's config is
        // dropped. The survey is saved only when one is open.
        if (!executeStoreQueries(currentRange())) {
            removeAndSave(currentRange());
        }
        changes.notifyListeners();
    }
    
    void removeAndSave(PingRange range) {
        interpretation.getRangeStore().removeRange(range);
        if (lsss.getSurveyManager().isOpen()) {
            lsss.getSurveyManager().save();
        }
    }

    boolean executeStoreQueries(PingRange range) {
        StorageEntry entry = getEntry(range);
        // Returns false without touching the database, which is what leads refresh to remove the
        // config.
        if (entry.isEmpty()) {
            return false;
        }
        Range r = entry.getRange();
        StatelessDatabaseQuery persistenceQuery = persistence.createQuery(entry);
        StatelessDatabaseQuery sessionWriterQuery = sessionWriter.createQuery(r);
        // Both queries run in one asynchronous call on the same session, the persistence query
        // first. The following wait blocks until they finish, so the reloads see the new rows.
        lsss.getDatabaseManager().getDatabaseConnection().asyncExecuteStatelessQuery(
            s -> {
                persistenceQuery.execute(s);
                sessionWriterQuery.execute(s);
            });
        lsss.getDatabaseManager().getDatabaseConnection().waitUntilFinished();
        persistence.reload();
        sessionWriter.reload();
        return true;
    }

    public StorageEntry currentEntry() {
        return getEntry(currentRange());
    }
    
    public StorageEntry getEntry(PingRange range) {
        return persistence.getEntry(range);
    }

    public PingRange currentRange() {
        // The LSSS interpretation ping range is converted to the nearest range in this data
        // source's index space. Every current* method builds on this mapping.
        return dataManager.getIndexMapper().lsssToClosestOther(
            lsss.getInterpretationSettings().getPingRange());
    }

}
