/*
 * Configures which PROMUS data files are loaded and keeps a parallel set of phantom echogram files
 * in step with the raw files. A PhantomDataAdministrator owns the raw-to-phantom mapping, and it
 * is rebuilt whenever the phantom directory changes or the configuration is refreshed. A
 * PingIndexConverter shifts times between the main LSSS data and MS70 data by ms70TimeOffset. With
 * autoSelect on, the main configuration's date selection is copied here after conversion. Loading
 * new files triggers a position-offset check against the matched LSSS pings, followed by a
 * background load of work files.
 */
package no.torteno.promus.lsss.phantomconf;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.data.ping.PingIndex;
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
import no.torteno.promus.core.resources.PreprocessedIcons;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.data.PromusDataSetSource;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.listening.Listener;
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
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Data configuration specific to PROMUS.
 */
public final class PromusDataConf extends DataConf {
    
    /**
     * A file is reported when its largest ping position mismatch exceeds this many meters.
     */
    private static final int POSITION_OFFSET_LIMIT = 25; // meters
    
    private final DataConf.RawDataDirParameter rawDir = new DataConf.RawDataDirParameter(this, "Select directory for raw sonar files", PromusPlugin.rawDataDir, getLSSS());
    private final DataConf.ProcessedDataDirParameter processedDir = new DataConf.ProcessedDataDirParameter(this, "Select directory for processed sonar files", PromusPlugin.processedDataDir, getLSSS());
    
    /**
     * Feeds the ping index converter through getTimeOffsetTicks and notifies the phantom
     * administrator when changed.
     */
    public final FloatParameter ms70TimeOffset = new FloatParameter(new Name("MS70 time offset", "Echosounder time minus MS70 time"), 0f, Unit.SECONDS);
    
    /**
     * When true, the file selection follows the main data configuration's date range.
     */
    private final BooleanParameter autoSelect = new BooleanParameter(new Name("AutoSelect", "Automatically update file selection"), true);
    
    private final SurveyDirectoryParameter phantomDir = new PhantomDirectoryParameter(this, "Select directory for phantom echogram files", PromusPlugin.phantomDataDir, getLSSS());
    private final PhantomDataAdministrator phantomAdmin;
    
    private final PingIndexConverter pingIndexConverter;
    
    public PromusDataConf(final PromusPlugin plugin) {
        super(
                plugin, new Name("DataConfPromus", "PROMUS data files"),
                new DataSetManager(new PromusDataSetSource()),
                new DefaultSegmentHandleFactory(plugin.getLSSS())
        );
        // Must be created before the subscriptions and the renderer below, which all use it.
        phantomAdmin = new PhantomDataAdministrator(plugin, new PhantomDataConfiguration());
        ms70TimeOffset.subscribe(phantomAdmin.getChangedManager());
        pingIndexConverter = new PingIndexConverter(getLSSS(), getDataSetManager().getDataManager(), this::getTimeOffsetTicks);
        // The cell renderer is deferred to the Swing event thread.
        SwingUtilities.invokeLater(() -> new PhantomCellRenderer(getDataFileTable(), phantomAdmin));
        
        // Registration order here matches the order getAllDirectoryParameters is later expected to
        // return.
        addDataFileDirectoryParameter(rawDir);
        addDataFileDirectoryParameter(processedDir);
        addDataFileDirectoryParameter(phantomDir);
        
        phantomDir.subscribe(file -> {
            // An empty Optional clears the phantom directory by passing null.
            phantomAdmin.setDirectory(file.orElse(null));
            phantomAdmin.checkForUpdatesFromKoronaRelay(false, getReferenceComponent());
            updateRawToPhantomMapping();
        });
    }
    
    @Override
    public void setup() {
        super.setup();
        // Changes to this configuration's own date selection update the phantom administrator's
        // selected segments.
        getNTDateSelectionChangeManager().addListener(phantomAdmin::updateSelectedSegmentHandles);
        getConfigurationManager().getDataConf().getNTDateSelectionChangeManager().addListener(GuiListeners.later(range -> {
            // Syncs with the main selection only while this configuration is not showing.
            if (!isShowing()) {
                syncDateRangeWithConfig();
            }
        }));
        
        // Toggling autoSelect or changing the file table both re-run the sync, deferred through
        // GuiListeners.later.
        Listener.of(GuiListeners.later(this::syncDateRangeWithConfig))
                .addTo(autoSelect, getFileTableChangeManager());

        // Checking the raw directory runs on a cached thread pool, and bursts of changes to either
        // directory are coalesced into fewer runs.
        Listeners.coalescingInExecutor(Exec.CACHED_THREAD_POOL, () -> {
            if (rawDir.exists()) {
                LsssUtils.setViewModulesEnabled(getPlugin());
            }
        }).addTo(rawDir, processedDir);
    }
    
    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        final List<BaseParameter<?>> params = new ArrayList<>();
        params.addAll(super.getParameters());
        // The directory parameters are added after the base ones and before the time offset and
        // autoSelect.
        params.addAll(getAllDirectoryParameters());
        params.add(ms70TimeOffset);
        params.add(autoSelect);
        return params;
    }
    
    @Override
    protected void checkForUpdatesFromKoronaRelay(final boolean force) {
        super.checkForUpdatesFromKoronaRelay(force);
        // Phantom files are checked after the base data, with the same force flag.
        phantomAdmin.checkForUpdatesFromKoronaRelay(force, getReferenceComponent());
    }
    
    @Override
    public boolean prepareApply() {
        // Short-circuit: the phantom administrator is asked to prepare only if the base
        // preparation succeeded.
        return super.prepareApply() && phantomAdmin.prepareApply(getReferenceComponent());
    }
    
    @Override
    protected boolean isDataSetChanged() {
        // Short-circuit: the phantom check is skipped once the base data set already reports a
        // change.
        return super.isDataSetChanged() || phantomAdmin.isDataChanged();
    }
    
    public PhantomDataAdministrator getPhantomAdministrator() {
        return phantomAdmin;
    }
    
    public SurveyDirectoryParameter getRawDir() {
        return rawDir;
    }
    
    public SurveyDirectoryParameter getProcessedDir() {
        return processedDir;
    }
    
    public List<SurveyDirectoryParameter> getAllPreprocessingTargetDirs() {
        return List.of(processedDir, phantomDir);
    }
    
    public PingIndexConverter getPingIndexConverter() {
        return pingIndexConverter;
    }
    
    // seconds converted to 100 ns time units
    private long getTimeOffsetTicks() {
        // Example: an offset of 0.5 s gives 0.5 × 10^7 = 5,000,000 ticks, and the cast truncates
        // any fraction toward zero.
        return (long)(ms70TimeOffset.getFloatValue() * 1E07);
    }
    
    @Override
    public void refresh() {
        super.refresh();
        updateRawToPhantomMapping();
    }
    
    private void updateRawToPhantomMapping() {
        // Built from the segment handles found in the phantom and raw directories, so an empty
        // directory yields fewer matches.
        final NavigableMap rawToPhantom = PhantomUtils.getRawToPhantom(
                createSegmentHandles(phantomDir.getFile()).segmentHandles(),
                createSegmentHandles(rawDir.getFile()).segmentHandles()
        );
        // Only an actual change updates the administrator and redraws the table, so repeated
        // refreshes with the same files cost no table update.
        if (!rawToPhantom.equals(phantomAdmin.getRawToPhantom())) {
            phantomAdmin.setRawToPhantom(rawToPhantom);
            updateTableModel();
            phantomAdmin.update();
        }
    }

    @Override
    protected void updateSelectedDataFiles(final DataType dataType) {
        getDataSetManager().updateSelectedDataFiles(dataType);
        // The phantom side is told after the base selection has been updated.
        phantomAdmin.activateSelectionChanged();
    }
    
    private void warnAboutPositionOffsets() {
        final StringBuilder sb = new StringBuilder();
        final int maxFilesReportable = 3;
        int count = 0;
        // For each file, the largest distance between any ping and its matched LSSS ping is found.
        for (final DataFile dataFile : getDataSetManager().getDataFileSet().getDataFiles()) {
            double maxDist = 0;
            for (final PingIndex index : dataFile.getSegmentData().getPingIndices()) {
                // Pings with no containing LSSS ping, or without a position on either side, are
                // skipped.
                final PingIndex back = pingIndexConverter.otherToContainingLsss(index);
                final GeoPoint pos1 = back != null ? back.getGeographicalPosition() : null;
                final GeoPoint pos2 = index.getGeographicalPosition();
                if (pos1 != null && pos2 != null) {
                    final double dist = Earth.getApproximateDistance(pos2, pos1);
                    maxDist = Math.max(maxDist, dist);
                }
            }
            // count rises only for files over the limit, and only the first three get a line. For
            // example, 5 offending files give 3 lines plus "...and 2 more".
            if (maxDist > POSITION_OFFSET_LIMIT && ++count <= maxFilesReportable) {
                sb.append(dataFile + ":   Position offset is ").append(Utils.format("%.0f", maxDist)).append(" m compared to EK60 file.\n");
            }
        }
        if (count > maxFilesReportable) {
            sb.append("...and ").append(count - maxFilesReportable).append(" more files with mismatching positions.\n");
        }
        // Nothing is shown in non-interactive mode or when no file exceeded the limit, and the
        // dialog is posted to the Swing event thread.
        if (!sb.isEmpty() && getLSSS().getInterpretationSettings().isInteractiveMode()) {
            sb.append("\nMake sure that the MS70 and EK60 files receive position data from the same source.");
            SwingUtilities.invokeLater(() -> {
                JOptionPane.showMessageDialog(getLSSS().getFrame(), sb.toString(), "Problem with some PROMUS files", JOptionPane.WARNING_MESSAGE);
            });
        }
    }

    @Override
    protected void installNewDataFiles(final DataSetLoader loader, final DataType dataType) {
        getDataSetManager().installNewDataFiles(loader, dataType);
        phantomAdmin.activateSelectionChanged();
        // The warning check runs after the new files are installed, so it sees the new file set.
        warnAboutPositionOffsets();
        // The progress total is the number of data files just installed.
        final ProgressView progressView = new ProgressView("Loading PROMUS work files...", getDataSetManager().getDataFileSet().getDataFiles().size());
        new WorkerDialog(getLSSS().getReferenceComponent(), progressView.getComponent())
                .startWithoutCancel(() -> {
                    ((PromusPlugin) getPlugin()).getWorkFileManager().load(progressView.getMainProgressHandler());
                });
    }

    @Override
    public LsssAction getStartPreprocessingAction() {
        // Served by the plugin's engine, so this configuration must belong to a PromusPlugin.
        return ((PromusPlugin) getPlugin()).getEngine().getActions().startPreprocessingAction;
    }

    @Override
    protected SvgIcon getDataSetToggleButtonIcon() {
        return PreprocessedIcons.PREPROCESSED_DATA;
    }

    @Override
    protected String getDataSetToggleButtonTooltip() {
        return "Use preprocessed 4D-sonar data";
    }
    
    private void syncDateRangeWithConfig() {
        // With autoSelect off, the main configuration's range is ignored.
        if (autoSelect.getBooleanValue()) {
            selectNTDateRange(getConfigurationManager().getDataConf().getSelectedNTDateRange());
        }
    }
    
    @Override
    public void selectNTDateRange(final Range<Long> ntDateRange) {
        // The incoming range is in LSSS time and is shifted into MS70 time by the converter, which
        // applies ms70TimeOffset.
        super.selectNTDateRange(pingIndexConverter.lsssNTDateToOtherNTDate(ntDateRange));
    }

    @Override
    public List<FileSelection> getFileSelections() {
        final List<FileSelection> selections = super.getFileSelections();
        final List selectedRaw = getSelectedSegmentHandles(DataType.RAW, false);
        // Selected raw handles that have no phantom counterpart are dropped, so the phantom
        // selection can be shorter than the raw one.
        final List selectedPhantom = selectedRaw.stream().map(phantomAdmin.getRawToPhantom()::get).filter(Objects::nonNull).toList();
        // Added to the list returned by the base class, after the base selections.
        selections.add(new FileSelection(phantomDir, selectedPhantom));
        return selections;
    }
    
}
