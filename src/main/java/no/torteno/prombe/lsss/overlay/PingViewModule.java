/*
 * Hosts the ping view: it owns the overlay layers, the orthographic scene they draw into, and a
 * PingState snapshot built from the engine's current ping. While the view is enabled, ping and
 * transducer changes run refreshState, which builds a new state, publishes it through stateChanges
 * and refreshes the view. The first change from no ping to a ping also fits the clipping planes.
 * Hover, zoom-drag and selection changes are routed to the view or to the mouse-over settings.
 * Pixel positions become model points through the ortho module's view ray and the ping image node,
 * and tooltips, sample lookup and mouse-over all share that path.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.PingGeometry;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.ZoomRectangle;
import no.torteno.tools.jogl.node.Jogl2dModule;
import no.torteno.tools.jogl.node.JoglOrthographicModule;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Ray;
import no.torteno.tools.math.linalg.Vec2;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.HeaderParameter;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.swing.ViewHolder;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class PingViewModule extends BaseViewModule {

    private final ViewHolder<SchoolView> viewHolder = new ViewHolder<>(() -> new SchoolView(this));
    /**
     * Replaced as a whole by setState; readers copy it into a local first, so ping, metrics and
     * configuration come from the same snapshot.
     */
    private volatile PingState state = new PingState();
    private final ArgChangeManager<PingState> stateChanges = new ArgChangeManager<>();
    /**
     * An empty value means nothing is hovered, which clears the mouse-over position in
     * updateMouseover.
     */
    private final ListenableProperty<Optional<Point>> hoverPoint = new ListenableProperty<>(Optional.empty());
    private final JoglOrthographicModule orthoModule = new Jogl2dModule();
    private final ZoomRectangle zoomRect;
    private final PrombeEngine engine;

    /**
     * Only used to collect each layer's visibility parameter; the scene order comes from the
     * addChild calls below.
     */
    private final List<OverlayLayer> nodes;
    /**
     * Picking target for pixelToModel, so mouse positions resolve against the ping image geometry.
     */
    private final PingImageNode pingTransform;


    public PingViewModule(ModuleInfo<PrombePlugin> descriptor) {
        super(descriptor);
        engine = descriptor.plugin().getEngine();

        final PingNode pingNode = new PingNode(this);
        final SchoolDisplayModule displayModule = new SchoolDisplayModule(this);
        final PingOutlineNode pingOutline = new PingOutlineNode(this);
        final BlindZoneLayer blindZone = new BlindZoneLayer(this);
        final BottomLayer bottomLine = new BottomLayer(this);
        final MousePositionLayer mousePosition = new MousePositionLayer(this);
        final GridLayer grid = new GridLayer(this);

        nodes = List.of(
                pingNode,
                displayModule,
                pingOutline,
                blindZone,
                bottomLine,
                mousePosition,
                grid);

        pingTransform = pingNode.getPingGeometry();

        // Scene hierarchy: ortho root, then rootNode, then dataNode, with every layer and the zoom
        // rectangle under dataNode.
        final JoglTransformNode rootNode = new JoglTransformNode();
        final JoglTransformNode dataNode = new JoglTransformNode();
        orthoModule.getRootNode().addChild(rootNode);
        rootNode.addChild(dataNode);

        // The zoom rectangle maps a pixel to the origin of its view ray, expressed in dataNode's
        // model coordinates.
        zoomRect = new ZoomRectangle(mousePos ->
                dataNode.eyeToModel(orthoModule.pixPosToViewRay(mousePos).origin()));
        // Children are added in order: ping image, schools, outline, blind zone, bottom, mouse
        // position, zoom rectangle, then grid.
        dataNode.addChild(pingNode.getPingGeometry());
        dataNode.addChild(displayModule.createNode());

        dataNode.addChild(pingOutline.createNode());
        dataNode.addChild(blindZone.createNode());
        dataNode.addChild(bottomLine.createNode());
        dataNode.addChild(mousePosition.createNode());
        dataNode.addChild(zoomRect);
        dataNode.addChild(grid.createNode());
    }

    @Override
    public ViewHolder<? extends BaseView> getViewHolder() {
        return viewHolder;
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        final List<BaseParameter<?>> parameters = new ArrayList<>();
        parameters.add(new HeaderParameter("Display nodes"));
        parameters.addAll(getNodeParameters());
        return parameters;
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        // One coalescing listener serves both sources, so a ping change and a transducer change
        // close together give a single refresh.
        registry.add(
                newCoalescingExecListener(this::refreshState),
                List.of(engine.getIndexTracker().getPingChangeManager(), engine.getTransducerRegistry().getChangeManager()));
        registry.add(
                engine.getSelectionHandler().getChangeManager(),
                viewHolder.coalescingListener(SchoolView::refresh));
        registry.add(
                zoomRect.getDragChangeManager(),
                viewHolder.coalescingListener(SchoolView::updateToolTip));
        registry.add(
                engine.getPingData().getChangeManager(),
                viewHolder.coalescingListener(SchoolView::stopAnimation));

        // The mouse-over is recomputed whenever the hover point changes.
        final var ctaListener = newCoalescingExecListener(this::updateMouseover);
        registry.add(hoverPoint, ctaListener);
        // A ping change or a change to the frozen setting only recomputes while a hover point
        // exists, so these events alone never clear the mouse-over position.
        registry.add(
                (Listener) () -> {
                    if (hoverPoint.getValue().isPresent()) {
                        ctaListener.listen();
                    }
                },
                List.of(engine.getIndexTracker().getPingChangeManager(), getInterpretationSettings().mouseover().frozen()));
        // Builds the state immediately instead of waiting for the first ping change.
        refreshState();
    }

    @Override
    protected void onDisable() {
        // Publishing an empty state lets listening layers clear their data.
        setState(emptyState());
    }

    List<BooleanParameter> getNodeParameters() {
        return nodes.stream()
                .map(o -> o.visibleParam)
                .sorted(Utils.<BooleanParameter>comparingIgnoringCase(BaseParameter::getDisplayName))
                .toList();
    }

    /**
     * Fitting only on the change from no ping to a ping keeps the user's zoom while stepping
     * between pings.
     */
    private void refreshState() {
        final PingState oldState = state;
        final Ping ping = engine.getIndexTracker().getCurrentPing();
        final PingState newState;
        if (ping != null) {
            newState = buildState(ping);
        } else {
            newState = emptyState();
        }
        setState(newState);
        if ((oldState.ping == null) && (newState.ping != null)) {
            fitClippingToState();
        }
    }

    private void setState(PingState state) {
        this.state = state;
        stateChanges.notifyListeners(state);
        viewHolder.ifView(SchoolView::refresh);
    }

    /**
     * The flags are set explicitly, although a new PingState already starts with both false.
     */
    private static PingState emptyState() {
        PingState newState = new PingState();
        newState.hasPrevious = false;
        newState.hasNext = false;
        return newState;
    }

    private PingState buildState(Ping ping) {
        final PingState newState = new PingState();
        final PingRange range = engine.getPingData().getDataFileSet().getTotalRange();
        // The total range's end is treated as exclusive; with begin 10 and end 20, ping 10 has no
        // previous ping and ping 19 has no next ping.
        newState.hasPrevious = !range.isEmpty() && (ping.getPingNumber() > range.begin().getPingNumber());
        newState.hasNext = !range.isEmpty() && (ping.getPingNumber() < range.end().getPingNumber() - 1);
        final SteeringPingItem angles = ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
        // Without a steering configuration the state keeps a null ping, and listeners treat it
        // like no ping at all.
        if (angles != null) {
            newState.ping = ping;
            newState.configuration = angles;
            newState.metrics = PingMetrics.computeMetrics(angles, ping);
        }
        return newState;
    }

    /**
     * Each step that cannot produce a position clears the mouse-over with the no-argument setPos
     * and returns.
     */
    private void updateMouseover() {
        final Point mousePos = hoverPoint.getValue().orElse(null);
        if (mousePos == null) {
            getInterpretationSettings().mouseover().setPos();
            return;
        }
        final Vec3 pos = pixelToModel(mousePos);
        final Ping ping = engine.getIndexTracker().getCurrentPing();
        if (ping == null) {
            getInterpretationSettings().mouseover().setPos();
            return;
        }
        final Vec3 posVec = PingGeometry.toPingFrame(ping, pos);
        if (posVec == null) {
            getInterpretationSettings().mouseover().setPos();
            return;
        }
        final GeoPoint geo = ping.getPingIndex().getGeographicalPosition();
        if (geo == null) {
            getInterpretationSettings().mouseover().setPos();
            return;
        }
        final PingGeometry pingGeom = new PingGeometry(engine.getPingData(), geo);
        // The ping-frame point is rotated into the heading frame before it is turned into a
        // geographic point.
        final var trans = pingGeom.createHeadingTransform(ping);
        final GeoPoint pointGeo = pingGeom.toGeoPoint(trans.toHeadingFrame(posVec));
        // The mouse-over is reported against the LSSS ping index that contains this ping; if there
        // is none, it is cleared.
        final PingIndex lsss = engine.getPingData().getIndexConverter().otherToContainingLsss(ping.getPingIndex());
        if (lsss == null) {
            getInterpretationSettings().mouseover().setPos();
            return;
        }
        getInterpretationSettings().mouseover().setPos(pointGeo, lsss, -posVec.z());
    }

    Vec3 pixelToModel(Point mousePos) {
        final Ray ray = orthoModule.pixPosToViewRay(mousePos);
        return pingTransform.pickModelPoint(ray);
    }

    /**
     * Reads the volatile state once, so the ping and configuration passed on belong to the same
     * snapshot.
     */
    @Nullable ChannelSample findSample(Point mousePos) {
        final PingState state = this.state;
        final Ping ping = state.ping;
        if (ping == null) {
            return null;
        }
        final Vec3 pos = pixelToModel(mousePos);
        return PingGeometry.findSampleIndex(state.configuration, ping, pos);
    }

    void fitClippingToState() {
        final PingState currentState = state;
        if (currentState.ping == null) {
            return;
        }
        final BottomRangesSubDatagram ranges = currentState.ping.getPingItem(BottomRangesSubDatagram.class);
        // Bottom ranges give a tight fit; without them the horizontal extent comes from the
        // metrics' scale.
        if (ranges != null) {
            fitClippingToRanges(currentState, ranges);
        } else {
            // fall back on crude estimate
            final float scale = currentState.metrics.scale();
            // Example: beams from -60° to 60° give scale 1, so x spans -1..1 and y spans the full
            // -1..1.
            orthoModule.setClippingPlanes(FloatRange.of(-scale, scale), FloatRange.of(-1.0f, 1.0f));
        }
    }

    /**
     * Each channel's bottom range is placed at both beam edges. The widest |x| and the deepest y,
     * both starting at 0, are scaled by 1.2 for y and divided by the half range. Example: half
     * range 50, maxX 40 and minY -30 give x of ±0.8, and y from -36 / 50 + 1 = 0.28 up to 1. The
     * lower y bound never goes below -1.
     */
    private void fitClippingToRanges(PingState currentState, BottomRangesSubDatagram brsd) {
        final int numChannels = currentState.configuration.getBeamCount();

        float maxX = 0.0f;
        float minY = 0.0f;
        for (int i = 1; i <= numChannels; ++i) {
            // Channels are 1-based while the ranges array is 0-based.
            final float range = brsd.getChannelRanges()[i - 1];
            final float[] rawAngles = {
                    currentState.configuration.lowerEdgeOf(i),
                    currentState.configuration.upperEdgeOf(i),
            };
            for (float rawAngle : rawAngles) {
                final double a = Math.toRadians(rawAngle);
                final Vec2 v = GeometryUtils.polarToCartesian(range, a);
                maxX = Math.max(maxX, Math.abs(v.x()));
                minY = Math.min(minY, v.y());
            }
        }
        minY *= 1.2f;
        final float halfRange = currentState.metrics.halfRange();
        orthoModule.setClippingPlanes(
                FloatRange.of(-maxX / halfRange, maxX / halfRange),
                FloatRange.of(Math.max(-1.0f, (minY / halfRange) + 1.0f), 1.0f));
    }

    JoglOrthographicModule getOrthoModule() {
        return orthoModule;
    }

    ZoomRectangle getZoomRect() {
        return zoomRect;
    }

    PrombeEngine getEngine() {
        return engine;
    }

    PingState getState() {
        return state;
    }

    ArgChangeManager<PingState> getStateChanges() {
        return stateChanges;
    }

    void selectPing(int pingNumber) {
        engine.getIndexTracker().shiftCurrentPing(pingNumber);
    }

    void stepPing(boolean forward) {
        // Forward: latest end of the selected schools; backward: earliest start.
        engine.getSelectionHandler().getSelected().stream()
                .map(School::getPingRange)
                .map(range -> (forward) ? range.end() : range.begin())
                .max(forward ? Comparator.naturalOrder() : Comparator.reverseOrder())
                .map(index -> forward ? engine.getPingData().getDataFileSet().previousOrSame(index) : index)
                .ifPresent(engine.getIndexTracker()::setCurrentPingIndex);
    }

    ListenableProperty<Optional<Point>> getHoverPoint() {
        return hoverPoint;
    }
}
