package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.QualityEnum;
import no.torteno.lsss.modules.interpretation.InterpretationModule;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.database.schoolstats.SchoolRangeProvider;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.Utils;
import no.torteno.tools.database.queries.DatabaseQuery;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.WorkerDialog;
import no.torteno.tools.time.RemainingTimeEstimator;

import org.hibernate.Session;

/**
 * Stores scatter data of interpreted schools in the database.
 */
public final class ScatterImportJob
{
    private final PromusPlugin  plugin;
    private final LSSS application;
    private final GeometrySettings      sourceSettings;
    private final DataStore             dataStore;
    private final SchoolDatabase   tableCleaner;
    private final GrowthContext      pingSource;

    /**
     * Constructor.
     *
     * @param application     Plugin object.
     * @param storedSettings  Last settings used to store data.
     * @param interpretation  Interpretation workspace used to generate Scatter3D objects.
     */
    public ScatterImportJob(
        final PromusPlugin     application,
        final GeometrySettings storedSettings,
        final GrowthContext  interpretation )
    {
        this.plugin = application;
        this.application = application.getLSSS();
        this.sourceSettings = storedSettings;
        // Each job owns its own DataStore and SchoolDatabase, and both load from the database only
        // when schedule() runs.
        this.dataStore   = new DataStore(
            this.application );
        this.tableCleaner = new SchoolDatabase(
            this.application );
        this.pingSource   = interpretation;
    }

    /**
     * Adds a task to store new schools to database.
     */
    public void schedule()
    {
        // Reset data, start over!
        dataStore.reset();
        // Both subscribe to the survey, so they reload whenever the survey changes.
        tableCleaner.refreshFromDatabase();

        // Schedule separate store task for in-editor data.
        final InterpretationModule mod =
            application.getModuleManager().getModule(
                InterpretationModule.class );
        // A new store task is added on every call to schedule().
        mod.addStoreTask( new PingRangeStoreTask(
            plugin, this ) );
    }

    /**
     * Getter.
     *
     * @return Reference to current store buffer.
     */
    public DataStore getDataStore()
    {
        return dataStore;
    }

    /**
     * Getter.
     *
     * @return Reference to current SchoolDatabase.
     */
    public SchoolDatabase getTableCleaner()
    {
        return tableCleaner;
    }

    /**
     * Builds simple progress feedback.
     *
     * @param estimator  Remaining work estimator.
     * @param total      Total number of pings.
     * @param numRead    Number read so far.
     * @return HTML description of the progress.
     */
    private static String buildProgressHtml(
        final RemainingTimeEstimator estimator,
        final int                    total,
        final int                    numRead )
    {
        // Division in double keeps the fraction: 250 of 1000 pings gives 25.0. A total of 0 gives
        // NaN.
        final double percent = 100 * numRead / (double) total;
        // The estimator is given the remaining pings on every refresh.
        estimator.setRemainingWork( total - numRead );

        return "<html>" +
            "Storing MS70 scatter data<br>" +
            "Loaded " + Utils.format( "%.1f", percent ) +
            " % of " + total + " pings<br>" +
            estimator.getHtmlTable();
    }

    /**
     * Stores the current ping range with the current quality.
     *
     * @return TRUE if the operation succeeded, otherwise FALSE.
     */
    public boolean hasWork()
    {
        final InterpretationModule mod =
            application.getModuleManager().getModule(
                InterpretationModule.class );

        // Returns the result of storeRange, using the quality currently set in the interpretation
        // module.
        return storeRange(
            currentPingRange(), mod.getQuality() );
    }

    /**
     * Helper.
     *
     * @param range  Range to store.
     * @param quality  Quality of schools to produce.
     * @return TRUE if operation succeeded, otherwise FALSE.
     */
    boolean storeRange(
        final PingRange range,
        final QualityEnum quality )
    {
        // If growing the schools that are not valid fails, nothing is computed or stored.
        if( !hasStorableWork() )
        {
            return false;
        }

        final SchoolRangeProvider computer =
            new SchoolRangeProvider( application, range );

        final int numPings = computer.getPingCount();
        final RemainingTimeEstimator estimate =
            new RemainingTimeEstimator( numPings );
        final JLabel content =
            new JLabel( buildProgressHtml(
                estimate, numPings, 0 ) );

        // Initialize timer.
        final Timer timer = new Timer( 1000,
            t -> content.setText( buildProgressHtml(
                estimate, numPings, computer.getIntervalCount() ) ) );
        // The Swing timer refreshes the progress text once a second on the event thread until it
        // is stopped below.
        timer.start();

        // Initialize dialog.
        final WorkerDialog dialog =
            new WorkerDialog( application.getFrame(), content );
        final WorkerDialog.Result status =
            dialog.start( ( hdl ) -> computer.computeIntervals(
                quality, hdl ) );

        // Cleanup and feedback.
        timer.stop();

        final Set<School> survey =
            computer.getSurveyIntervals();
        // Schools outside the current data only trigger a message; they do not change the result.
        if( !survey.isEmpty() )
        {
            final StringBuilder explain = new StringBuilder(
                "The work files contain schools with definition outside of the current data.\n" +
                "Consider regrowing these school to avoid inconsistencies:\n" );
            // The schools are listed in their natural order.
            survey.stream().sorted().forEach(
                ( s ) -> explain
                    .append( s.describe( true ) )
                    .append( '\n' ) );
            JOptionPane.showMessageDialog(
                application.getFrame(), explain.toString() );
        }

        return status.success();
    }

    /**
     * @return TRUE if the schools not yet valid could be grown.
     */
    private boolean hasStorableWork()
    {
        final List<School> change = new ArrayList<>();
        pingSource.getSchools().forEach(
            ( School s ) -> {
                // Only grow schools that are not valid.
                if( !s.isValid() )
                    change.add( s );
            } );

        // Only the schools that are not valid are grown; the result of growing them decides
        // whether storing goes on.
        return pingSource.growSchools( change );
    }

    /**
     * Add the current range to work set and store schools.
     */
    public void storeCurrentRange()
    {
        storeAndRefresh( currentPingRange() );
    }

    /**
     * Deletes the stored scatter and schools of the current range.
     */
    public void removeCurrentRange()
    {
        // storeAndRefresh deletes the stored scatter and schools of the range.
        storeAndRefresh( currentPingRange() );
    }

    /**
     * Adds range to work set and executes schedule.
     *
     * @param range  Pings to store scatter for.
     */
    void storeAndRefresh(
        final PingRange range )
    {
        final RangeEntry rangeData =
            getRangeEntry( range );
        final Range rangeIntv =
            rangeData.getRange();

        // Building these queries already removes the range from the in-memory data of both stores,
        // before the database is touched.
        final DatabaseQuery cleanQuery =
            dataStore.buildQuery( rangeData );
        final DatabaseQuery deleteQuery =
            tableCleaner.prepareDeleteRange( rangeIntv );

        application.getDatabaseManager().getDatabaseConnection().asyncExecuteQuery(
            ( final Session session ) -> {
                // Within one session the scatter is deleted before the schools.
                cleanQuery.execute( session );
                deleteQuery.execute( session );
            } );
        // Waiting here makes the listeners below fire only after the deletion has run.
        application.getDatabaseManager().getDatabaseConnection().waitUntilFinished();

        dataStore.finish();
        tableCleaner.notifyChanged();
    }

    /**
     * @return Scatter data list for current ping range.
     */
    public RangeEntry getCurrentRangeEntry()
    {
        return getRangeEntry( currentPingRange() );
    }

    /**
     * Gets the range entry from the data store.
     *
     * @param range  First-last full-depth range.
     * @return Range data handle.
     */
    public RangeEntry getRangeEntry(
        final PingRange range )
    {
        return dataStore.getRangeEntry( range );
    }

    /**
     *
     * @return Ping range as defined in current settings.
     */
    private PingRange currentPingRange()
    {
        // Maps the LSSS interpretation ping range to the closest pings of the other ping mapping.
        return sourceSettings.getPingMapping().lsssToClosestOther(
            (Range) application.getInterpretationSettings().getPingRange() );
    }
}
