/*
 * Configures where PROFOS data files are found and how their times relate to the LSSS timeline. It
 * holds a raw-data directory, a time offset in seconds and an auto-select switch. The offset feeds
 * a PingIndexConverter that maps date ranges from the LSSS timeline to the PROFOS one. With
 * auto-select on, the host's selected date range is converted and applied to the PROFOS file
 * selection whenever that range, the switch or the file table changes. Installing new data files
 * also loads the plugin's work files behind a dialog, and no processed or preprocessing-target
 * directories are offered.
 */
package no.torteno.profos.conf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.data.ProfosSegmentHandleFactory;
import no.torteno.echo.ping.idx.IdxFileCreator;
import no.torteno.echo.ping.idx.IdxFileWriter;
import no.torteno.profos.resources.ProfosResources;
import no.torteno.korona.data.formats.ek60.EK60Utils;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.lsss.framework.config.survey.SurveyDirectoryParameter;
import no.torteno.lsss.framework.config.survey.data.DataConf;
import no.torteno.lsss.framework.config.survey.data.DataSetLoader;
import no.torteno.lsss.framework.config.survey.data.DataSetManager;
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.lsss.framework.packages.LsssAction;
import no.torteno.lsss.util.LsssUtils;
import no.torteno.lsss.util.PingIndexConverter;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.listening.Listeners;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.WorkerDialog;
import no.torteno.tools.swing.svg.SvgIcon;
import no.privenix.lsss.api.util.observing.Observable;

import org.jspecify.annotations.Nullable;

public final class ProfosDataConf extends DataConf {
  private final RawDataDirParameter rawDataDir = new RawDataDirParameter(
      this,
      "Select directory for PROFOS files",
      ProfosPlugin.profosDir,
      getLSSS()
  );

  /**
   * Public and listed by getParameters. It is read again on every conversion through
   * getTimeOffsetTicks.
   */
  public final FloatParameter timeOffset = new FloatParameter(new Name("ProfosTimeOffset", "Echosounder time minus PROFOS time"), 0.0f, Unit.SECONDS);

  private final BooleanParameter autoSelect = new BooleanParameter(new Name("AutoSelect", "Automatically update file selection"), true);

  /**
   * Receives getTimeOffsetTicks as a method reference rather than a fixed number, so later edits
   * to timeOffset reach it without rebuilding the converter.
   */
  private final PingIndexConverter pingIndexConverter;

  public ProfosDataConf(ProfosPlugin plugin, DataSetManager dataSetManager) {
    super(
        plugin,
        new Name("ProfosDataConf", "PROFOS data files"),
        dataSetManager,
        new ProfosSegmentHandleFactory(plugin.getLSSS().getKorona().getDataFormatManager())
    );

    pingIndexConverter = new PingIndexConverter(getLSSS(), getDataSetManager().getDataManager(), this::getTimeOffsetTicks);
    addDataFileDirectoryParameter(rawDataDir);
  }

  @Override
  public void setup() {
    super.setup();

    // Handled on the GUI thread and skipped while this configuration is showing, so host date
    // changes do not replace the file selection while its panel is open.
    getConfigurationManager().getDataConf().getNTDateSelectionChangeManager().addListener(GuiListeners.later(range -> {
      if (!isShowing()) {
        syncDateSelection();
      }
    }));

    // The cast picks the Runnable overload. Toggling autoSelect or changing the file table
    // re-syncs, and syncDateSelection does nothing when autoSelect is off.
    GuiListeners.later((Runnable) this::syncDateSelection)
        .addTo(new Observable[]{autoSelect, getFileTableChangeManager()});

    // Runs in the cached thread pool rather than on the GUI thread. View modules are enabled only
    // when the raw directory exists, so a change to a missing directory leaves them as they are.
    var moduleEnabler = Listeners.coalescingInExecutor(Exec.CACHED_THREAD_POOL, () -> {
      if (rawDataDir.exists()) {
        LsssUtils.setViewModulesEnabled(getPlugin());
      }
    });

    rawDataDir.subscribe(moduleEnabler);
  }

  @Override
  public List<? extends BaseParameter<?>> getParameters() {
    // The order is base parameters, then the directory parameters, then timeOffset and autoSelect.
    List<BaseParameter<?>> parameters = new ArrayList<>();
    parameters.addAll(super.getParameters());
    parameters.addAll(getAllDirectoryParameters());
    parameters.add(timeOffset);
    parameters.add(autoSelect);
    return parameters;
  }

  @Override
  protected void onMissingIdxFileButtonPress(JComponent parent, Collection<? extends SegmentHandle> files) {
    // The two checks are independent, so one press can run both. EK60 files missing an index get
    // the base-class handling first. Then IdxFileCreator indexes, in a dialog, any segment that
    // IdxFileWriter reports as missing an index.
    if (EK60Utils.getEK60WithMissingIdx(files).findAny().isPresent()) {
      super.onMissingIdxFileButtonPress(parent, files);
    }

    if (IdxFileWriter.segmentsMissingIdx(files).findAny().isPresent()) {
      new IdxFileCreator(getLSSS().getKorona().getDatagramTypeManager(), files).runWithDialog(parent);
    }
  }

  @Override
  protected boolean getCheckCompatibility() {
    return false;
  }

  @Override
  public SurveyDirectoryParameter getRawDir() {
    return rawDataDir;
  }

  @Override
  public @Nullable SurveyDirectoryParameter getProcessedDir() {
    return null;
  }

  @Override
  public List<SurveyDirectoryParameter> getAllPreprocessingTargetDirs() {
    return List.of();
  }

  public PingIndexConverter getPingIndexConverter() {
    return pingIndexConverter;
  }

  /**
   * Example: 1.5 s times 1e7 gives 15000000 ticks. The long cast truncates toward zero, so offsets
   * smaller than one tick become 0.
   */
  private long getTimeOffsetTicks() {
    // Seconds to 100-nanosecond NT time ticks.
    return (long) (timeOffset.getFloatValue() * 1e7);
  }

  @Override
  protected void updateSelectedDataFiles(DataType type) {
    getDataSetManager().updateSelectedDataFiles(type);
  }

  @Override
  protected void installNewDataFiles(DataSetLoader dataSetLoader, DataType type) {
    // Work files are loaded only after the new data files are installed. The dialog has no cancel
    // button and its progress reports are discarded.
    getDataSetManager().installNewDataFiles(dataSetLoader, type);

    new WorkerDialog(getLSSS().getReferenceComponent(), "Loading PROFOS work files...")
        .startWithoutCancel(() -> ((ProfosPlugin) getPlugin()).getWorkFileManager().load(ProgressHandler.ignore()));
  }

  @Override
  public @Nullable LsssAction getStartPreprocessingAction() {
    return null;
  }

  @Override
  protected SvgIcon getDataSetToggleButtonIcon() {
    return ProfosResources.icon;
  }

  @Override
  protected String getDataSetToggleButtonTooltip() {
    return "Not in use";
  }

  /**
   * Passes the host's LSSS-time range unconverted; the override of selectNTDateRange below does
   * the conversion.
   */
  private void syncDateSelection() {
    if (autoSelect.getBooleanValue()) {
      selectNTDateRange(getConfigurationManager().getDataConf().getSelectedNTDateRange());
    }
  }

  @Override
  public void selectNTDateRange(Range<Long> range) {
    // Every selection, whether from syncDateSelection or another caller, is converted from LSSS
    // time to PROFOS time before the base class applies it. Callers must therefore pass LSSS
    // times.
    super.selectNTDateRange(pingIndexConverter.lsssNTDateToOtherNTDate(range));
  }
}
