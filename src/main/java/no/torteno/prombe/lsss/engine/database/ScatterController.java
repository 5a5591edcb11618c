package no.torteno.prombe.lsss.engine.database;

import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.QualityEnum;
import no.torteno.lsss.modules.interpretation.InterpretationModule;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.database.grid.InterpretationQuery;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolManager;
import no.torteno.tools.Utils;
import no.torteno.tools.database.queries.StatelessDatabaseQuery;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.WorkerDialog;
import no.torteno.tools.time.RemainingTimeEstimator;

/**
 * Modularizes the database access of this plugin.
 *
 */
public final class ScatterController {

    private final LSSS lsss;
    private final PrombePlugin host;
    private final EngineContext settings;
    private final RangeDatabase store;
    private final ScatterDataModel model;

    /**
     * Creates a new database interface.
     *
     * @param plugin the current plugin
     * @param engineContext the engine providing data and ping index conversion
     */
    public ScatterController(PrombePlugin plugin, EngineContext engineContext) {
        this.lsss = plugin.getLSSS();
        this.host = plugin;
        this.settings = engineContext;
        // The store reads the same data manager as the engine, so a change of data file set
        // reloads it.
        store = new RangeDatabase(lsss, engineContext.getDataManager2());
        model = new ScatterDataModel(lsss, this);
    }

    /**
     * Initializes the store and registers a store task in the main
     * interpretation module.
     */
    public void registerStoreTask() {
        // This loads the stored intervals and subscribes to survey and data changes; it should be
        // called once.
        store.initialize();

        InterpretationModule module = lsss.getModuleManager().getModule(InterpretationModule.class);
        module.addStoreTask(new ScatterStoreTask(host, this));
    }

    public RangeDatabase getStore() {
        return store;
    }

    public ScatterDataModel getModel() {
        return model;
    }

    private static String progressText(RemainingTimeEstimator ttg, int tot, int at) {
        // For example, 37 of 200 gives 18.5. With tot 0 the value is NaN.
        double p = (double) (100 * at) / tot;
        // The estimator is updated as a side effect on every timer tick.
        ttg.setRemainingWork(tot - at);
        return "<html>Storing MS70 scatter data<br>Loaded "
                + Utils.format("%.1f", p)
                + " % of " + tot + " pings<br>" + ttg.getHtmlTable();
    }

    /**
     * Stores all the visible ping range.
     *
     * @return if storing succeeded
     */
    public boolean storeSelected() {
        QualityEnum quality = lsss.getModuleManager().getModule(
                InterpretationModule.class
        ).getQuality();
        return storeWithProgress(selectedPingRange(), quality);
    }

    /**
     * Stores scatter data from a range while showing the progress.
     *
     * @param range the range to store
     * @param qe the quality of the targets used
     * @return if processing succeeded
     */
    boolean storeWithProgress(PingRange range, QualityEnum qe) {
        InterpretationQuery query = new InterpretationQuery(lsss, range);
        int total = query.getCount();

        RemainingTimeEstimator ttg = new RemainingTimeEstimator(total);
        JLabel label = new JLabel(progressText(ttg, total, 0));
        // This Swing timer fires on the event thread every second and polls how many cells the
        // query has loaded so far.
        Timer timer = new Timer(1000, e -> {
            label.setText(progressText(ttg, total, query.getCellCount()));
        });
        timer.start();

        WorkerDialog.Result result = new WorkerDialog(
                lsss.getFrame(), label
        ).start(worker -> query.loadCells(qe, worker));

        // The timer is stopped once start returns.
        timer.stop();

        // Schools outside the data are reported whether or not storing succeeded.
        Set<School> outside = query.getSummaries();
        if (!outside.isEmpty()) {
            StringBuilder builder = new StringBuilder("The work files contain schools with definition outside of the current data.\n" + "Consider regrowing these school to avoid inconsistencies:\n");
            outside.stream().sorted(
                    SchoolManager.schoolOrder()
            ).forEach(s -> {
                builder.append(s.getId()).append('\n');
            });
            JOptionPane.showMessageDialog(lsss.getFrame(), builder.toString());
        }
        return result.success();
    }

    /**
     * Removes the stored scatter data of the selected pings from the database.
     */
    public void deleteSelected() {
        deleteRange(selectedPingRange());
    }

    void deleteRange(PingRange range) {
        ScatterIndex index = selectionFor(range);
        StatelessDatabaseQuery query = store.deleteQuery(index);
        lsss.getDatabaseManager().getDatabaseConnection().asyncExecuteStatelessQuery(
                session -> query.execute(session)
        );
        // The wait comes before refresh, so the reload sees the deletions. deleteQuery has already
        // changed the groups in memory.
        lsss.getDatabaseManager().getDatabaseConnection().waitUntilFinished();
        store.refresh();
    }

    /**
     * Returns the index of the scatter data stored for a range.
     *
     * @param range a range to select
     * @return the index of the range
     */
    public ScatterIndex selectionFor(PingRange range) {
        return store.indexRange(range);
    }

    /**
     * Returns a range of visible pings in engine coordinates.
     *
     * @return a range in engine coordinates
     */
    public PingRange selectedPingRange() {
        // The LSSS ping range is mapped to the closest engine indices through a raw cast.
        return settings.getIndexConverter().lsssToClosestOther(
                (Range) lsss.getInterpretationSettings().getPingRange()
        );
    }
}
