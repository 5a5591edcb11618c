/*
 * Links the data manager's loaded file set to the map view model, and maps between LSSS ping
 * indices and the sonar file entries shown on the map. When the file set changes, the map data and
 * bounding box are rebuilt and this object's own listeners are notified. When the map changes, the
 * ping range is re-centred on the selected sample using the stored alignment. Lookups go through
 * the ping index converter in both directions. The LSSS index is turned into the closest other
 * index before the map's ping list is searched, and a sonar file's resolved index is turned back
 * into the closest LSSS index. init must run before onPingSelected, which reads the module that
 * init stores.
 */
package no.torteno.profos.data;

import java.util.List;
import java.util.function.Consumer;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.util.PingIndexConverter;
import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.SonarFile;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.app.view.MapViewModel;
import no.torteno.profos.conf.ProfosDataConf;
import no.torteno.school.ui.PingAlignment;
import no.torteno.profos.lsss.omni.tooltip.OmniViewModule;
import no.torteno.tools.LateInit;
import no.torteno.tools.Utils;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;

import org.jspecify.annotations.Nullable;

public final class ProfosDataSource {
    private final LSSS lsss;
    /**
     * Filled by init from the module manager, not by the constructor, and read only by
     * onPingSelected.
     */
    private final LateInit<OmniViewModule> processorHolder = new LateInit<>();
    private final DataManager dataManager;
    private final ChangeManager changeManager = new ChangeManager();
    private final ProfosDataConf converterSource;
    private final MapViewModel segmentSource;
    /**
     * Read by the map-change listener, so setAlignment changes how later map changes re-centre the
     * view.
     */
    private PingAlignment alignment = PingAlignment.CENTER_WHEN_NEEDED;

    public ProfosDataSource(LSSS lsss, DataManager dataManager, ProfosDataConf converterSource, MapViewModel segmentSource) {
        this.lsss = lsss;
        this.dataManager = dataManager;
        this.converterSource = converterSource;
        this.segmentSource = segmentSource;
        // Both listeners are registered here and never removed, so they stay bound to the data
        // manager and map model for their whole lifetime.
        dataManager.getDataFileSetChangeManager().addListener((Consumer<DataFileSet>) this::onDataFileSetChanged);
        segmentSource.getMapChanges().addListener((Listener) () -> centerOnSelected(alignment));
    }

    public void init() {
        processorHolder.init(lsss.getModuleManager().getModule(OmniViewModule.class));
    }

    public MapViewModel getSegmentSource() {
        return segmentSource;
    }

    public ChangeManager getChangeManager() {
        return changeManager;
    }

    public DataFileSet getDataFileSet() {
        return dataManager.getDataFileSet();
    }

    public PingIndexConverter getPingIndexConverter() {
        return converterSource.getPingIndexConverter();
    }

    /**
     * Prefers the file's own index. Otherwise the file number is taken as an offset from the first
     * ping of the whole range. For example, number 5 with a range starting at ping 1000 looks up
     * ping 1005, which may still give null if that ping is absent.
     */
    public @Nullable PingIndex findPingIndex(SonarFile id) {
        PingIndex pingIndex = id.getPingIndex();
        if (pingIndex != null) {
            return pingIndex;
        }
        var totalRange = getDataFileSet().getTotalRange();
        if (totalRange.isEmpty()) {
            return null;
        }
        long index = id.getNumber() + totalRange.begin().getPingNumber();
        return getDataFileSet().getPingIndexOrNull(index);
    }

    private @Nullable SonarFile findSegment(PingIndex pingIndex) {
        List<SonarFile> pingIds = segmentSource.getMapData().getPings();
        if (pingIds.isEmpty()) {
            return null;
        } else if (pingIds.getFirst().getPingIndex() == null) {
            // Pings without their own index are matched by position relative to the first ping
            var totalRange = getDataFileSet().getTotalRange();
            if (totalRange.isEmpty()) {
                return null;
            }
            // Example: ping 1003 with the range starting at 1000 gives position 3; a position
            // outside the list yields null.
            int index = (int) (pingIndex.getPingNumber() - totalRange.begin().getPingNumber());
            return index < 0 || index >= pingIds.size() ? null : pingIds.get(index);
        }
        // The binary search relies on the ping list being ordered by ping index; a negative result
        // means no exact match, and that gives null.
        int index = Utils.binarySearch(pingIds, pingIndex, SonarFile::getPingIndex);
        return index < 0 ? null : pingIds.get(index);
    }

    /**
     * The LSSS index is converted to the closest index in the other numbering first, so a ping
     * between two entries still finds the nearer one.
     */
    public @Nullable SonarFile getSegmentAt(PingIndex lsssPingIndex) {
        return findSegment(getPingIndexConverter().lsssToClosestOther(lsssPingIndex));
    }

    public @Nullable PingIndex getPingIndexOf(SonarFile segment) {
        PingIndex resolved = findPingIndex(segment);
        if (resolved == null) {
            return null;
        }
        return getPingIndexConverter().otherToClosestLsss(resolved);
    }

    /**
     * The index is searched as given, without passing through the converter as getSegmentAt does.
     * A null index or a ping with no matching entry leaves the selection unchanged.
     */
    public void onPingSelected(@Nullable PingIndex index) {
        if (index == null) {
            return;
        }
        SonarFile segment = findSegment(index);
        if (segment == null) {
            return;
        }
        // The module is refreshed before the sample is selected, so anything reacting to the
        // selection sees refreshed state.
        processorHolder.get().refresh();
        segmentSource.selectSample(segment);
    }

    private void onDataFileSetChanged(DataFileSet files) {
        FileSequence boundingBox = BeamCalculations.toBoundingBox(files);
        // The map data is replaced before this object's listeners are notified, so they read the
        // new file set's bounding box.
        segmentSource.setMapData(boundingBox);
        lsss.getInterpretationSettings().getMapSettings().setBoundingBox(this, files);
        changeManager.notifyListeners();
    }

    public PingAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(PingAlignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Uses the alignment passed in, not the stored field. It returns silently when the ping range
     * is empty, nothing is selected, or the selected sample has no resolvable index.
     */
    public void centerOnSelected(PingAlignment alignment) {
        PingRange range = lsss.getInterpretationSettings().getPingRange();
        if (range.isEmpty()) {
            return;
        }
        SonarFile segment = segmentSource.getSelectedSample();
        if (segment == null) {
            return;
        }
        PingIndex pingIndex = getPingIndexOf(segment);
        if (pingIndex == null) {
            return;
        }
        alignment.align(lsss.getInterpretationSettings(), range, pingIndex);
    }
}
