/*
 * Draws a line through the positions of the pings within pingRadius of the current ping, each
 * transformed at range zero relative to the current ping's geographic position. While the item is
 * enabled, the line is recomputed through a coalesced listener when the current ping or the radius
 * changes. It is cleared when the item is disabled or when no ping is current.
 */
package no.torteno.prombe.lsss.pingview;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.prombe.lsss.engine.core.PingGeometry;
import no.torteno.tools.jogl.LineDisplayer;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;

final class SurveyLineModule extends SceneItem {

    private final LineDisplayer lineDisplayer = new LineDisplayer();

    SurveyLineModule(LayerContext context) {
        super(context, new Name("SurveyLine", "Survey line"));
    }

    @Override
    JoglDisplayNode createDisplayNode() {
        return lineDisplayer;
    }

    @Override
    protected void onEnable(ListenerRegistry listenerRegistry) {
        listenerRegistry.add(newCoalescingExecListener(this::updateVisibility), List.of(
                getEngine().getIndexTracker().getPingChangeManager(),
                getContext().pingRadius
        ));

        // Computing at once makes the line appear before any change event arrives.
        updateVisibility();
    }

    @Override
    protected void onDisable() {
        lineDisplayer.clear();
    }

    private void updateVisibility() {
        Ping ping = getEngine().getIndexTracker().getCurrentPing();
        if (ping == null) {
            lineDisplayer.clear();
        } else {
            lineDisplayer.setPositions(computePositions(ping.getPingIndex()));
        }
        requestRepaint();
    }

    private List<Vec3> computePositions(PingIndex currentIndex) {
        // The transform is rebuilt from the current ping's position on every update, so all points
        // are placed relative to that ping.
        PingTransform transform = new PingGeometry(getEngine().getPingData(),
                currentIndex.getGeographicalPosition()).getTransform();

        DataFileSet fileSet = getEngine().getPingData().getDataFileSet();
        int pingRadius = getContext().pingRadius.getIntValue();
        // This is the same clamped window SchoolBoundingBoxModule uses, so the line and the boxes
        // cover the same pings.
        PingRange radiusRange = PingRange.of(
                fileSet.getPingIndexClamped(currentIndex.getPingNumber() - pingRadius),
                fileSet.getPingIndexClamped(currentIndex.getPingNumber() + pingRadius)
        );

        return fileSet.getPingIndexStream(radiusRange)
                .map(index -> transform.transform(index, 0.0F))
                .toList();
    }
}
