/*
 * Plugs the PROMBE feature into the LSSS host. The constructor creates one PrombeEngine, and
 * several overrides (work files, database tables, configuration units, setup) hand their work to
 * it, so the engine must exist before the host calls any of them. getModules registers the PROMBE
 * views and overlays, placing each one relative to named host or PROMBE modules. Other overrides
 * supply the exporter, the three data sub-directories and the report manager. addConfiguration
 * inserts the engine's configuration units into the host's application and survey configuration
 * trees.
 */
package no.torteno.prombe.lsss;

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
import no.torteno.prombe.common.config.PreprocessingDefaults;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.reports.PrombeReportManager;
import no.torteno.prombe.lsss.engine.output.SchoolExporter;
import no.torteno.prombe.lsss.gui.alpha.AlphaFunctionModule;
import no.torteno.prombe.lsss.gui.echogram.ExclusionRangeOverlay;
import no.torteno.prombe.lsss.gui.echogram.PingMarkerOverlay;
import no.torteno.prombe.lsss.gui.echogram.RangeOverlay;
import no.torteno.prombe.lsss.gui.echogram.SchoolOverlay;
import no.torteno.prombe.lsss.interpretation.InterpretationModule2;
import no.torteno.prombe.lsss.overlays.FootprintOverlay;
import no.torteno.prombe.lsss.overlays.PingPositionOverlay;
import no.torteno.prombe.lsss.overlays.SurveyLineOverlay;
import no.torteno.prombe.lsss.pinginfo.PingInfoModule;
import no.torteno.prombe.lsss.phantom.PhantomModule;
import no.torteno.prombe.lsss.phantom.overlay.ExclusionOverlay;
import no.torteno.prombe.lsss.phantom.overlay.StoredMaskingOverlay;
import no.torteno.prombe.lsss.phantom.overlay.TargetOverlay;
import no.torteno.prombe.lsss.overlay.PingViewModule;
import no.torteno.prombe.lsss.pingview.LayerContext;
import no.torteno.prombe.lsss.help.HelpHolder;
import no.torteno.tools.database.DatabaseContent;
import no.torteno.tools.help.HelpSystemHelpSet;
import no.torteno.tools.parameter.Name;

/**
 * Each public SubDir constant below pairs two parameter names with a folder name. PrombeDataConf
 * builds its raw, processed and phantom directory parameters from these same constants.
 */
public class PrombePlugin extends FeaturePlugin {

    /** Sub directory for raw prombe files */
    public static final SubDir rawSubDir = new SubDir(
            new Name("MainPrombeRawDir"),
            new Name("PrombeRawDir"),
            "PrombeRaw");
    /** Sub directory for processed prombe files */
    public static final SubDir processedSubDir = new SubDir(
            new Name("MainPrombeProcessedDir"),
            new Name("PrombeProcessedDir"),
            "PrombeProcessed");
    /** Sub directory for phantom echogram files */
    public static final SubDir phantomSubDir = new SubDir(
            new Name("MainPrombePhantomDir"),
            new Name("PrombePhantomDir"),
            "PrombePhantom");

    /**
     * The plugin's only engine, created once in the constructor and never replaced. It owns the
     * work-file manager, the database tables and the configuration units that this class passes
     * back to the host.
     */
    private final PrombeEngine engine;

    /**
     * Package-private, so it is called from inside this package, as PrombeService.createPlugin
     * does after its license check.
     */
    PrombePlugin(PrombeService service, LSSS lsss) {
        super(service, lsss);
        // Built after super so that the FeaturePlugin base is already set up when the engine
        // receives this plugin.
        engine = new PrombeEngine(this);
    }

    /**
     * The help set comes from a static holder, so every call returns the same shared instance.
     */
    @Override
    public HelpSystemHelpSet getHelpSet() {
        return HelpHolder.helpSet;
    }

    @Override
    public ModuleCollection<?> getModules() {
        // A new collection is built on each call. Each add passes a Name (an id and a display
        // label), a description, a startup state and a constructor reference used as factory.
        // Position anchors refer to other modules by their id strings, so renaming an id such as
        // "Prombe2DModule" silently breaks the placement of the modules anchored to it.
        ModuleCollection<PrombePlugin> modules = new ModuleCollection<>(this);
        // The colour bar has no placement and is disabled at startup, like all PROMBE view modules
        // registered here.
        modules.viewModules(Where.UNSPECIFIED).add(new Name("PrombeColorBarModule", "PROMBE colorbar"), "The PROMBE colorbar", OnStartup.DISABLED,
                AlphaFunctionModule::new);
        // Forms a chain in the bottom area: the 2D view sits before the host's
        // FrequencyResponseModule, 3D follows 2D, and interpretation follows 3D.
        modules.viewModules(Where.BOTTOM)
                .add(new Name("Prombe2DModule", "PROMBE 2D"), "Displays a single ping as a 2D image", OnStartup.DISABLED,
                        PingViewModule::new, Position.BEFORE, "FrequencyResponseModule")
                .add(new Name("Prombe3DModule", "PROMBE 3D"), "Displays multiple pings in 3D", OnStartup.DISABLED,
                        LayerContext::new, Position.AFTER, "Prombe2DModule")
                .add(new Name("PrombeInterpretationModule", "PROMBE interpretation"), "For interpreting PROMBE schools", OnStartup.DISABLED,
                        InterpretationModule2::new, Position.AFTER, "Prombe3DModule");
        // The phantom echogram view is shown below the main echogram.
        modules.viewModules(Where.BELOW_ECHOGRAM)
                .add(new Name("PrombePhantomEchogramModule", "PROMBE phantom echogram"), "Displays phantom echograms generated from PROMBE data", OnStartup.DISABLED,
                        PhantomModule::new);
        // The numerical view on the right shows the selected beam of the selected ping.
        modules.viewModules(Where.RIGHT)
                .add(new Name("PrombeNumericalViewModule", "PROMBE numerical view"),
                        "Displays information about the currently selected beam in the currently selected PROMBE ping", OnStartup.DISABLED,
                        PingInfoModule::new);
        // Echogram overlays, all enabled at startup. The data marker is anchored after the host's
        // PingMarkerOverlay and the selected-ping marker follows it. The school outline and grid
        // overlays are both anchored before the data marker.
        modules.overlays(EchogramModule.class)
                .add(new Name("PrombeDataMarkerEchogramOverlay", "PROMBE data marker"), "Displays where PROMBE data are available", OnStartup.ENABLED,
                        ExclusionRangeOverlay::new, Position.AFTER, "PingMarkerOverlay")
                .add(new Name("PrombeSelectedPingEchogramOverlay", "PROMBE selected ping"), "Displays the location of the currently selected PROMBE ping",
                        OnStartup.ENABLED, PingMarkerOverlay::new, Position.AFTER, "PrombeDataMarkerEchogramOverlay")
                .add(new Name("PrombeSchoolMarkerEchogramOverlay", "PROMBE school marker"), "Displays outlines of the PROMBE schools", OnStartup.ENABLED,
                        SchoolOverlay::new, Position.BEFORE, "PrombeDataMarkerEchogramOverlay")
                .add(new Name("PrombeGridEchogramOverlay", "PROMBE grid"), "Displays the grid that will be stored to the database", OnStartup.ENABLED,
                        RangeOverlay::new, Position.BEFORE, "PrombeDataMarkerEchogramOverlay");
        // Map overlays chained one after another behind the host's SurveyLineOverlay: survey line,
        // then school footprint, then selected ping position.
        modules.overlays(MapModule.class)
                .add(new Name("PrombeSurveyLineMapOverlay", "PROMBE survey line"), "Displays the ship track for the PROMBE data", OnStartup.ENABLED,
                        SurveyLineOverlay::new, Position.AFTER, "SurveyLineOverlay")
                .add(new Name("PrombeSchoolMarkerMapOverlay", "PROMBE school marker"), "Displays outlines of the PROMBE schools", OnStartup.ENABLED,
                        FootprintOverlay::new, Position.AFTER, "PrombeSurveyLineMapOverlay")
                .add(new Name("PrombeSelectedPingMapOverlay", "PROMBE selected ping"), "Displays the location of the currently selected PROMBE ping",
                        OnStartup.ENABLED, PingPositionOverlay::new, Position.AFTER, "PrombeSchoolMarkerMapOverlay");
        // Overlays for the phantom echogram view, with no position anchors. Generic host overlays
        // are mixed with PROMBE ones. The selected-ping entry names its class fully qualified
        // because it is the phantom variant, a different class from the echogram PingMarkerOverlay
        // imported above.
        modules.overlays(PhantomModule.class)
                .add(new Name("PrombeEchogramImagePhantomOverlay", "Echogram image"), "Displays the phantom echogram image", OnStartup.ENABLED,
                        EchogramImagePhantomOverlay::new)
                .add(new Name("PrombeZoomPhantomOverlay", "Zoom"), "For zooming the phantom echogram", OnStartup.ENABLED, ZoomPhantomOverlay::new)
                .add(new Name("PrombeSelectionPhantomOverlay", "Selection"), "For drawing a selection rectangle", OnStartup.ENABLED,
                        SelectionPhantomOverlay::new)
                .add(new Name("PrombeChannelInfoPhantomOverlay", "Channel info"), "Displays the currently selected phantom data channel description",
                        OnStartup.ENABLED, ChannelInfoPhantomOverlay::new)
                .add(new Name("PrombeFileMarkerPhantomOverlay", "File markers"), "Displays markers at the start of each data file at the bottom of the echogram",
                        OnStartup.ENABLED, FileMarkerPhantomOverlay::new)
                .add(new Name("PrombeDepthMarkerPhantomOverlay", "Depth markers"), "Displays lines at constant depth", OnStartup.ENABLED,
                        DepthMarkerPhantomOverlay::new)
                .add(new Name("PrombeGridPhantomOverlay", "Grid"), "Displays what is stored to or deleted from the database",
                        OnStartup.ENABLED, StoredMaskingOverlay::new)
                .add(new Name("PrombeExclusionPhantomOverlay", "Exclusion"), "Displays PROMBE pings that have been excluded",
                        OnStartup.ENABLED, ExclusionOverlay::new)
                .add(new Name("PrombeSchoolMarkerPhantomOverlay", "School marker"), "Displays outlines of the PROMBE schools", OnStartup.ENABLED,
                        TargetOverlay::new)
                .add(new Name("PrombeSelectedPingPhantomOverlay", "Selected ping"), "Displays the location of the currently selected PROMBE ping",
                        OnStartup.ENABLED, no.torteno.prombe.lsss.phantom.overlay.PingMarkerOverlay::new)
                .add(new Name("PrombeMousePositionPhantomOverlay", "Mouse position"), "Displays the mouse position", OnStartup.ENABLED,
                        MousePositionPhantomOverlay::new);
        return modules;
    }

    @Override
    public List<Exporter> createExporters() {
        // The school exporter is the only exporter this plugin supplies.
        return List.of(
                new SchoolExporter(this)
        );
    }

    @Override
    public List<SubDir> getSubDirs() {
        // Declares the raw, processed and phantom sub-directories to the host.
        return List.of(
                rawSubDir,
                processedSubDir,
                phantomSubDir
        );
    }

    /**
     * The parameter named engine shadows the field. The report manager receives the host's
     * ReportEngine, not the PROMBE engine.
     */
    @Override
    public DatabaseReportManager createDatabaseReportManager(ReportEngine engine) {
        return new PrombeReportManager(engine);
    }

    @Override
    public WorkFileManager getWorkFileManager() {
        // Work files are managed by the engine, so the host reaches them through this method.
        return engine.getWorkFileManager();
    }

    @Override
    public void setup() {
        // Engine processing starts here in setup, not in the constructor.
        engine.start();
    }

    @Override
    public void addConfiguration(LsssConfiguration configuration) {
        // Adds a PROMBE preprocessing unit, seeded with PreprocessingDefaults.DEFAULT, under the
        // application-wide preprocessing configuration.
        configuration.getApplicationConfiguration().getAppPreprocessingConf()
                .addSubConfigurationUnit(new AppPreprocessingConf(this, new Name("PrombeAppPreprocessingConf", "PROMBE"), PreprocessingDefaults.DEFAULT));
        // Each engine unit goes under its matching survey section: transducer settings under data,
        // preprocessing under preprocessing, and the settings data source under grid.
        SurveyConfiguration surveyConfiguration = configuration.getSurveyConfiguration();
        surveyConfiguration.getDataConf().addSubConfigurationUnit(engine.getTransducerSettings());
        surveyConfiguration.getPreprocessingConf().addSubConfigurationUnit(engine.getPreprocessing());
        surveyConfiguration.getGridConf().addSubConfigurationUnit(engine.getSettingsDataSource());
    }

    @Override
    public DatabaseContent getDatabaseContent() {
        // The database tables are defined by the engine.
        return engine.getTables();
    }

    public PrombeEngine getEngine() {
        return engine;
    }
}
