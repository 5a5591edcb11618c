/*
 * Connects the PROFOS feature to the LSSS host by answering the FeaturePlugin callbacks for help,
 * view modules and overlays, exporters, sub-directories, configuration units and the work-file
 * manager. One ProfosModule is created with the plugin and shared by several callbacks. setup
 * starts it, and addConfiguration nests its converter source and preprocessing units in the survey
 * configuration. getService hands it out, and each work-file manager wraps it. getModules builds a
 * new ModuleCollection on every call. In that collection each view or overlay is flagged as
 * enabled or disabled at startup, and most are placed before or after another entry named by its
 * string id.
 */
package no.torteno.profos;

import java.util.List;

import no.torteno.profos2.ProfosModule;
import no.torteno.profos2.ProfosWorkFiles;
import no.torteno.profos.export.ProfosSampleExporter;
import no.torteno.profos.lsss.omni.tooltip.OmniViewModule;
import no.torteno.profos.lsss.omni.mode.SchoolModule;
import no.torteno.profos.lsss.echogram.PingRangeOverlay;
import no.torteno.profos.lsss.echogram.TrackOverlay;
import no.torteno.profos.lsss.echogram.PingMarkerOverlay;
import no.torteno.profos.lsss.echogram.EchogramSampleOverlay;
import no.torteno.profos.lsss.echogram.SchoolOverlay;
import no.torteno.profos.lsss.interpretation.InterpretationModule;
import no.torteno.profos.lsss.map.DashedMapAreaOverlay;
import no.torteno.profos.lsss.map.MapPositionOverlay;
import no.torteno.profos.lsss.map.SurveyLineOverlay;
import no.torteno.profos.lsss.map.SolidMapAreaOverlay;
import no.torteno.profos.lsss.map.TransectOverlay;
import no.torteno.profos.lsss.map.PingPointOverlay;
import no.torteno.profos.lsss.map.SurveyLineOverlay2;
import no.torteno.profos.lsss.map.PositionMarkerOverlay;
import no.torteno.lsss.pinginfo.PingInfoModule;
import no.torteno.profos.trend.ProfosTrendModule;
import no.torteno.profos.help.ProfosHelp;
import no.torteno.profos.core.config.ProfosPreprocessingDefaults;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.LsssConfiguration;
import no.torteno.lsss.framework.config.application.AppPreprocessingConf;
import no.torteno.lsss.framework.config.application.SubDir;
import no.torteno.lsss.framework.export.Exporter;
import no.torteno.lsss.modules.ModuleCollection;
import no.torteno.lsss.modules.OnStartup;
import no.torteno.lsss.modules.Position;
import no.torteno.lsss.modules.Where;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.WorkFileManager;
import no.torteno.tools.help.HelpSystemHelpSet;
import no.torteno.tools.parameter.Name;

public final class ProfosPlugin extends FeaturePlugin {
  /**
   * Static and shared: getSubDirs returns it, and ProfosDataConf passes it to its raw PROFOS
   * directory parameter.
   */
  public static final SubDir profosDir = new SubDir(new Name("MainProfosDir"), new Name("ProfosDir"), "Profos");

  /**
   * Built once per plugin, just after the superclass constructor returns. It is the same instance
   * that setup, addConfiguration, getService and getWorkFileManager use.
   */
  private final ProfosModule module = new ProfosModule(this);

  /**
   * Package-private; ProfosService.createPlugin, in the same package, calls it only after its
   * licence check succeeds.
   */
  ProfosPlugin(ProfosService service, LSSS lsss) {
    super(service, lsss);
  }

  @Override
  public HelpSystemHelpSet getHelpSet() {
    return ProfosHelp.helpSet;
  }

  @Override
  public ModuleCollection<?> getModules() {
    // A new collection is built on each call, so nothing here is cached between calls.
    var modules = new ModuleCollection<>(this);

    // The trailing Position and string place each view relative to another module by its id. The
    // vertical view is anchored to "ProfosOmniDisplayModule", the id given to the entry just above
    // it, so renaming that id means updating this reference. All four bottom views start disabled.
    modules.viewModules(Where.BOTTOM)
        .add(new Name("ProfosOmniDisplayModule", "PROFOS omni"), "Displays horizontal sonar data",
            OnStartup.DISABLED, OmniViewModule::new, Position.BEFORE, "FrequencyResponseModule")
        .add(new Name("ProfosVerticalDisplayModule", "PROFOS vertical"), "Displays vertical sonar data",
            OnStartup.DISABLED, SchoolModule::new, Position.AFTER, "ProfosOmniDisplayModule")
        .add(new Name("ProfosInterpretationModule", "PROFOS interpretation"),
            "For assigning acoustic categories to PROFOS schools", OnStartup.DISABLED, InterpretationModule::new,
            Position.BEFORE, "FrequencyResponseModule")
        .add(new Name("ProfosTrendModule", "PROFOS trend"),
            "Displays the range-dependent trend for the current PROFOS ping", OnStartup.DISABLED,
            ProfosTrendModule::new, Position.BEFORE, "FrequencyResponseModule");

    // Added without a Position or anchor, unlike the other entries.
    modules.viewModules(Where.RIGHT)
        .add(new Name("ProfosNumericalViewModule", "PROFOS numerical view"),
            "Displays information about the currently displayed horizontal ping", OnStartup.DISABLED,
            PingInfoModule::new);

    // Echogram overlays are enabled at startup and mostly chained, each one placed after the id of
    // the entry before it. Renaming an id breaks the placement of the entry that follows it. The
    // omni slice marker is the exception: it is anchored before the host's "MapPositionOverlay"
    // instead.
    modules.overlays(EchogramModule.class)
        .add(new Name("ProfosDataMarkerEchogramOverlay", "PROFOS data marker"),
            "Displays where PROFOS data are available", OnStartup.ENABLED, PingRangeOverlay::new, Position.AFTER,
            "PingMarkerOverlay")
        .add(new Name("ProfosOmniSliceEchogramOverlay", "PROFOS omni slice marker"),
            "Displays the depth profile of the current PROFOS ping", OnStartup.ENABLED,
            TrackOverlay::new, Position.BEFORE, "MapPositionOverlay")
        .add(new Name("ProfosPingMarkerEchogramOverlay", "PROFOS ping marker"),
            "Displays the location of the current PROFOS ping", OnStartup.ENABLED,
            PingMarkerOverlay::new, Position.AFTER, "ProfosOmniSliceEchogramOverlay")
        .add(new Name("ProfosTargetTrackEchogramOverlay", "PROFOS target track"),
            "Displays the accumulation of all target positions", OnStartup.ENABLED,
            EchogramSampleOverlay::new, Position.AFTER, "ProfosPingMarkerEchogramOverlay")
        .add(new Name("ProfosSchoolTrackEchogramOverlay", "PROFOS school track"),
            "Displays the center points for the school for each ping", OnStartup.ENABLED, SchoolOverlay::new,
            Position.AFTER, "ProfosTargetTrackEchogramOverlay");

    // The map overlays chain the same way, starting after the host's "SurveyLineOverlay". The
    // target track is the only entry anchored to a host overlay, before "EchogramPositionOverlay",
    // and the box entry after it depends on its id.
    modules.overlays(MapModule.class)
        .add(new Name("ProfosSurveyLineMapOverlay", "PROFOS survey line"),
            "Displays the ship track for the PROFOS data", OnStartup.ENABLED, SurveyLineOverlay2::new,
            Position.AFTER, "SurveyLineOverlay")
        .add(new Name("ProfosSamplingRangeMapOverlay", "PROFOS sampling range"),
            "Displays the sampling range as thin lines on both sides of the thicker survey line", OnStartup.ENABLED,
            SurveyLineOverlay::new, Position.AFTER, "ProfosSurveyLineMapOverlay")
        .add(new Name("ProfosTargetTrackMapOverlay", "PROFOS target track"),
            "Displays the accumulation of target positions", OnStartup.ENABLED, PositionMarkerOverlay::new,
            Position.BEFORE, "EchogramPositionOverlay")
        .add(new Name("ProfosSchoolBoxMapOverlay", "PROFOS omni school bounding box"),
            "Displays the bounding box for the school on all pings", OnStartup.ENABLED,
            SolidMapAreaOverlay::new, Position.AFTER, "ProfosTargetTrackMapOverlay")
        .add(new Name("ProfosSchoolDirectionMapOverlay", "PROFOS omni school direction"),
            "Displays the school motion", OnStartup.ENABLED, TransectOverlay::new, Position.AFTER,
            "ProfosSchoolBoxMapOverlay")
        .add(new Name("ProfosSchoolTrackMapOverlay", "PROFOS omni school track"),
            "Displays the center points for the school for each ping", OnStartup.ENABLED,
            PingPointOverlay::new, Position.AFTER, "ProfosSchoolDirectionMapOverlay")
        .add(new Name("ProfosVerticalSchoolBoxMapOverlay", "PROFOS vertical school bounding box"),
            "Displays the bounding box for the school on all pings", OnStartup.ENABLED, DashedMapAreaOverlay::new,
            Position.AFTER, "ProfosSchoolTrackMapOverlay")
        .add(new Name("ProfosPingMarkerMapOverlay", "PROFOS ping marker"),
            "Displays the location of the current PROFOS ping", OnStartup.ENABLED,
            MapPositionOverlay::new, Position.AFTER, "ProfosVerticalSchoolBoxMapOverlay");

    return modules;
  }

  @Override
  public List<Exporter> createExporters() {
    // A fresh exporter, bound to this plugin, is returned on every call.
    return List.of(new ProfosSampleExporter(this));
  }

  @Override
  public List<SubDir> getSubDirs() {
    return List.of(profosDir);
  }

  @Override
  public void setup() {
    // Only starts the shared module; registering its configuration units is done separately in
    // addConfiguration.
    module.start();
  }

  @Override
  public void addConfiguration(LsssConfiguration configuration) {
    // An application-level preprocessing unit, seeded with ProfosPreprocessingDefaults.DEFAULT, is
    // nested under the host's application preprocessing configuration.
    var preprocessing = new AppPreprocessingConf(this, new Name("ProfosAppPreprocessingConf", "PROFOS"),
        ProfosPreprocessingDefaults.DEFAULT);
    configuration.getApplicationConfiguration().getAppPreprocessingConf().addSubConfigurationUnit(preprocessing);

    // The survey-level units come from the shared module, so the data and preprocessing
    // configuration hold the module's own converter source and preprocessing objects.
    var surveyConfiguration = configuration.getSurveyConfiguration();
    surveyConfiguration.getDataConf().addSubConfigurationUnit(module.getConverterSource());
    surveyConfiguration.getPreprocessingConf().addSubConfigurationUnit(module.getPreprocessing());
  }

  /**
   * Returns the shared ProfosModule, not the ProfosService given to the constructor.
   */
  public ProfosModule getService() {
    return module;
  }

  @Override
  public WorkFileManager getWorkFileManager() {
    // Each call wraps the same module in a new ProfosWorkFiles. ProfosDataConf calls this after
    // new data files are installed.
    return new ProfosWorkFiles(module);
  }
}
