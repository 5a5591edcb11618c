/*
 * Draws the survey line as a polyline through the positions of the pings around the ping cursor.
 * Changes of the cursor or of the ping window trigger a coalesced redraw; with no current ping, or
 * when the layer is disabled, the line is cleared.
 */
package no.torteno.prombe.lsss.view.spatial;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.prombe.lsss.engine.geometry.SampleMath;
import no.torteno.tools.jogl.LineDisplayer;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;

final class SurveyLineLayer extends OverlayLayer {

    private final LineDisplayer lineDisplayer = new LineDisplayer();

    SurveyLineLayer(SpatialViewContext ctx) {
        super(ctx, new Name("SurveyLine", "Survey line"));
    }

    @Override
    JoglDisplayNode getDisplayNode() {
        return lineDisplayer;
    }

    @Override
    protected void onEnable(ListenerRegistry r) {
        r.add(newCoalescingExecListener(this::updateLine), List.of(
                getEngine().getPingCursor().getChangeObservable(),
                getSettings().pingWindow));
        updateLine();
    }

    @Override
    protected void onDisable() {
        lineDisplayer.clear();
    }

    private void updateLine() {
        Ping ping = getEngine().getPingCursor().getPing();
        if (ping == null) {
            lineDisplayer.clear();
        } else {
            lineDisplayer.setPositions(computeLinePositions(ping.getPingIndex()));
        }
        refresh();
    }

    private List<Vec3> computeLinePositions(PingIndex centerIndex) {
        // Transform from pings to 3D positions
        SampleMath maths = new SampleMath(getEngine().getDataSource(), centerIndex.getGeographicalPosition());
        PingTransform transform = maths.getTransform();

        // Get pings
        DataFileSet data = getEngine().getDataSource().getDataFileSet();
        int offset = getSettings().pingWindow.getIntValue();
        // Runs from pingWindow pings before the cursor to pingWindow pings after it, each end
        // taken as the closest existing ping index by ping number.
        PingRange pingRange = PingRange.of(
                data.getClosestPingIndex(centerIndex, -offset, PingMapping.NUMBER),
                data.getClosestPingIndex(centerIndex, offset, PingMapping.NUMBER));
        // Each ping in the range yields one point, transformed with a second argument of 0, in
        // stream order.
        return data.getPingIndexStream(pingRange)
                .map(index -> transform.transform(index, 0))
                .toList();
    }

}
