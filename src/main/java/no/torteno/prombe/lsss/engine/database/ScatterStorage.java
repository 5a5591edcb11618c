/*
 * Stores and deletes scatter data for the ping range selected in the LSSS interpretation settings.
 * registerStoreTask initializes the binding and adds a ScatterStoreTask, whose store and delete
 * call storeCurrentRange and deleteCurrentRange. Storing runs a ScatterLoader inside a worker
 * dialog while a one-second Swing timer rewrites a progress label. Deleting builds an index from
 * the binding, runs the binding's query on the database connection, waits for it, and then
 * refreshes the binding.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.QualityEnum;
import no.torteno.lsss.modules.interpretation.InterpretationModule;
import no.torteno.prombe.lsss.LsssContext;
import no.torteno.prombe.lsss.engine.context.ScatterContext;
import no.torteno.prombe.lsss.engine.database.scatter.ScatterLoader;
import no.torteno.prombe.lsss.engine.export.EngineSet;
import no.torteno.tools.Utils;
import no.torteno.tools.database.queries.DatabaseQuery;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.WorkerDialog;
import no.torteno.tools.time.RemainingTimeEstimator;

import org.hibernate.Session;

public final class ScatterStorage {

    private final LSSS lsss;
    private final LsssContext plugin;
    private final ScatterContext context;
    private final ScatterBinding binding;
    private final ScatterHandler loader;
    

    public ScatterStorage(LsssContext plugin, ScatterContext context) {
        this.lsss = plugin.getLSSS();
        this.plugin = plugin;
        this.context = context;
        this.binding = new ScatterBinding(lsss, context.getScatterSource());
        this.loader = new ScatterHandler(lsss, this);
    }

    public void registerStoreTask() {
        binding.initialize();

        lsss.getModuleManager().getModule(InterpretationModule.class).addStoreTask(
                new ScatterStoreTask(plugin, this)
        );
    }

    public ScatterBinding getBinding() {
        return binding;
    }

    public ScatterHandler getLoader()
    {
        return loader;
    }
    
    /**
     * The percentage uses double division, so 250 of 1000 pings gives 25.0. It also passes the
     * remaining ping count to the estimator before its table is read, so the table reflects the
     * latest count. A pingCount of zero yields NaN rather than an exception.
     */
    private static String buildProgressHtml(RemainingTimeEstimator estimator, int pingCount, int finished) {
        final double progressPercentage = (double) (100 * finished) / pingCount;
        estimator.setRemainingWork(pingCount - finished);

        return "<html>Storing MS70 scatter data<br>" +
                "Loaded " + Utils.format("%.1f", progressPercentage) + " % of " + pingCount + " pings<br>" +
                estimator.getHtmlTable();
    }

    public boolean storeCurrentRange() {
        
        // Quality is read from the interpretation module at the moment of storing and is handed
        // unchanged to the loader.
        final QualityEnum quality = lsss.getModuleManager().getModule(InterpretationModule.class).getQuality();

        return storeWithProgress(getCurrentRange(), quality);
    }

    boolean storeWithProgress(PingRange pingRange, QualityEnum quality) {
        
        final ScatterLoader scatterLoader = new ScatterLoader(lsss, pingRange);
        final int pingCount = scatterLoader.getPingCount();
        final RemainingTimeEstimator estimator = new RemainingTimeEstimator(pingCount);
        final JLabel l = new JLabel(buildProgressHtml(estimator, pingCount, 0));
        // The timer fires on the Swing event thread every 1000 ms and reads the loader's loaded
        // count while the load runs inside the worker dialog.
        final Timer t = new Timer(1000, evt -> l.setText(buildProgressHtml(estimator, pingCount, scatterLoader.getLoadedPingCount())));

        t.start();
        WorkerDialog.Result result = new WorkerDialog(lsss.getFrame(), l)
                .start(handle -> {
                    scatterLoader.load(quality, handle);
                });
        t.stop();

        // Sets the loader found outside the current data trigger a message dialog. The method's
        // result still comes only from the worker dialog's success flag.
        final Set<EngineSet> outsideSets = scatterLoader.getOutsideSets();

        if (!outsideSets.isEmpty()) {
            final StringBuilder builder = new StringBuilder("The work files contain schools with definition outside of the current data.\n" +
                    "Consider regrowing these school to avoid inconsistencies:\n");

            outsideSets.stream()
                    .sorted(EngineSet.comparator())
                    .forEach(s -> {
                    });

            JOptionPane.showMessageDialog(lsss.getFrame(), builder.toString());
        }

        return result.success();
    }

    /**
     * Deletion runs through storeRange for the current range, the same path that runs the
     * binding's query.
     */
    public void deleteCurrentRange() {
        storeRange(getCurrentRange());
    }

    void storeRange(PingRange pingRange) {
        final ScatterIndex scatterData = toScatterData(pingRange);
        final DatabaseQuery query = binding.createQuery(scatterData);

        // The query is queued asynchronously and waitUntilFinished then blocks. This order ensures
        // binding.refresh runs only after the query has executed.
        lsss.getDatabaseManager().getDatabaseConnection().asyncExecuteQuery((Session session) -> {
            query.execute(session);
        });
        lsss.getDatabaseManager().getDatabaseConnection().waitUntilFinished();

        binding.refresh();
    }

    public ScatterIndex toScatterData(PingRange pingRange) {
        return binding.createIndex(pingRange);
    }

    /**
     * Converts LSSS's selected ping range into the scatter source's pings through the context's
     * ping mapping, taking the closest match.
     */
    public PingRange getCurrentRange()
    {
        return context.getPingMapping().lsssToClosestOther((Range) lsss.getInterpretationSettings().getPingRange());
    }
}
