/*
 * Builds the seabed surface mesh from the model's ping series and feeds it to the vertex buffer
 * that BottomDisplayNode draws. For each pair of consecutive entries, each beam with a positive
 * value becomes a quad: the range placed at the beam's lower and upper edge angles, transformed
 * once by the earlier ping's pose and once by the later one's. Separate strips are joined into one
 * triangle strip by repeating vertices, and addQuadStrip adds a further strip at each ping pose
 * that joins the ranges of the pairs on either side. Enabling subscribes to model changes and
 * rebuilds at once, and disabling empties the buffer.
 */
package no.torteno.prombe.lsss.pingview;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.overlay.PingMetrics;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.VertexBufferFloat;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec2;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;

final class BottomSurface extends SceneItem {

    /**
     * Light position for BottomDisplayNode; it starts at the origin and is replaced by a new array
     * rather than changed in place.
     */
    private float[] bottomPoint = {0, 0, 0, 1};
    private final VertexBufferFloat vertexBuffer = new VertexBufferFloat();
    private final BottomModel model;
    private final BottomDisplayNode displayNode;

    BottomSurface(LayerContext context, BottomModel model) {
        super(context, new Name("Bottom"));
        this.model = model;
        this.displayNode = new BottomDisplayNode(this);
    }

    @Override
    JoglDisplayNode createDisplayNode() {
        return displayNode;
    }

    @Override
    protected void onEnable(ListenerRegistry listeners) {
        listeners.add(model.getChangeSource(), newCoalescingExecListener(this::updateGeometry));
        // The direct call fills the buffer from the current model instead of waiting for the first
        // change event.
        updateGeometry();
    }

    @Override
    protected void onDisable() {
        // Drops the mesh data; onEnable rebuilds it from the model.
        vertexBuffer.setData(Utils.EMPTY_FLOAT_ARRAY);
    }

    private void updateGeometry() {
        SteeringPingItem angles = getEngine().getPingData().getConfiguration();
        PingEntry lastEntry = null;
        PingSeries pingSeries = model.getPingSeries();
        updateBottomPoint(pingSeries.getEntry(), pingSeries);
        int numBeams = angles.getBeamCount();

        List<Vec3> points = new ArrayList<>();
        NavigableMap<Integer, Segment> prevSegments = new TreeMap<>(),
                prevSegments2 = new TreeMap<>();
        // segments at the end of the previous ping pair, matched against the start of the next pair
        NavigableMap<Integer, Segment> lastSegments = new TreeMap<>();
        for (PingEntry entry : pingSeries.getEntries()) {
            if (lastEntry != null) {
                // Values come from the earlier ping of the pair, so each quad carries that ping's
                // ranges from its own pose to the next ping's pose.
                float[] values = lastEntry.values();
                if (values.length > 0) {
                    boolean first = true;
                    for (int beamNumber = 1; beamNumber <= numBeams; ++beamNumber) {
                        // Values are indexed by beam number minus one, so a non-empty array needs
                        // at least numBeams entries.
                        float distanceValue = values[beamNumber - 1];
                        // The negated test also skips NaN, which a plain <= 0 check would let
                        // through.
                        if (!(distanceValue > 0)) { // ignore beams with no values
                            continue;
                        }
                        double startAngle = Math.toRadians(angles.lowerEdgeOf(beamNumber)),
                                endAngle = Math.toRadians(angles.upperEdgeOf(beamNumber));
                        Vec2 p1l = GeometryUtils.polarToCartesian(distanceValue, startAngle),
                                p2l = GeometryUtils.polarToCartesian(distanceValue, endAngle);
                        // The same local points go through two poses: p1 and p2 at the earlier
                        // ping, p3 and p4 at the later one, giving one quad per beam.
                        Vec3 p1 = lastEntry.transform().transformPoint(p1l),
                                p2 = lastEntry.transform().transformPoint(p2l),
                                p3 = entry.transform().transformPoint(p1l),
                                p4 = entry.transform().transformPoint(p2l);
                        if (first) {
                            points.add(p1); // repeat first vertex 1st time
                            first = false;
                        }
                        prevSegments.put(beamNumber, new Segment(p1, p2));
                        prevSegments2.put(beamNumber, new Segment(p3, p4));
                        // The order p1 p3 p2 p4 zigzags between the two pings, so the strip forms
                        // both triangles of the quad.
                        points.add(p1);
                        points.add(p3);
                        points.add(p2);
                        points.add(p4);
                    }
                    if (!points.isEmpty()) {
                        repeatLastPoint(points); // repeat last vertex (start new strip)
                    }
                }
            }

            // Trace: with entries A, B, C, the pass for (B, C) joins lastSegments (A's values at
            // B's pose) with prevSegments (B's values at B's pose), closing the step where the
            // range changes between pings.
            if (!lastSegments.isEmpty() && !prevSegments.isEmpty()) {
                addQuadStrip(points, numBeams, lastSegments, prevSegments);
            }
            // The later ping's segments from this pair become one side of the next joining strip,
            // and fresh maps keep beams from carrying over into the next pair.
            lastSegments = prevSegments2;
            prevSegments2 = new TreeMap<>();
            prevSegments = new TreeMap<>();
            lastEntry = entry;
        }

        vertexBuffer.setDataFromPoints(points);
        requestRepaint();
    }

    private void updateBottomPoint(PingEntry pingEntry, PingSeries pingSeries) {
        // With an empty series the previous point is kept. Example: maxRange 100 and scale 2 give
        // 200, so the light sits 50 units along the local x axis of the series' reference entry.
        if (pingSeries.size() > 0) {
            PingMetrics t = pingEntry.track();
            float distanceValue = t.maxRange() * pingEntry.track().scale();
            float bp = 0.25f * distanceValue;
            Vec3 p1 = pingEntry.transform().transformPoint(new Vec3(bp, 0, 0));
            bottomPoint = new float[] {p1.x(), p1.y(), p1.z(), 1};
        }
    }

    private static void addQuadStrip(List<Vec3> points, int numBeams,
                                     NavigableMap<Integer, Segment> prevSegments,
                                     NavigableMap<Integer, Segment> nextSegments) {
        boolean first = true;
        // Only beams present on both sides get a quad; a gap closes the current strip with a
        // repeated vertex, and the next present beam opens a new one.
        for (int beamNumber = 1; beamNumber <= numBeams; ++beamNumber) {
            Segment segment1 = prevSegments.get(beamNumber);
            Segment segment2 = nextSegments.get(beamNumber);
            if (segment1 == null || segment2 == null) { // no strip for beam with no values
                if (!first) {
                    repeatLastPoint(points);
                    first = true;
                }
                continue;
            }
            if (first) {
                points.add(segment1.start()); // repeat beginning vertex 1st time
                first = false;
            }
            // p1 p3 p2 p4
            points.add(segment1.start());
            points.add(segment2.start());
            points.add(segment1.end());
            points.add(segment2.end());
        }
        if (!first) {
            repeatLastPoint(points);
        }
    }

    /**
     * Precondition: points is non-empty, because getLast throws otherwise; each caller only
     * reaches this after adding points.
     */
    private static void repeatLastPoint(List<Vec3> points) {
        points.add(points.getLast());
    }

    float[] getBottomPoint() {
        return bottomPoint;
    }

    VertexBufferFloat getVertexBuffer() {
        return vertexBuffer;
    }
}
