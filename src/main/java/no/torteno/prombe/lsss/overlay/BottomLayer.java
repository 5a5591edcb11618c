/*
 * Turns the bottom ranges of the current ping into screen-space polylines for BottomNode. On
 * enable, and on each coalesced view-state change, computePolylines reads the ping's bottom-range
 * datagram. It converts each beam's range at the beam's lower and upper edge angles into two
 * points and starts a new line wherever a beam has zero range. The result replaces the polylines
 * field, which the node reads on every draw. Disabling resets the field to an empty list.
 */
package no.torteno.prombe.lsss.overlay;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec2;
import no.torteno.tools.parameter.Name;

/** Bottom line. */
public final class BottomLayer extends OverlayLayer {

    private final BottomNode node;

    private List<List<Vec2>> polylines = List.of();

    BottomLayer(PingViewModule context) {
        super(context, new Name("Bottom"));
        this.node = new BottomNode(this);
    }

    @Override
    JoglDisplayNode createNode() {
        return this.node;
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(
                this.getContext().getStateChanges(),
                newCoalescingExecListener(this::computePolylines));
        this.computePolylines();
    }

    @Override
    protected void onDisable() {
        this.polylines = List.of();
    }

    private void computePolylines() {
        PingState state = this.getContext().getState();
        // With no ping, or no bottom-range datagram in it, the list becomes empty, so nothing is
        // drawn.
        if (state.ping != null) {
            BottomRangesSubDatagram df = state.ping.getPingItem(BottomRangesSubDatagram.class);
            this.polylines = df != null
                    ? buildPolylines(df.getChannelRanges(), state.metrics, state.configuration)
                    : List.of();
        } else {
            this.polylines = List.of();
        }
        this.requestRepaint();
    }

    private static List<List<Vec2>> buildPolylines(float[] ranges, PingMetrics metrics, SteeringPingItem angles) {
        List<List<Vec2>> lines = new ArrayList<>();
        List<Vec2> current = new ArrayList<>();
        // Beams are numbered from 1: i is used for the edge-angle lookups and the overridden-beam
        // set, and i-1 indexes the ranges array. Overridden beams are skipped entirely, so they
        // neither add points nor break a line.
        for (int i = 1; i <= ranges.length; i++) {
            float r = ranges[i-1];
            if (!angles.getOverriddenBeams().contains(i)) {
                // A zero range closes the current line. For example, ranges [5, 0, 6] give two
                // lines of two points each, while a run of zeros gives no empty lines.
                if (r != 0) {
                    double angle1 = Math.toRadians(angles.lowerEdgeOf(i));
                    double angle2 = Math.toRadians(angles.upperEdgeOf(i));
                    Vec2 p1 = GeometryUtils.polarToCartesian(r, angle1);
                    Vec2 p2 = GeometryUtils.polarToCartesian(r, angle2);
                    current.add(toScreen(p1, metrics));
                    current.add(toScreen(p2, metrics));
                } else if (!current.isEmpty()) {
                    lines.add(current);
                    current = new ArrayList<>();
                }
            }
        }
        if (!current.isEmpty()) {
            lines.add(current);
        }
        return lines;
    }

    private static Vec2 toScreen(Vec2 cartesian, PingMetrics metrics) {
        // Divides by the half range and adds UNIT to y, the frame PingImageNode.modelToEye uses,
        // so the transducer at (0, 0) lands at y = UNIT. For example, with a half range of 20, the
        // point (10, -20) becomes (0.5, -1) and then (0.5, 0).
        return cartesian.div(metrics.halfRange()).minus(0, -QuadRenderer.UNIT);
    }

    /** Polyline segments for the visible bottom contour. */
    List<List<Vec2>> getPolylines() {
        return this.polylines;
    }
}
