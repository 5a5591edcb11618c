/*
 * Configures the PROMBE data set through three directories (raw, processed, phantom), a clock
 * offset between the echosounder and PROMBE, and an auto-select switch. A PhantomDataAdministrator
 * is kept in step with the raw files through a raw-to-phantom segment map, rebuilt when the
 * phantom directory changes or on refresh. When auto-select is on, the PROMBE selection follows
 * the main data configuration's selected date range, shifted by the offset through a
 * PingIndexConverter. Installing a new data set also loads the PROMBE work files in a blocking
 * progress dialog.
 */
package no.torteno.prombe.lsss.config;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.Objects;

import javax.swing.SwingUtilities;

import no.torteno.lsss.framework.config.survey.SurveyDirectoryParameter;
import no.torteno.lsss.framework.config.survey.data.DataConf;
import no.torteno.lsss.framework.config.survey.data.DataSetLoader;
import no.torteno.lsss.framework.config.survey.data.DataSetManager;
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.lsss.framework.config.survey.data.DefaultSegmentHandleFactory;
import no.torteno.lsss.framework.packages.LsssAction;
import no.torteno.lsss.util.LsssUtils;
import no.torteno.lsss.util.PingIndexConverter;
import no.torteno.lsss.util.phantom.PhantomCellRenderer;
import no.torteno.lsss.util.phantom.PhantomDataAdministrator;
import no.torteno.lsss.util.phantom.PhantomDataConfiguration;
import no.torteno.lsss.util.phantom.PhantomUtils;
import no.torteno.prombe.common.icons.IconResources;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.core.BottomConfiguration;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.listening.Listeners;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.WorkerDialog;
import no.torteno.tools.swing.svg.SvgIcon;

public final class PrombeDataConf extends DataConf {

    /**
     * Field initialisers run after the super constructor returns, so getLSSS() is already usable
     * here.
     */
    private final RawDataDirParameter rawDirParameter = new RawDataDirParameter(this,
            "Select directory for PROMBE files", PrombePlugin.rawSubDir, getLSSS());
    private final ProcessedDataDirParameter processedDirParameter = new ProcessedDataDirParameter(this,
            "Select directory for processed PROMBE files", PrombePlugin.processedSubDir, getLSSS());
    /**
     * Echosounder time minus PROMBE time, in seconds. getTimeOffsetTicks turns it into ticks for
     * the ping index converter.
     */
    public final FloatParameter timeOffset = new FloatParameter(new Name("PrombeTimeOffset", "Echosounder time minus PROMBE time"), 0f, Unit.SECONDS);
    /**
     * Defaults to on. While on, this selection follows the main data configuration's selected date
     * range.
     */
    private final BooleanParameter autoSelect = new BooleanParameter(new Name("AutoSelect", "Automatically update file selection"), true);
    /**
     * Directory with the phantom echogram files.
     */
    private final SurveyDirectoryParameter phantomDirParameter;
    /**
     * Manages the phantom echogram data.
     */
    private final PhantomDataAdministrator phantomAdministrator;

    private final PingIndexConverter pingIndexConverter;

    public PrombeDataConf(PrombePlugin plugin) {
        super(plugin, new Name("PrombeDataConf", "PROMBE data files"),
                new DataSetManager(new BottomConfiguration()), new DefaultSegmentHandleFactory(plugin.getLSSS()));
        phantomDirParameter = new PhantomDirParameter(this, "Select directory for phantom echogram files", PrombePlugin.phantomSubDir, getLSSS());
        phantomAdministrator = new PhantomDataAdministrator(plugin, new PhantomDataConfiguration());
        // Offset changes go to the administrator's change manager, so the phantom data reacts to a
        // new offset.
        timeOffset.subscribe(phantomAdministrator.getChangedManager());
        // Passes a supplier instead of a value, so the converter reads the offset current at
        // conversion time.
        pingIndexConverter = new PingIndexConverter(getLSSS(), getDataSetManager().getDataManager(), this::getTimeOffsetTicks);
        // Deferred to the Swing event thread. The renderer attaches phantom information to this
        // configuration's data file table.
        SwingUtilities.invokeLater(() -> new PhantomCellRenderer(getDataFileTable(), phantomAdministrator));
        addDataFileDirectoryParameter(rawDirParameter);
        addDataFileDirectoryParameter(processedDirParameter);
        addDataFileDirectoryParameter(phantomDirParameter);
        // A cleared directory is passed on as null. The administrator then checks for updates
        // without requiring one, and the raw-to-phantom map is rebuilt for the new directory.
        phantomDirParameter.subscribe(file -> {
            phantomAdministrator.setDirectory(file.orElse(null));
            phantomAdministrator.checkForUpdatesFromKoronaRelay(false, getReferenceComponent());
            updatePhantomMapping();
        });
    }

    @Override
    public void setup() {
        super.setup();
        // This configuration's own date selection is forwarded so the administrator's selected
        // segment handles stay in step.
        getNTDateSelectionChangeManager().addListener(phantomAdministrator::updateSelectedSegmentHandles);
        // Follows the main data configuration's selection only while this configuration is not
        // showing, so an open panel is not overwritten. The callback runs later on the GUI thread.
        getConfigurationManager().getDataConf().getNTDateSelectionChangeManager()
                .addListener(GuiListeners.later(r -> {
                    if (!isShowing()) {
                        selectPhantomRangeIfEnabled();
                    }
                }));
        // Toggling auto-select or changing the file table re-applies the main selection on the GUI
        // thread.
        GuiListeners.later((Runnable) this::selectPhantomRangeIfEnabled).addTo(autoSelect, getFileTableChangeManager());
        // Changes to either directory are coalesced and checked on a cached thread pool, so the
        // existence check stays off the GUI thread.
        Listeners.coalescingInExecutor(Exec.CACHED_THREAD_POOL, () -> {
            if (rawDirParameter.exists()) {
                // Enables the PROMBE view modules once the raw directory exists
                LsssUtils.setViewModulesEnabled(getPlugin());
            }
        }).addTo(rawDirParameter, processedDirParameter);
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // The order here is the order of the parameters: base parameters, then every directory,
        // then the offset, then auto-select.
        List<BaseParameter<?>> parameters = new ArrayList<>();
        parameters.addAll(super.getParameters());
        parameters.addAll(getAllDirectoryParameters());
        parameters.add(timeOffset);
        parameters.add(autoSelect);
        return parameters;
    }

    @Override
    protected void checkForUpdatesFromKoronaRelay(boolean mustHaveUpdate) {
        super.checkForUpdatesFromKoronaRelay(mustHaveUpdate);
        // Phantom files are checked with the same mustHaveUpdate flag as the base data.
        phantomAdministrator.checkForUpdatesFromKoronaRelay(mustHaveUpdate, getReferenceComponent());
    }

    @Override
    public boolean prepareApply() {
        // Short-circuits, so the phantom administrator prepares only after the base preparation
        // succeeds.
        return super.prepareApply()
                && phantomAdministrator.prepareApply(getReferenceComponent());
    }

    @Override
    protected boolean isDataSetChanged() {
        // The data set counts as changed if either the base data or the phantom data changed.
        return super.isDataSetChanged()
                || phantomAdministrator.isDataChanged();
    }

    public PhantomDataAdministrator getPhantomAdministrator() {
        return phantomAdministrator;
    }

    public SurveyDirectoryParameter getRawDir() {
        return rawDirParameter;
    }

    public SurveyDirectoryParameter getProcessedDir() {
        return processedDirParameter;
    }

    /**
     * Preprocessing writes into the processed and phantom directories. The raw directory is input
     * only.
     */
    public List<SurveyDirectoryParameter> getAllPreprocessingTargetDirs() {
        return List.of(processedDirParameter, phantomDirParameter);
    }

    public PingIndexConverter getPingIndexConverter() {
        return pingIndexConverter;
    }

    private long getTimeOffsetTicks() {
        // Converts seconds to 100-nanosecond ticks (10^7 per second). For example, 2.5 s gives
        // 25,000,000 ticks. The cast truncates toward zero, so fractions of a tick are dropped.
        return (long) (timeOffset.getFloatValue() * 1.0e7);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The mapping is rebuilt after the base refresh because it reads handles from the
        // refreshed directories.
        updatePhantomMapping();
    }

    private void updatePhantomMapping() {
        // Segment handles from the phantom directory come first and those from the raw directory
        // second. The map is keyed by raw handle, as its use in getFileSelections shows.
        NavigableMap rawToPhantom = PhantomUtils.getRawToPhantom(
                createSegmentHandles(phantomDirParameter.getFile()).segmentHandles(),
                createSegmentHandles(rawDirParameter.getFile()).segmentHandles());
        // The table model and the administrator are touched only when the map really differs, so
        // unchanged refreshes skip rebuilding the table.
        if (!rawToPhantom.equals(phantomAdministrator.getRawToPhantom())) {
            phantomAdministrator.setRawToPhantom(rawToPhantom);
            updateTableModel();
            phantomAdministrator.update();
        }
    }

    @Override
    protected void updateSelectedDataFiles(DataType dataType) {
        // Replaces the base behaviour with the data set manager's update and then tells the
        // administrator that the selection changed.
        getDataSetManager().updateSelectedDataFiles(dataType);
        phantomAdministrator.activateSelectionChanged();
    }

    @Override
    protected void installNewDataFiles(DataSetLoader dataSetLoader, DataType dataType) {
        // Installs the data set first, so the progress size below counts the new data files.
        getDataSetManager().installNewDataFiles(dataSetLoader, dataType);
        phantomAdministrator.activateSelectionChanged();
        // Loads the PROMBE work files of the new data set
        ProgressView progress = new ProgressView("Loading PROMBE work files...", getDataSetManager().getDataFileSet().getDataFiles().size());
        // Loading cannot be cancelled, and the progress handler is sized to one step per data
        // file.
        new WorkerDialog(getLSSS().getReferenceComponent(), progress.getComponent())
                .startWithoutCancel(() -> ((PrombePlugin) getPlugin()).getWorkFileManager().load(progress.getMainProgressHandler()));
    }

    @Override
    public LsssAction getStartPreprocessingAction() {
        // The preprocessing start action comes from the engine's package registrar.
        return ((PrombePlugin) getPlugin()).getEngine().getPackageRegistrar().startAction;
    }

    @Override
    protected SvgIcon getDataSetToggleButtonIcon() {
        return IconResources.icon;
    }

    @Override
    protected String getDataSetToggleButtonTooltip() {
        return "Use preprocessed PROMBE data";
    }

    private void selectPhantomRangeIfEnabled() {
        if (autoSelect.getBooleanValue()) {
            // Always takes the main data configuration's current selected range, not this
            // configuration's own range.
            selectNTDateRange(getConfigurationManager().getDataConf().getSelectedNTDateRange());
        }
    }

    @Override
    public void selectNTDateRange(Range<Long> dateRange) {
        // Converts an LSSS date range into the PROMBE time base, using the current offset, before
        // the base class selects it.
        super.selectNTDateRange(pingIndexConverter.lsssNTDateToOtherNTDate(dateRange));
    }

    @Override
    public List<FileSelection> getFileSelections() {
        // The phantom selection is appended last. Its handle list is empty when no selected raw
        // file has a phantom file.
        List<FileSelection> selections = super.getFileSelections();
        // Adds the phantom files matching the selected raw files
        List phantomHandles = getSelectedSegmentHandles(DataType.RAW, false).stream()
                .map(phantomAdministrator.getRawToPhantom()::get)
                .filter(Objects::nonNull) // Raw files without a phantom file are skipped
                .toList();
        selections.add(new FileSelection(phantomDirParameter, phantomHandles));
        return selections;
    }
}
