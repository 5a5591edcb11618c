/*
 * Holds the shared state of the map view: the ping sequence with its navigator, two groups of
 * median preprocessors, the transducer parameters, a school selection and position track per beam
 * mode, the color converters, and the current ping selection. Selecting a ping publishes that ping
 * to selection listeners at once. Its data set is then loaded on a background executor and
 * published on the Swing event thread. A generation counter, bumped by every setSelectedMap call,
 * drops loads that finish after the selection was cleared or the data replaced. Parameter changes
 * refresh the preprocessors and reload the selection, and preprocessor changes rebuild the
 * navigator.
 */
package no.torteno.app.view;

import java.util.NavigableMap;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.PingSelection;
import no.torteno.profos.data.GeoPointSource;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.PositionTrack;
import no.torteno.profos.data.Waypoint;
import no.torteno.beam.preprocessing.MedianBeamPreprocessor;
import no.torteno.beam.preprocessing.MedianBeamThenPingPreprocessor;
import no.torteno.beam.preprocessing.MedianPingToPingPreprocessor;
import no.torteno.profos.schools.model.SchoolSelection;
import no.torteno.vertical.nodes.VerticalChartNode;
import no.torteno.app.view.display.viewer.ViewerSettings;
import no.torteno.korona.color.Colormap;
import no.torteno.korona.color.Colormaps;
import no.torteno.korona.viewer.coloring.ColorConverterContainer;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.korona.viewer.variables.ContinuousVariableSettings;
import no.torteno.tools.concurrent.CoalescingExecutor;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public final class MapViewModel {

    public static final Colormap SH80_COLORMAP = Colormaps.parseLinearColormap("SH80", "no/torteno/profos/resources/colors/sh80.txt");
    public static final Colormap JET_COLORMAP = Colormaps.parseLinearColormap("jet", "no/torteno/profos/resources/colors/jet.txt");

    /**
     * Every navigator this class builds shares these layers. The constructor fills the first and
     * second groups with preprocessors.
     */
    private final SonarCache layers = new SonarCache();

    /**
     * Starts over an empty FileSequence. setMapData and rebuildMap replace it rather than change
     * it, each time over the same layers.
     */
    private PingNavigator renderer = new PingNavigator(new FileSequence(), layers);
    private final GeoPointSource source;
    private final ProfosTransducerParameters cache = new ProfosTransducerParameters();

    private final SchoolSelection firstBuffer = new SchoolSelection();
    private final SchoolSelection secondBuffer = new SchoolSelection();
    private final PositionTrack firstTrack = new PositionTrack(BeamMode.OMNI);
    private final PositionTrack secondTrack = new PositionTrack(BeamMode.VERTICAL);

    private final ColorConverterContainer colorConverters = new ColorConverterContainer();
    private final ViewerSettings settingsPanel;
    private final VerticalChartNode inspectorPanel;

    private final ArgChangeManager<PingNavigator> modelListeners = new ArgChangeManager<>();
    private final ArgChangeManager<Optional<SonarFile>> sampleListeners = new ArgChangeManager<>();
    private final ArgChangeManager<Optional<PingSelection>> mapListeners = new ArgChangeManager<>();

    private @Nullable SonarFile selectedSample;
    private @Nullable PingSelection selectedMap;

    private final CoalescingExecutor executor = new CoalescingExecutor(Exec.CACHED_THREAD_POOL);
    /**
     * Only setSelectedMap bumps this counter. selectSample records it before a load and publishes
     * the result only if the value is unchanged.
     */
    private final AtomicInteger generation = new AtomicInteger();

    public MapViewModel(GeoPointSource source) {
        super();
        this.source = source;

        {
            // The combined preprocessor below is handed this same filter and handler instance.
            MedianBeamPreprocessor filter = new MedianBeamPreprocessor(cache);
            // The bound reference calls getModel on each use, so the handler reaches whichever
            // navigator is current, even after setMapData replaces it.
            MedianPingToPingPreprocessor handler = new MedianPingToPingPreprocessor(this::getModel, cache);
            layers.first().add(filter);
            layers.first().add(handler);
            layers.first().add(new MedianBeamThenPingPreprocessor(filter, handler));
        }

        {
            MedianBeamPreprocessor filter = new MedianBeamPreprocessor(cache);
            layers.second().add(filter);
            MedianPingToPingPreprocessor handler = new MedianPingToPingPreprocessor(this::getModel, cache);
            // This group is built like the first one; the only difference is this colorIndex of 1.
            handler.colorIndex.setIntValue(1);
            layers.second().add(handler);
            layers.second().add(new MedianBeamThenPingPreprocessor(filter, handler));
        }

        // Parameter changes refresh both groups, and the next listener reloads the current
        // selection so its data are loaded again.
        cache.getChanges().addListener(() -> {
            layers.first().refresh();
            layers.second().refresh();
        });

        cache.getChanges().addListener(this::reloadSelection);
        // A change in the preprocessors rebuilds the navigator over the same data and reloads the
        // selection.
        layers.changes().subscribe(it -> rebuildMap());

        colorConverters.setColorConverter(new SingleValueColorConverter(colorConverters.getSV(), SH80_COLORMAP));

        {
            ContinuousVariableSettings model = colorConverters.getSV().getSettings();
            // Sets both the allowed range and the current range of the single value to -100 to 0.
            model.setMaxRange(FloatRange.of(-100, 0));
            model.setRange(FloatRange.of(-100, 0));
        }

        // Built last, once every other field is set, since both receive this.
        settingsPanel = new ViewerSettings(this);
        inspectorPanel = new VerticalChartNode(this);
    }

    public SonarCache getLayers() {
        return layers;
    }

    public SonarCache getDisplaySettings() {
        return layers;
    }

    public PingNavigator getModel() {
        return renderer;
    }

    public PingNavigator getMapModel() {
        return renderer;
    }

    public FileSequence getMapData() {
        return renderer.getBoundingBox();
    }

    public FileSequence getBoundingBox() {
        return renderer.getBoundingBox();
    }

    public void setMapData(FileSequence mapData) {
        // Clearing first bumps the generation, so a load still running for the old data is never
        // published over the new data.
        setSelectedMap((PingSelection) null);

        // The sequence is reindexed before a navigator is built over it.
        mapData.reindex();
        renderer = new PingNavigator(mapData, layers);

        if (!mapData.getPings().isEmpty()) {
            // The background load calls getModel, which by now returns the new navigator.
            selectSample(mapData.getPings().getFirst());
        }

        settingsPanel.resetView();

        // Toggle the fix setting so that its listeners fire again
        boolean fixEnabled = settingsPanel.fixEnabled.getValue();
        settingsPanel.fixEnabled.setValue(false);
        settingsPanel.fixEnabled.setValue(fixEnabled);

        // Model listeners fire last, when selection, view and fix state are already set for the
        // new data.
        modelListeners.notifyListeners(renderer);
    }

    public GeoPointSource getSource() {
        return source;
    }

    public ProfosTransducerParameters getCache() {
        return cache;
    }

    public ProfosTransducerParameters getParameters() {
        return cache;
    }

    public ProfosTransducerParameters getSettings() {
        return cache;
    }

    public SchoolSelection getBuffer(BeamMode channel) {
        // A switch expression with no default compiles only when it covers every BeamMode
        // constant, so each mode maps to exactly one buffer.
        return switch (channel) {
            case OMNI -> firstBuffer;
            case VERTICAL -> secondBuffer;
        };
    }

    public SchoolSelection getFirstBuffer() {
        return firstBuffer;
    }

    public SchoolSelection getSecondBuffer() {
        return secondBuffer;
    }

    public PositionTrack getTrack(BeamMode channel) {
        return switch (channel) {
            case OMNI -> firstTrack;
            case VERTICAL -> secondTrack;
        };
    }

    public PositionTrack getFirstTrack() {
        return firstTrack;
    }

    public PositionTrack getSecondTrack() {
        return secondTrack;
    }

    /** The track of the omni pings' targets. */
    public PositionTrack getPositions() {
        return firstTrack;
    }

    public NavigableMap<SonarFile, Waypoint> getLocations() {
        return firstTrack.getLocations();
    }

    public ColorConverterContainer getColorConverters() {
        return colorConverters;
    }

    public ViewerSettings getSettingsPanel() {
        return settingsPanel;
    }

    public ViewerSettings getViewState() {
        return settingsPanel;
    }

    public VerticalChartNode getInspectorPanel() {
        return inspectorPanel;
    }

    public ArgChangeManager<PingNavigator> getModelChanges() {
        return modelListeners;
    }

    /** Changes of the selected ping, before its data are loaded. */
    public ArgChangeManager<Optional<SonarFile>> getSelectionChanges() {
        return sampleListeners;
    }

    /** Changes of the selected pings, once their data are loaded. */
    public ArgChangeManager<Optional<PingSelection>> getMapChanges() {
        return mapListeners;
    }

    public ArgChangeManager<Optional<PingSelection>> getDataChanges() {
        return mapListeners;
    }

    public ArgChangeManager<Optional<PingSelection>> getDataSetChanges() {
        return mapListeners;
    }

    public ArgChangeManager<Optional<PingSelection>> getPingChanges() {
        return mapListeners;
    }

    public ArgChangeManager<Optional<PingSelection>> getChanges() {
        return mapListeners;
    }

    public @Nullable PingSelection getSelectedDataSet() {
        return selectedMap;
    }

    public @Nullable PingSelection getDataSet() {
        return selectedMap;
    }

    public @Nullable Ping getSelectedPing() {
        // The ping of the loaded selection. It stays null until a load has been published, even
        // while selectedSample is already set.
        return selectedMap != null ? selectedMap.first() : null;
    }

    public @Nullable SonarFile getSelectedSample() {
        return selectedSample;
    }

    public @Nullable SonarFile getSelectedPingId() {
        return selectedSample;
    }

    public @Nullable SonarFile getCurrentPingId() {
        Ping ping = getSelectedPing();
        return ping != null ? ping.getId() : null;
    }

    /**
     * The id of the selection's other ping. PlaybackPanel compares against it so that a step skips
     * over it.
     */
    @Nullable SonarFile getPreviousSample() {
        if (selectedMap == null) {
            return null;
        }

        Ping ping = selectedMap.getOther();
        return ping != null ? ping.getId() : null;
    }

    void reloadSelection() {
        // Captured before clearing, because setSelectedMap(null) also sets selectedSample to null.
        SonarFile ping = selectedSample;
        setSelectedMap((PingSelection) null);
        selectSample(ping);
    }

    private void rebuildMap() {
        SonarFile ping = selectedSample;
        setSelectedMap((PingSelection) null);
        // getMapData still reads the old navigator here, so the new one wraps the same
        // FileSequence.
        renderer = new PingNavigator(getMapData(), layers);
        selectSample(ping);
    }

    void setSelectedMap(@Nullable PingSelection map) {
        generation.incrementAndGet();
        // The sample is published before the map, so selection listeners hear of a change before
        // map listeners do. A null map publishes a null sample.
        publishSample(map != null ? map.first().getId() : null);
        publishMap(map);
    }

    private void publishMap(@Nullable PingSelection map) {
        this.selectedMap = map;
        mapListeners.notifyListeners(Optional.ofNullable(map));
    }

    public void selectSample(@Nullable SonarFile ping) {
        if (ping != null) {
            // Read before the load is submitted. If setSelectedMap runs while the load is in
            // progress, the value no longer matches and the result is dropped.
            int currentGen = generation.get();

            executor.execute(() -> {
                // Creating and loading the data set happen off the Swing thread.
                PingSelection map = getModel().createDataSet(ping);

                map.load();

                // Map listeners receive the loaded selection on the Swing event thread.
                SwingUtilities.invokeLater(() -> {
                    if (currentGen == generation.get()) {
                        publishMap(map);
                    }
                });
            });
        }

        // Runs right away, before any load finishes. With a null ping nothing is loaded and only
        // the cleared sample is published.
        publishSample(ping);
    }

    private void publishSample(@Nullable SonarFile ping) {
        // An equal ping returns early, so listeners fire only on a real change. When a ping was
        // selected, reloadSelection therefore notifies twice: once with empty, then with the ping.
        if (Objects.equals(selectedSample, ping)) {
            return;
        }

        selectedSample = ping;
        sampleListeners.notifyListeners(Optional.ofNullable(ping));
    }
}
