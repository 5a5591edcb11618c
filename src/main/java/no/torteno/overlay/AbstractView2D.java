package no.torteno.overlay;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JComponent;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.PingSelection;
import no.torteno.profos.data.Waypoint;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.PositionTrack;
import no.torteno.beam.transform.PolarGrid;
import no.torteno.beam.transform.LocalGeoFrame;
import no.torteno.app.view.MapViewModel;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.node.Jogl2dModule;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglOrthographicModule;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.GeoPoint;
import no.privenix.lsss.api.util.observing.ObservableValue;

import org.jspecify.annotations.Nullable;

/**
 * The base class for 2D views.
 */
public abstract class AbstractView2D
{
    protected final JoglOrthographicModule projection;
    protected final JoglTransformNode transformNode;
    protected final JoglGroupNode groupNode;
    private final MapViewModel engine;
    private final BeamMode mode;
    private final List<ViewLayer> layers = new ArrayList<>();
    // The caches of the current data set.
    private @Nullable PingSelection dataset;
    private @Nullable PolarGrid geoConverter;
    private @Nullable LocalGeoFrame coordinator;
    // The pixel position under the cursor.
    private final ListenableProperty<Optional<Point>> cursorPosition = new ListenableProperty<>(Optional.empty());
    // Used to register listeners for the geographic position under the mouse.
    private final ArgChangeManager<Optional<GeoPoint>> geoPositionChanges = new ArgChangeManager<>();
    // Used to register listeners for view settings changes.
    private final ChangeManager viewChanges = new ChangeManager();
    // Used to register listeners for data changes.
    private final ArgChangeManager<Optional<Ping>> dataChanges = new ArgChangeManager<>();
    /**
     * Grows with larger frames and is reset to 0 only when the frame is null.
     */
    private float worldScale;
    private boolean mouseTracking;

    protected AbstractView2D(final BeamMode mode, final MapViewModel engine)
    {
        this.projection = new Jogl2dModule();
        this.transformNode = new JoglTransformNode();
        this.groupNode = new JoglGroupNode();
        // Set arguments
        this.mode = mode;
        this.engine = engine;

        // Set view
        this.projection.setClearColor(0, 0, 0.8f);

        // Initialize listeners.
        engine.getMapChanges().addListener((Consumer<Optional<PingSelection>>) ds -> this.setDataset(ds.orElse(null)));
        // Resetting to null and back rebuilds the converter and coordinator. It also drops
        // worldScale to 0, so onScaleChanged fires again with the current frame. Data listeners
        // are notified twice, first with empty.
        this.getPlotSettings().getChanges().addListener(() ->
        {
            final PingSelection ds = this.dataset;
            this.setDataset(null);
            this.setDataset(ds);
        });

        // Every cursor move recomputes and publishes the geographic position.
        this.cursorPosition.subscribe(p -> this.notifyGeoPosition());
    }

    public void addLayer(final ViewLayer layer)
    {
        this.layers.add(layer);
        // Layers go into both the list and the group. addNode only adds to the group, so such
        // nodes never appear in getLayers.
        this.groupNode.addChild(layer);
    }

    public void addNode(final JoglDisplayNode node)
    {
        this.groupNode.addChild(node);
    }

    public BeamMode getMode()
    {
        return this.mode;
    }

    public boolean isPrimaryMode()
    {
        // Only OMNI counts as the primary mode.
        return this.mode == BeamMode.OMNI;
    }

    /**
     * Returns the layers that display data for this view.
     *
     * @return the list of view layers
     */
    public List<ViewLayer> getLayers()
    {
        // Returns the live list, not a copy.
        return this.layers;
    }

    /**
     * Returns the first layer assignable to the given type.
     *
     * @param <T>  the requested layer type
     * @param type the requested layer type
     * @return the first matching layer
     */
    public <T extends ViewLayer> T getLayer(final Class<T> type)
    {
        return Utils.getFirstOrThrow(this.layers, type);
    }

    public MapViewModel getEngine()
    {
        return this.engine;
    }

    public PositionTrack getViewSettings()
    {
        return this.engine.getTrack(this.mode);
    }

    public ProfosTransducerParameters getPlotSettings()
    {
        return this.engine.getCache();
    }

    /**
     * Returns the component assigned to this view.
     *
     * @return the map component
     */
    public JComponent getComponent()
    {
        // Mouse tracking is connected once, on the first request for the component.
        if (!this.mouseTracking)
        {
            this.mouseTracking = true;
            GuiUtils.connectToMousePosition(this.cursorPosition, this.projection.getComponent());
        }
        return this.projection.getComponent();
    }

    public JoglOrthographicModule getProjection()
    {
        return this.projection;
    }

    public ObservableValue<Optional<Point>> getCursorPosition()
    {
        return this.cursorPosition;
    }

    public ArgChangeManager<Optional<GeoPoint>> getGeoPositionChanges()
    {
        return this.geoPositionChanges;
    }

    private void notifyGeoPosition()
    {
        this.geoPositionChanges.notifyListeners(Optional.ofNullable(this.getGeoUnderCursor()));
    }

    /**
     * Returns the geographic position under the cursor.
     *
     * @return the geographic position under the cursor
     */
    public @Nullable GeoPoint getGeoUnderCursor()
    {
        final Point p = this.cursorPosition.getValue().orElse(null);
        // Null when the cursor is outside the view or no coordinator exists yet.
        if (p != null && this.coordinator != null)
        {
            return this.pixelToGeo(p);
        }
        return null;
    }

    /**
     * Returns value under the cursor in model coordinates.
     *
     * @return value under the cursor in model coordinates
     */
    public double getCursorValue()
    {
        final Point p = this.cursorPosition.getValue().orElse(null);
        // NaN only when there is no cursor position. The dataset is not checked.
        if (p != null)
        {
            return this.pixelToDepth(this.pixelToWorld(p));
        }
        return Double.NaN;
    }

    public ChangeManager getViewChanges()
    {
        return this.viewChanges;
    }

    /*
        OpenGL
     */
    /**
     * Issues a call to repaint the view component.
     */
    public void refresh()
    {
        this.projection.repaint();
    }

    /*
        Data updates
     */
    /**
     * Returns the manager that notifies listeners about data changes.
     *
     * @return the data change manager
     */
    public ArgChangeManager<Optional<Ping>> getDataChanges()
    {
        return this.dataChanges;
    }

    private void setDataset(final @Nullable PingSelection dataset)
    {
        // The converter and coordinator are rebuilt before the scale update and notifications, so
        // listeners and onScaleChanged see the new frame's converters.
        this.dataset = dataset;
        final Ping frame = this.getCurrentFrame();
        this.geoConverter = frame != null
                ? new PolarGrid(frame)
                : null;
        // createCoordinator is only called when a frame exists, and its result may still be null.
        this.coordinator = frame != null
                ? new LocalGeoFrame(this.getPlotSettings(), frame, this.createCoordinator())
                : null;
        // Set scale if changed
        this.updateScale(frame);
        this.dataChanges.notifyListeners(Optional.ofNullable(frame));
        this.notifyGeoPosition();
        this.refresh();
    }

    protected abstract @Nullable LocalGeoFrame createCoordinator();

    public @Nullable PingSelection getDataset()
    {
        return this.dataset;
    }

    public @Nullable Ping getCurrentFrame()
    {
        return this.dataset != null ? this.dataset.getByMode(this.mode) : null;
    }

    public @Nullable Ping getPrimaryFrame()
    {
        // The primary frame is the selection's second entry, and the secondary is its third.
        return this.dataset != null ? this.dataset.second() : null;
    }

    public @Nullable Ping getSecondaryFrame()
    {
        return this.dataset != null ? this.dataset.third() : null;
    }

    public @Nullable PolarGrid getGeoConverter()
    {
        return this.geoConverter;
    }

    public @Nullable LocalGeoFrame getCoordinator()
    {
        return this.coordinator;
    }

    /*
        Data conversion
     */
    public abstract GeoPoint pixelToGeo(final Point2D p);

    public abstract Point2D geoToPixel(final GeoPoint p, final double depth);

    public Point2D positionToPixel(final Waypoint p)
    {
        return this.geoToPixel(p.getPosition(), p.getDepth());
    }

    /**
     * Converts a point to the depth value.
     *
     * @param p the p to convert
     * @return the depth value
     */
    public abstract double pixelToDepth(Point2D p);

    public abstract double getMapScale();

    /*
        Movement
     */
    /**
     * Returns the full scale of the view in model units.
     *
     * @return the world scale
     */
    public float getWorldScale()
    {
        return this.worldScale;
    }

    private void updateScale(final @Nullable Ping frame)
    {
        // For example, radius 500 followed by 300 keeps 500 and skips onScaleChanged. A later
        // radius of 800 sets 800 and calls it.
        if (frame == null)
        {
            this.worldScale = 0;
        } else if (frame.getRadius() > this.worldScale)
        {
            this.worldScale = frame.getRadius();
            // Set values
            this.onScaleChanged(frame, this.worldScale);
        }
    }

    protected abstract void onScaleChanged(
            final Ping frame,
            final float scale);

    /**
     * Zooms the map at the given pixel position.
     *
     * @param position     the pixel position to zoom at
     * @param factorChange the zoom factor change
     */
    public void zoomAt(final Point2D position, final float factorChange)
    {
        // Scales around the world point under the given pixel.
        final Point2D worldPos = this.projection.pixPosToWorldPos(position);
        final TRS trs = this.transformNode.getTRS().scale(factorChange, new Vec3(worldPos));
        this.transformNode.setTRS(trs);
        this.refreshView();
    }

    /**
     * Moves the map view between the given pixel positions.
     *
     * @param initialPos the initial pixel position
     * @param endPos     the end pixel position
     */
    public void panBy(final Point2D initialPos, final Point2D endPos)
    {
        // Translates by the world-space distance between the two pixels.
        final Point2D worldPos0 = this.projection.pixPosToWorldPos(initialPos);
        final Point2D worldPos1 = this.projection.pixPosToWorldPos(endPos);
        final double dx = worldPos1.getX() - worldPos0.getX();
        final double dy = worldPos1.getY() - worldPos0.getY();
        final TRS trs = this.transformNode.getTRS().translate(new Vec3((float) dx, (float) dy, 0));
        this.transformNode.setTRS(trs);
        this.refreshView();
    }

    protected void refreshView()
    {
        // The geo position is published before view listeners run, and the repaint comes last.
        this.notifyGeoPosition();
        this.viewChanges.notifyListeners();
        this.refresh();
    }

    /*
        Conversion
     */
    public float getWorldPerPixelScale()
    {
        // For example, 2.0 world units per pixel at model scale 4 gives 0.5.
        return this.projection.getWorldCoordinatesPerPixel() / this.getModelScale();
    }

    public float getModelScale()
    {
        return this.transformNode.getTRS().scaling();
    }

    /**
     * Converts the given position from pixel coordinates to world coordinates.
     *
     * @param position the position to transform
     * @return the world position
     */
    public Point2D pixelToWorld(final Point2D position)
    {
        // Passes through the group node, so the result is in model coordinates.
        return this.eyeToModelPoint(this.projection.pixPosToWorldPos(position));
    }

    /**
     * Converts the given position from world coordinates to pixel coordinates.
     *
     * @param position the position to transform
     * @return the pixel position
     */
    public Point2D worldToPixel(final Point2D position)
    {
        return this.projection.worldPosToPixPos(this.modelToEyePoint(position));
    }

    /**
     * Returns the entry at the given pixel position.
     *
     * @param pixPosition the pixel position to use
     * @return the entry at the given pixel position
     */
    public @Nullable Cell getEntryAt(final Point2D pixPosition)
    {
        // Null until a frame has been set.
        if (this.geoConverter == null)
        {
            return null;
        }
        final Point2D p = this.pixelToWorld(pixPosition);
        return this.geoConverter.toCell(p);
    }

    /*
        Convert points between model and eye coordinates.
     */
    public Point2D eyeToModelPoint(final Point2D eyePoint)
    {
        return this.eyeToModel(new Vec3(eyePoint)).toPoint();
    }

    public Vec3 eyeToModel(final Vec3 eyePoint)
    {
        return this.groupNode.eyeToModel(eyePoint);
    }

    public Point2D modelToEyePoint(final Point2D modelPoint)
    {
        return this.modelToEye(new Vec3(modelPoint)).toPoint();
    }

    public Vec3 modelToEye(final Vec3 modelPoint)
    {
        return this.groupNode.modelToEye(modelPoint);
    }
}
