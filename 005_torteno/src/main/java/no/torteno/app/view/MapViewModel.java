package no.torteno.app.view;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import no.torteno.app.data.config.ConfigurationModel;
import no.torteno.app.data.model.BoundingBox;
import no.torteno.app.data.model.Channel;
import no.torteno.app.data.model.DataSet;
import no.torteno.app.data.model.DataSource;
import no.torteno.app.data.model.LayerRegistry;
import no.torteno.app.data.model.MapModel;
import no.torteno.app.data.model.Ping;
import no.torteno.app.data.model.PingId;
import no.torteno.app.data.model.Track;
import no.torteno.app.data.model.layers.FilterLayer;
import no.torteno.app.data.model.layers.TrackFilterLayer;
import no.torteno.app.data.model.layers.TrackLayer;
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

    private final LayerRegistry layers = new LayerRegistry();

    private MapModel renderer = new MapModel(new BoundingBox(), layers);
    private final DataSource source;
    private final ConfigurationModel cache = new ConfigurationModel();

    private final SchoolSelection firstBuffer = new SchoolSelection();
    private final SchoolSelection secondBuffer = new SchoolSelection();
    private final Track firstTrack = new Track(Channel.FIRST);
    private final Track secondTrack = new Track(Channel.SECOND);

    private final ColorConverterContainer colorConverters = new ColorConverterContainer();
    private final ViewerSettings settingsPanel;
    private final VerticalChartNode inspectorPanel;

    private final ArgChangeManager<MapModel> modelListeners = new ArgChangeManager<>();
    private final ArgChangeManager<Optional<PingId>> sampleListeners = new ArgChangeManager<>();
    private final ArgChangeManager<Optional<DataSet>> mapListeners = new ArgChangeManager<>();

    private @Nullable PingId selectedSample;
    private @Nullable DataSet selectedMap;

    private final CoalescingExecutor executor = new CoalescingExecutor(Exec.CACHED_THREAD_POOL);
    private final AtomicInteger generation = new AtomicInteger();

    public MapViewModel(DataSource source) {
        super();
        this.source = source;

        {
            FilterLayer filter = new FilterLayer(cache);
            TrackLayer handler = new TrackLayer(this::getTrack, cache);
            layers.first().add(filter);
            layers.first().add(handler);
            layers.first().add(new TrackFilterLayer(filter, handler));
        }

        {
            FilterLayer filter = new FilterLayer(cache);
            layers.second().add(filter);
            TrackLayer handler = new TrackLayer(this::getTrack, cache);
            handler.colorIndex.setIntValue(1);
            layers.second().add(handler);
            layers.second().add(new TrackFilterLayer(filter, handler));
        }

        cache.getListeners().addListener(() -> {
            layers.first().refresh();
            layers.second().refresh();
        });

        cache.getListeners().addListener(this::reloadSelection);
        layers.changes().subscribe(it -> rebuildMap());

        colorConverters.setColorConverter(new SingleValueColorConverter(colorConverters.getSV(), SH80_COLORMAP));

        {
            ContinuousVariableSettings model = colorConverters.getSV().getSettings();
            model.setMaxRange(FloatRange.of(-100, 0));
            model.setRange(FloatRange.of(-100, 0));
        }

        settingsPanel = new ViewerSettings(this);
        inspectorPanel = new VerticalChartNode(this);
    }

    public LayerRegistry getLayers() {
        return layers;
    }

    public MapModel getModel() {
        return renderer;
    }

    public BoundingBox getMapData() {
        return renderer.getMapData();
    }

    public void setMapData(BoundingBox mapData) {
        setSelectedMap((DataSet) null);

        mapData.prepare();
        renderer = new MapModel(mapData, layers);

        if (!mapData.getSamples().isEmpty()) {
            selectSample(mapData.getSamples().getFirst());
        }

        settingsPanel.resetView();

        // Toggle the fix setting so that its listeners fire again
        boolean fixEnabled = settingsPanel.fixEnabled.getValue();
        settingsPanel.fixEnabled.setValue(false);
        settingsPanel.fixEnabled.setValue(fixEnabled);

        modelListeners.notifyListeners(renderer);
    }

    public DataSource getSource() {
        return source;
    }

    public ConfigurationModel getCache() {
        return cache;
    }

    public SchoolSelection getBuffer(Channel channel) {
        return switch (channel) {
            case FIRST -> firstBuffer;
            case SECOND -> secondBuffer;
        };
    }

    public SchoolSelection getFirstBuffer() {
        return firstBuffer;
    }

    public SchoolSelection getSecondBuffer() {
        return secondBuffer;
    }

    public Track getTrack(Channel channel) {
        return switch (channel) {
            case FIRST -> firstTrack;
            case SECOND -> secondTrack;
        };
    }

    public Track getFirstTrack() {
        return firstTrack;
    }

    public Track getSecondTrack() {
        return secondTrack;
    }

    public ColorConverterContainer getColorConverters() {
        return colorConverters;
    }

    public ViewerSettings getSettingsPanel() {
        return settingsPanel;
    }

    public VerticalChartNode getInspectorPanel() {
        return inspectorPanel;
    }

    public ArgChangeManager<MapModel> getModelChanges() {
        return modelListeners;
    }

    public ArgChangeManager<Optional<PingId>> getSampleChanges() {
        return sampleListeners;
    }

    public ArgChangeManager<Optional<DataSet>> getMapChanges() {
        return mapListeners;
    }

    public @Nullable DataSet getSelectedMap() {
        return selectedMap;
    }

    public @Nullable Ping getSelectedMapData() {
        return selectedMap != null ? selectedMap.getSelectedPing() : null;
    }

    public @Nullable PingId getSelectedSample() {
        return selectedSample;
    }

    public @Nullable PingId getCurrentSample() {
        Ping ping = getSelectedMapData();
        return ping != null ? ping.getId() : null;
    }

    @Nullable PingId getPreviousSample() {
        if (selectedMap == null) {
            return null;
        }

        Ping ping = selectedMap.getPreviousPing();
        return ping != null ? ping.getId() : null;
    }

    void reloadSelection() {
        PingId ping = selectedSample;
        setSelectedMap((DataSet) null);
        selectSample(ping);
    }

    private void rebuildMap() {
        PingId ping = selectedSample;
        setSelectedMap((DataSet) null);
        renderer = new MapModel(getMapData(), layers);
        selectSample(ping);
    }

    void setSelectedMap(@Nullable DataSet map) {
        generation.incrementAndGet();
        publishSample(map != null ? map.getIndex().getFirstSample() : null);
        publishMap(map);
    }

    private void publishMap(@Nullable DataSet map) {
        this.selectedMap = map;
        mapListeners.notifyListeners(Optional.ofNullable(map));
    }

    public void selectSample(@Nullable PingId ping) {
        if (ping != null) {
            int currentGen = generation.get();

            executor.execute(() -> {
                DataSet map = getModel().createDataSet(ping);

                map.load();

                SwingUtilities.invokeLater(() -> {
                    if (currentGen == generation.get()) {
                        publishMap(map);
                    }
                });
            });
        }

        publishSample(ping);
    }

    private void publishSample(@Nullable PingId ping) {
        if (Objects.equals(selectedSample, ping)) {
            return;
        }

        selectedSample = ping;
        sampleListeners.notifyListeners(Optional.ofNullable(ping));
    }
}
