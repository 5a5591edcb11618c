/*
 * Plugs the PROMUS feature into the host LSSS application. It declares data and view modules and
 * the overlays for the echogram, map and phantom echogram views, and it supplies exporters,
 * subdirectories, a report manager and help. It also hooks its configuration units into the host
 * configuration tree. Most of its state lives in one EngineContext created in the constructor, and
 * the work file manager, database content and survey configuration units all come from it. The
 * host is expected to call setup to start that engine and close to stop it.
 */
package no.torteno.promus.lsss;

import java.util.List;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.DatabaseReportManager;
import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.framework.config.LsssConfiguration;
import no.torteno.lsss.framework.config.application.AppPreprocessingConf;
import no.torteno.lsss.framework.config.application.SubDir;
import no.torteno.lsss.framework.config.survey.SurveyConfiguration;
import no.torteno.lsss.framework.export.Exporter;
import no.torteno.lsss.modules.ModuleCollection;
import no.torteno.lsss.modules.OnStartup;
import no.torteno.lsss.modules.Position;
import no.torteno.lsss.modules.Where;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.WorkFileManager;
import no.torteno.lsss.util.phantom.echogram.overlays.ChannelInfoPhantomOverlay;
import no.torteno.lsss.util.phantom.echogram.overlays.DepthMarkerPhantomOverlay;
import no.torteno.lsss.util.phantom.echogram.overlays.EchogramImagePhantomOverlay;
import no.torteno.lsss.util.phantom.echogram.overlays.FileMarkerPhantomOverlay;
import no.torteno.lsss.util.phantom.echogram.overlays.MousePositionPhantomOverlay;
import no.torteno.lsss.util.phantom.echogram.overlays.SelectionPhantomOverlay;
import no.torteno.lsss.util.phantom.echogram.overlays.ZoomPhantomOverlay;
import no.torteno.promus.common.preprocessing.PreprocessingDefaults;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.database.report.ReportConfig;
import no.torteno.promus.lsss.display.SettingsModule;
import no.torteno.promus.lsss.display.ViewModule;
import no.torteno.promus.lsss.school.ui.PromusDataExporter;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.promus.lsss.aspects.AspectsModule;
import no.torteno.promus.lsss.overlays.DatabaseRangeOverlay;
import no.torteno.promus.lsss.overlays.EchogramExclusionOverlay;
import no.torteno.promus.lsss.overlays.GridLineOverlay;
import no.torteno.promus.lsss.overlays.PingMarkerEchogramOverlay;
import no.torteno.promus.lsss.overlays.SchoolEchogramOverlay;
import no.torteno.promus.lsss.info.PingInfoModule;
import no.torteno.promus.lsss.overlay.PingBeamMapOverlay;
import no.torteno.promus.lsss.overlay.PingCursorMapOverlay;
import no.torteno.promus.lsss.overlay.PingOverlay;
import no.torteno.promus.lsss.overlay.SchoolMapOverlay;
import no.torteno.promus.lsss.overlay.SchoolSelectionMapOverlay;
import no.torteno.promus.lsss.overlay.SchoolMarkerOverlay;
import no.torteno.promus.lsss.overlay.StoredMaskingOverlay;
import no.torteno.promus.lsss.gui.phantom.PromusPhantomEchogramModule;
import no.torteno.promus.lsss.gui.phantom.overlays.ExclusionPhantomOverlay;
import no.torteno.promus.lsss.gui.phantom.overlays.PromusDepthLimitsPhantomOverlay;
import no.torteno.promus.lsss.gui.phantom.overlays.SelectedPingPhantomOverlay;
import no.torteno.promus.lsss.beammask.PromusPingDisplayModule;
import no.torteno.promus.lsss.beammask.PromusRangeExporter;
import no.torteno.promus.lsss.echoview.EchogramContext;
import no.torteno.promus.lsss.help.HelpResources;
import no.torteno.tools.database.DatabaseContent;
import no.torteno.tools.help.HelpSystemHelpSet;
import no.torteno.tools.parameter.Name;

/**
 * PROMUS specific implementation of the plugin.
 */
public class PromusPlugin extends FeaturePlugin {

    /**
     * The three subdirectories are public constants, so getSubDirs can return them and other code
     * can refer to them directly. Each one pairs two Names with a folder string.
     */
    public static final SubDir rawDataDir
            = new SubDir(new Name("MainPromusRawDir"), new Name("SonarDataDir"), "MS70Raw");
    public static final SubDir processedDataDir
            = new SubDir(new Name("MainPromusProcessedDir"), new Name("ProcessedSonarDataDir"), "MS70Processed");
    public static final SubDir phantomDataDir
            = new SubDir(new Name("MainPromusPhantomDir"), new Name("PhantomDataDir"), "MS70Phantom");

    /**
     * One engine per plugin, set once and final. The work file manager, the database tables and
     * the configuration units handed out below all come from it.
     */
    private final EngineContext engine;

    /**
     * In the shown code the caller is PromusFeatureService.createPlugin, which refuses to build a
     * plugin when canBeUsed is false.
     */
    protected PromusPlugin(PromusFeatureService service, LSSS parent) {
        super(service, parent);
        // The engine is built after super has run and receives this plugin. addConfiguration,
        // setup, close and the getters all dereference it, so it must be assigned here before any
        // of them is called.
        engine = new EngineContext(this);
    }

    @Override
    public HelpSystemHelpSet getHelpSet() {
        return HelpResources.helpSet;
    }

    @Override
    public ModuleCollection<?> getModules() {
        // A fresh collection is built on every call. Modules are given as constructor references
        // rather than instances, so nothing is constructed here, and OnStartup records whether
        // each starts enabled.
        ModuleCollection<PromusPlugin> collection = new ModuleCollection<>(this);
        collection.dataModules()
                .add(new Name("PromusSchoolModule", "PROMUS schools"),
                        "The PROMUS schools", SettingsModule::new);
        collection.viewModules(Where.UNSPECIFIED)
                .add(new Name("PromusColorBarModule", "PROMUS colorbar"),
                        "The PROMUS colorbar",
                        OnStartup.DISABLED, AspectsModule::new);
        // Both bottom modules are anchored BEFORE a host module named FrequencyResponseModule.
        // Anchor strings must match names registered elsewhere, so renaming either side changes
        // where these modules are placed.
        collection.viewModules(Where.BOTTOM)
                .add(new Name("PromusSchoolDataModule", "PROMUS school data"),
                        "Displays the different parameters computed for the selected school",
                        OnStartup.DISABLED, ViewModule::new, Position.BEFORE, "FrequencyResponseModule")
                .add(new Name("PromusSchoolAnalysisModule", "PROMUS interpretation"),
                        "For interpreting the PROMUS schools",
                        OnStartup.DISABLED, PromusSchoolAnalysisModule::new, Position.BEFORE, "FrequencyResponseModule");
        collection.viewModules(Where.BELOW_ECHOGRAM)
                .add(new Name("PromusPhantomEchogramModule", "PROMUS phantom echogram"),
                        "Displays phantom echograms generated from PROMUS data",
                        OnStartup.DISABLED, PromusPhantomEchogramModule::new);
        collection.viewModules(Where.RIGHT)
                .add(new Name("PromusNumericalViewModule", "PROMUS numerical view"),
                        "Displays information about the currently selected beam in the currently selected PROMUS ping",
                        OnStartup.DISABLED, PingInfoModule::new)
                .add(new Name("PromusPingDisplayModule", "PROMUS ping"),
                        "Displays a 3D PROMUS ping",
                        OnStartup.DISABLED, PromusPingDisplayModule::new)
                .add(new Name("PromusSliceDisplayModule", "PROMUS slice"),
                        "Displays a 2D slice through the PROMUS ping",
                        OnStartup.DISABLED, EchogramContext::new);
        // These echogram overlays refer to each other by name. The grid follows the data marker,
        // the database marker follows the grid, and the school marker precedes the data marker.
        // The Name strings therefore double as ordering keys and must stay in step; the
        // selected-ping overlay instead anchors to a host overlay called MapPositionOverlay.
        collection.overlays(EchogramModule.class)
                .add(new Name("PromusDataMarkerEchogramOverlay", "PROMUS data marker"),
                        "Displays where PROMUS data exist",
                        OnStartup.ENABLED, EchogramExclusionOverlay::new, Position.AFTER, "PingMarkerOverlay")
                .add(new Name("PromusGridEchogramOverlay", "PROMUS grid"),
                        "Displays the grid that will be stored to the database",
                        OnStartup.ENABLED, GridLineOverlay::new, Position.AFTER, "PromusDataMarkerEchogramOverlay")
                .add(new Name("PromusDatabaseMarkerEchogramOverlay", "PROMUS database marker"),
                        "Display the intervals where PROMUS interpretation has been stored to the database",
                        OnStartup.ENABLED, DatabaseRangeOverlay::new, Position.AFTER, "PromusGridEchogramOverlay")
                .add(new Name("PromusSelectedPingEchogramOverlay", "PROMUS selected ping"),
                        "Displays the position of the currently loaded PROMUS ping",
                        OnStartup.ENABLED, PingMarkerEchogramOverlay::new, Position.BEFORE, "MapPositionOverlay")
                .add(new Name("PromusSchoolMarkerOverlay", "PROMUS school marker"),
                        "Displays bounding boxes of identified schools",
                        OnStartup.ENABLED, SchoolEchogramOverlay::new, Position.BEFORE, "PromusDataMarkerEchogramOverlay");
        // Three map overlays (current ping, school bounding box and cluster) all anchor AFTER the
        // PROMUS survey line overlay added first. The position overlay instead anchors BEFORE a
        // host overlay named EchogramPositionOverlay.
        collection.overlays(MapModule.class)
                .add(new Name("PromusSurveyLineMapOverlay", "PROMUS survey line"),
                        "Displays the PROMUS survey line",
                        OnStartup.ENABLED, PingOverlay::new, Position.AFTER, "SurveyLineOverlay")
                .add(new Name("PromusCurrentPingMapOverlay", "PROMUS current ping"),
                        "Displays the position and extent of the currently selected ping",
                        OnStartup.ENABLED, PingBeamMapOverlay::new, Position.AFTER, "PromusSurveyLineMapOverlay")
                .add(new Name("PromusMapPositionOverlay", "PROMUS position"),
                        "Displays the ship position for the currently selected ping",
                        OnStartup.ENABLED, PingCursorMapOverlay::new, Position.BEFORE, "EchogramPositionOverlay")
                .add(new Name("PromusSchoolBoundingBoxOverlay", "PROMUS school bounding box"),
                        "Displays school bounding boxes",
                        OnStartup.ENABLED, SchoolSelectionMapOverlay::new, Position.AFTER, "PromusSurveyLineMapOverlay")
                .add(new Name("PromusClusterMapOverlay", "PROMUS cluster"),
                        "Displays school candidates detected during preprocessing",
                        OnStartup.ENABLED, SchoolMapOverlay::new, Position.AFTER, "PromusSurveyLineMapOverlay");
        // None of the phantom echogram overlays carries a Position anchor. Several come from the
        // host's generic phantom overlay package and sit next to PROMUS-specific ones. The
        // registered Name need not match the class: "MaskingPhantomOverlay" is backed by
        // StoredMaskingOverlay.
        collection.overlays(PromusPhantomEchogramModule.class)
                .add(new Name("EchogramImagePhantomOverlay", "Echogram image"),
                        "Displays the phantom echogram image", OnStartup.ENABLED, EchogramImagePhantomOverlay::new)
                .add(new Name("PromusZoomPhantomOverlay", "Zoom"),
                        "For zooming the phantom echogram", OnStartup.ENABLED, ZoomPhantomOverlay::new)
                .add(new Name("PromusSelectionPhantomOverlay", "Selection"),
                        "For drawing a selection rectangle", OnStartup.ENABLED, SelectionPhantomOverlay::new)
                .add(new Name("ChannelInfoPhantomOverlay", "Channel info"),
                        "Displays the currently selected phantom data channel description",
                        OnStartup.ENABLED, ChannelInfoPhantomOverlay::new)
                .add(new Name("FileMarkerPhantomOverlay", "File markers"),
                        "Displays markers at the start of each data file at the bottom of the echogram",
                        OnStartup.ENABLED, FileMarkerPhantomOverlay::new)
                .add(new Name("DepthMarkerPhantomOverlay", "Depth markers"),
                        "Displays equidistant horizontal lines stretching across the echogram",
                        OnStartup.ENABLED, DepthMarkerPhantomOverlay::new)
                .add(new Name("PromusDepthLimitsPhantomOverlay", "Depth limits for school growing"),
                        "Displays upper and lower depth limits for school growing",
                        OnStartup.ENABLED, PromusDepthLimitsPhantomOverlay::new)
                .add(new Name("MaskingPhantomOverlay", "Masking"),
                        "Displays areas that are stored to the database",
                        OnStartup.ENABLED, StoredMaskingOverlay::new)
                .add(new Name("ExclusionPhantomOverlay", "Exclusion"),
                        "Displays PROMUS pings that have been excluded",
                        OnStartup.ENABLED, ExclusionPhantomOverlay::new)
                .add(new Name("PromusSchoolMarkerPhantomOverlay", "School marker"),
                        "Displays bounding boxes of identified schools",
                        OnStartup.ENABLED, SchoolMarkerOverlay::new)
                .add(new Name("SelectedPingPhantomOverlay", "Selected ping"),
                        "Displays the position of the currently loaded PROMUS ping",
                        OnStartup.ENABLED, SelectedPingPhantomOverlay::new)
                .add(new Name("MousePositionPhantomOverlay", "Mouse position"),
                        "Displays the mouse position",
                        OnStartup.ENABLED, MousePositionPhantomOverlay::new);
        return collection;
    }

    @Override
    public List<Exporter> createExporters() {
        // Returns two exporters, one for ranges and one for school data, each bound to this
        // plugin. A new immutable list is built on each call.
        return List.of(new PromusRangeExporter(this), new PromusDataExporter(this));
    }

    @Override
    public List<SubDir> getSubDirs() {
        // Returns the same three constants on every call, in the order raw, processed, phantom.
        return List.of(rawDataDir, processedDataDir, phantomDataDir);
    }

    @Override
    public DatabaseReportManager createDatabaseReportManager(ReportEngine engine) {
        // Here the parameter named engine shadows the field, so the report config is built from
        // the host's ReportEngine and not from the EngineContext.
        return new ReportConfig(engine);
    }

    @Override
    public WorkFileManager getWorkFileManager() {
        // The work file manager belongs to the EngineContext; this plugin only passes it through.
        return engine.getWorkFileManager();
    }

    @Override
    public void addConfiguration(LsssConfiguration configuration) {
        // The application-level preprocessing section gets a new PROMUS unit seeded with
        // PreprocessingDefaults.defaults. The survey-level sections below instead receive objects
        // owned by the engine, so survey settings land directly in engine state.
        configuration.getApplicationConfiguration().getAppPreprocessingConf()
                .addSubConfigurationUnit(new AppPreprocessingConf(this,
                        new Name("PromusAppPreprocessingConf", "PROMUS"), PreprocessingDefaults.defaults));
        SurveyConfiguration surveyConfiguration = configuration.getSurveyConfiguration();
        // Each survey section gets one engine component: preprocessing gets the preprocessing
        // conf, data gets the work cache, grid gets the state manager, and misc gets the data
        // manager.
        surveyConfiguration.getPreprocessingConf().addSubConfigurationUnit(engine.getPreprocessingConf());
        surveyConfiguration.getDataConf().addSubConfigurationUnit(engine.getWorkCache());
        surveyConfiguration.getGridConf().addSubConfigurationUnit(engine.getStateManager());
        surveyConfiguration.getSurveyMiscConf().addSubConfigurationUnit(engine.getDataManager());
    }

    public EngineContext getEngine() {
        return engine;
    }

    @Override
    public DatabaseContent getDatabaseContent() {
        // Database content is the engine's table set, so the tables the host sees are the ones the
        // engine uses.
        return engine.getTableSet();
    }

    @Override
    public void setup() {
        // Starts the engine built in the constructor; close is the matching call that stops it.
        engine.start();
    }

    @Override
    public void close() {
        engine.stop();
    }
}
