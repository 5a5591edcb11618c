/*
 * Builds and wires the PROMBE engine components around one LSSS instance. The constructor creates
 * the configurations, then an EngineContext and the trackers, school manager, selection and work
 * file store that share it. It also subscribes to changes of the configuration file so transducer
 * settings are reloaded. start() connects LSSS echogram and map selections to school selection and
 * registers the store task and actions. createTarget grows one school from a seed sample by flood
 * fill, checks it against filters and criteria, and then registers it. loadTransducerSettings
 * copies XML settings into one shared TransducerSettings instance, falling back to defaults.
 */
package no.torteno.prombe.lsss.engine;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.util.geometry.BoundingBox;
import no.torteno.korona.data.util.geometry.EchogramRectangle;
import no.torteno.korona.region.EchogramSelection;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.MapSelection;
import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingConf;
import no.torteno.lsss.util.PingIndexConverter;
import no.torteno.prombe.common.config.PreprocessingDefaults;
import no.torteno.prombe.config.TransducerConfigService;
import no.torteno.prombe.config.TransducerSettings;
import no.torteno.prombe.lsss.help.HelpHolder;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.config.PrombeDataConf;
import no.torteno.prombe.lsss.config.PrombeGridConf;
import no.torteno.prombe.lsss.engine.core.BeamCountTracker;
import no.torteno.prombe.lsss.engine.core.CurrentPingSelector;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.database.ScatterController;
import no.torteno.prombe.lsss.engine.database.tables.Scatter2DContent;
import no.torteno.prombe.lsss.engine.output.PingMasks;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolHelper;
import no.torteno.prombe.lsss.engine.output.SchoolManager;
import no.torteno.prombe.lsss.engine.output.SchoolSelection;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.prombe.lsss.engine.grow.FloodFill;
import no.torteno.prombe.lsss.engine.grow.GrowParameters;
import no.torteno.prombe.lsss.engine.school.filter.ExcludedPingFilter;
import no.torteno.prombe.lsss.engine.school.filter.ExistingSchoolFilter;
import no.torteno.prombe.lsss.engine.school.filter.PingFilter;
import no.torteno.prombe.lsss.engine.school.filter.PointFilter;
import no.torteno.prombe.lsss.engine.school.filter.RejectionLog;
import no.torteno.prombe.lsss.engine.school.filter.criterion.Criterion;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.xml.XmlUtils;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Class holding parts of the PROMBE engine. When everything is loaded, the
 * LSSS/PROMBE part has access to the engine, the engine parts have access to
 * the LSSS/PROMBE part, and the parts of the engine have access to eachother.
 */
public final class PrombeEngine {

    private final LSSS lsss;

    private final Scatter2DContent tables = new Scatter2DContent();

    private final PrombeDataConf transducerSettings;

    private final PrombeGridConf settingsDataSource;

    private final PreprocessingConf preprocessing;

    /**
     * The same instance is kept for the engine's lifetime; loadTransducerSettings overwrites its
     * contents instead of replacing it.
     */
    private final TransducerSettings transferConfig = new TransducerSettings();

    private final EngineContext pingData;

    private final CurrentPingSelector indexTracker;

    private final BeamCountTracker pingRegistry;

    private final SchoolManager transducerRegistry;

    private final SchoolSelection selectionHandler;

    private final PrombeWorkFileStore workFileManager;

    /**
     * Supplies the ping filter, point filter and criteria that createTarget applies, and is also
     * passed to every school it creates.
     */
    private final GrowParameters resultFactory = new GrowParameters();

    private final ScatterController databaseTable;

    private final TransferFunction transferFunction = new TransferFunction();

    private final PreprocessingPackage packageRegistrar;

    /**
     * Creates an instance of the PROMBE engine parts.
     *
     * @param pluginEngine The PROMBE plugin.
     */
    public PrombeEngine(PrombePlugin pluginEngine) {
        // Construction order follows the dependencies: pingData needs the data configuration, the
        // ping selector needs pingData, the beam count tracker needs the selector, and selection
        // needs the school manager.
        this.lsss = pluginEngine.getLSSS();
        this.transducerSettings = new PrombeDataConf(pluginEngine);
        this.settingsDataSource = new PrombeGridConf(pluginEngine);
        this.preprocessing = new PreprocessingConf(pluginEngine,
                new Name("PrombePreprocessing", "PROMBE"),
                transducerSettings, PreprocessingDefaults.DEFAULT,
                HelpHolder.helpSet.topId());
        this.pingData = new EngineContext(lsss, transducerSettings);
        this.indexTracker = new CurrentPingSelector(pingData);
        this.pingRegistry = new BeamCountTracker(indexTracker);
        this.transducerRegistry = new SchoolManager(pingData);
        this.selectionHandler = new SchoolSelection(transducerRegistry);
        // The work file store gets the same school manager and ping exclusion that pingData and
        // createTarget use, so loading and saving act on the live state.
        this.workFileManager = new PrombeWorkFileStore(lsss,
                pingData.getDataManager2(), transducerRegistry,
                pingData.getPingExclusion());
        this.databaseTable = new ScatterController(pluginEngine, pingData);
        // Reloads only on a change of the configuration file; until loadTransducerSettings runs,
        // transferConfig keeps the state its constructor gave it.
        preprocessing.getMainSetup().cfsFile.subscribe(x -> loadTransducerSettings());
        // Created last, so every other final field is assigned before this engine reference is
        // handed out.
        packageRegistrar = new PreprocessingPackage(this);
    }

    /**
     * Starts the plugin and activates listeners.
     */
    public void start() {
        // Selections made in the LSSS echogram go through filterByOtherEchogram, and map
        // selections go through filterByMap; both replace or modify the PROMBE school selection.
        lsss.getRegionManager().getEchogramSelectionChangeManager().addListener(this::filterByOtherEchogram);
        lsss.getInterpretationSettings().getMapSettings().getMapSelectionChangeManager().addListener(this::filterByMap);
        // Must run before any createTarget call, because the ping filter there consults pingData's
        // exclusion.
        pingData.setupExclusion();
        databaseTable.registerStoreTask();
        packageRegistrar.register();

        //When the PROMBE selection changes, update the current ping number.
        selectionHandler.getChangeManager().addListener(()
                -> selectionHandler.getSelected().
                        stream().
                        map(se -> se.getPingRange().begin()).
                        min(Comparator.naturalOrder()).
                        ifPresent(indexTracker::setCurrentPingIndex));

    }

    /**
     * Retrieve the main lsss engine.
     *
     * @return The main lsss engine.
     */
    public LSSS getLsss() {
        return lsss;
    }

    /**
     * Get the tables.
     *
     * @return The 2D scatter tables.
     */
    public Scatter2DContent getTables() {
        return tables;
    }

    /**
     * Retrieve the transducer settings.
     *
     * @return The transducer settings.
     */
    public PrombeDataConf getTransducerSettings() {
        return transducerSettings;
    }

    /**
     * Retrieve the grid generator.
     *
     * @return The grid generator.
     */
    public PrombeGridConf getSettingsDataSource() {
        return settingsDataSource;
    }

    /**
     * Retrieve the preprocessing config.
     *
     * @return The preprocessing config.
     */
    public PreprocessingConf getPreprocessing() {
        return preprocessing;
    }

    /**
     * Gets the transfer settings config.
     *
     * @return The transfer settings config.
     */
    public TransducerSettings getTransferConfig() {
        return transferConfig;
    }

    /**
     * Get the ping data.
     *
     * @return The preprocessing ping data.
     */
    public EngineContext getPingData() {
        return pingData;
    }

    /**
     * Retrieves the ping index tracker.
     *
     * @return The ping index tracker.
     */
    public CurrentPingSelector getIndexTracker() {
        return indexTracker;
    }

    /**
     * Get the ping registry.
     *
     * @return The ping registry.
     */
    public BeamCountTracker getPingRegistry() {
        return pingRegistry;
    }

    /**
     * Retrieve the transducerRegistry.
     *
     * @return The transducerRegistry.
     */
    public SchoolManager getTransducerRegistry() {
        return transducerRegistry;
    }

    /**
     * Retrieve current ping selection.
     *
     * @return The current ping selection.
     */
    public SchoolSelection getSelectionHandler() {
        return selectionHandler;
    }

    /**
     * Retrieve the work file manager and loader.
     *
     * @return The work file manager and loader.
     */
    public PrombeWorkFileStore getWorkFileManager() {
        return workFileManager;
    }

    /**
     * Retrieve the parameters for growing schools.
     *
     * @return The school growing parameters.
     */
    public GrowParameters getResultFactory() {
        return resultFactory;
    }

    /**
     * Retrieve the transfer function for the calculations.
     *
     * @return The transfer function.
     */
    public TransferFunction getTransferFunction() {
        return transferFunction;
    }

    public ScatterController getDatabaseTable() {
        return databaseTable;
    }

    /**
     * The package registering the PROMBE actions.
     *
     * @return The package registrar.
     */
    public PreprocessingPackage getPackageRegistrar() {
        return packageRegistrar;
    }

    /**
     * Returns null and leaves the registry untouched whenever the seed ping, the seed point, the
     * fill or a criterion rejects the school; otherwise it returns the new school, already added
     * to the school manager.
     */
    public @Nullable School createTarget(PingIndex index, ChannelSample channelSample,
            RejectionLog rejectionLog, AsyncHandle handle) {
        // The grow parameters wrap ExcludedPingFilter, so pings excluded in pingData cannot be
        // entered either by the seed or by the fill.
        PingFilter pingFilter = resultFactory.createPingFilter(index, new ExcludedPingFilter(pingData));
        // The seed ping is checked first, so a rejected ping costs no data access; the filter may
        // record its reason in rejectionLog.
        if (!pingFilter.canGoTo(index, rejectionLog)) {
            return null;
        }
        // Wraps ExistingSchoolFilter over the school manager, so the point filter can refuse
        // samples against existing schools.
        PointFilter pointFilter = resultFactory.createScope(this,
                new ExistingSchoolFilter(transducerRegistry));
        Ping ping = pingData.getDataFileSet().getPing(index);
        PowerData ps = ping.getPowerData(channelSample.channel());
        // A channel without power data in this ping ends growth here, and a message naming that
        // channel is added to the log.
        if (ps == null) {
            rejectionLog.addMessage("No data on channel " + channelSample.channel());
            return null;
        }
        if (!pointFilter.canGoTo(ping, ps, channelSample, rejectionLog)) {
            return null;
        }
        // The fill starts from the single seed sample and is limited by both filters. The handle
        // is passed to finish, and an empty result from finish becomes null.
        PingMasks masks = new FloodFill(pingData.getDataFileSet(),
                pingFilter, pointFilter).add(index, channelSample).
                finish(handle).orElse(null);
        if (masks != null) {
            // The id is drawn before the criteria run, so a school that a criterion later rejects
            // still advances the counter.
            long schoolId = workFileManager.getWorkData().nextId();
            School target = new School(schoolId, index.getNTDate(), masks,
                    resultFactory, pingData.getDataManager2());
            // The school is computed before the criteria, so each criterion checks its computed
            // state.
            transducerRegistry.getContext().compute(target, false);
            // The first failing criterion ends the method; the school is never added.
            for (Criterion criterion : resultFactory.criteria()) {
                if (!criterion.check(target, pingData.getDataFileSet(), rejectionLog)) {
                    return null;
                }
            }
            transducerRegistry.addSchool(target);
            return target;
        }
        return null;
    }

    /**
     * School ping ranges are in the engine's indexing, so each range is converted to the closest
     * LSSS range before it is tested against the LSSS data file set. Matching schools are handed
     * to the selection with the selection's action.
     */
    private void filterByOtherEchogram(EchogramSelection es) {
        EchogramRectangle w = es.echogramRectangle();
        PingIndexConverter index = pingData.getIndexConverter();
        DataFileSet regulation = lsss.getInterpretationSettings().getDataFileSet();
        List<School> hs = transducerRegistry.getSchools().stream().
                filter(t -> {
                    PingRange pr = index.otherToClosestLsss(t.getPingRange());
                    FloatRange dr = t.getSettings().parameterValues.depthRange;
                    BoundingBox bb = new BoundingBox(pr, dr);
                    return w.intersectsBoundingBox(bb, regulation);
                }).toList();
        selectionHandler.applySelectionAction(es.action(), hs);
    }

    /**
     * Unlike filterByOtherEchogram, this tests ping ranges unconverted against the engine's own
     * data file set, for rectangles given in the engine's ping indexing.
     */
    public void filterByEchogram(EchogramSelection es) {
        EchogramRectangle w = es.echogramRectangle();
        List<School> hs = transducerRegistry.getSchools().stream().
                filter(t -> {
                    PingRange pr = t.getPingRange();
                    FloatRange dr = t.getSettings().parameterValues.depthRange;
                    BoundingBox bb = new BoundingBox(pr, dr);
                    return w.intersectsBoundingBox(bb, pingData.getDataFileSet());
                }).toList();
        selectionHandler.applySelectionAction(es.action(), hs);
    }

    private void filterByMap(MapSelection r) {
        Rectangle2D rr = r.geoRect();
        // Each school's footprint corners form a closed polygon that is tested for intersection
        // with the geographic rectangle. The stream is parallel, and toList keeps the original
        // school order.
        List<School> hs = transducerRegistry.getSchools().parallelStream().
                filter(t -> {
                    Path2D.Double p = new Path2D.Double(
                            Path2D.WIND_NON_ZERO, 5);
                    GuiUtils.appendPolygon(p, SchoolHelper.footprintCorners(t));
                    return p.intersects(rr);
                }).toList();
        selectionHandler.applySelectionAction(r.action(), hs);
    }

    /**
     * Reads the PROMBE transducer settings from the configuration file, using
     * the defaults when none could be read.
     */
    public void loadTransducerSettings() {
        // definition stays null when the settings file path is null or reading fails, which leads
        // to the defaults below.
        Element definition = null;
        try {
            Path f = preprocessing.getMainSetup().
                    createConfigFileSettings().
                    getFile(TransducerConfigService.NAME);
            if (f != null) {
                Document doc = XmlUtils.readDocument(f);
                definition = doc.getRootElement();
            }
        } catch (IOException ioe) {
            // The error is shown only when the configuration file itself exists, so a missing file
            // falls back to defaults without a message.
            Path f = preprocessing.getMainSetup().cfsFile.getFile();
            if (f != null && Files.exists(f)) {
                lsss.showError(
                        "Error reading PROMBE transducer settings from file:\n"
                        + "\n" + f, ioe);
            }
        }
        if (definition == null) {
            TransducerSettings defaultSettings = new TransducerSettings();
            definition = defaultSettings.toXml();
        }
        // Loads into the existing instance, so code holding getTransferConfig's result sees the
        // new values.
        transferConfig.fromXml(definition);
    }

}
