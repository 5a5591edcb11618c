/*
 * Echogram overlay that plots, for the current data set, a depth line taken from one ping of that
 * set. For each sampled echogram ping, the horizontal distance from the start ping's position sets
 * the depth as depth offset plus distance times the tangent of the tilt. Pings without a position
 * or beyond the start ping's radius break the line into separate strips. Recomputation follows
 * echogram area changes and data set changes, and yields nothing when any needed ping, index or
 * position is missing.
 */
package no.torteno.profos.lsss.echogram;

import java.awt.geom.Path2D;
import java.util.List;
import java.util.function.Consumer;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.profos.data.PingSelection;
import no.torteno.profos.data.Ping;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.linestrip.LineStripBuilders;
import no.privenix.lsss.api.util.GeoPoint;
import no.privenix.lsss.api.util.LineStripBuilder;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("this-escape")
public final class TrackOverlay extends BaseEchogramOverlay {

    private final ProfosDataSource data;

    public TrackOverlay(ModuleInfo<ProfosPlugin> moduleInfo, EchogramModule echogram) {
        super(moduleInfo, echogram);
        this.data = moduleInfo.plugin().getService().getDataSource();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(createRecomputeListener(), List.of(getEchogramModule().echogramArea(), data.getSegmentSource().getDataSetChanges()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        PingSelection dataset = data.getSegmentSource().getDataSet();
        if (dataset == null) {
            return null;
        }
        // The data set's second ping supplies the origin position, the radius and the tilt.
        Ping startPing = dataset.second();
        if (startPing == null) {
            return null;
        }
        PingIndex start = data.getPingIndexOf(startPing.getId());
        if (start == null) {
            return null;
        }
        GeoPoint pos = start.getGeographicalPosition();
        if (pos == null) {
            return null;
        }
        // Distances are compared against this radius, so the line only covers pings within it of
        // the origin.
        float maxDistance = startPing.getRadius();
        double depthFactor = BeamCalculations.tanTilt(startPing);
        float beamDepth = data.getSegmentSource().getParameters().depthOffset.getFloatValue();
        Path2D.Float path = new Path2D.Float();
        // Points are gathered into line strips on path, and each endLineStrip call starts a new
        // strip so gaps appear where pings are skipped.
        LineStripBuilder lsb = LineStripBuilders.coalescing(path, getEchogramModule().getBounds());
        Consumer<PingIndex> processor = other -> {
            GeoPoint p = other.getGeographicalPosition();
            if (p == null) {
                lsb.endLineStrip();
                return;
            }
            double distance = Earth.getApproximateDistance(pos, p);
            if (distance > maxDistance) {
                lsb.endLineStrip();
                return;
            }
            // For a depth offset of 5 and distance 100, a tangent of 0.1 gives 15, while -0.1
            // gives -5, which is mirrored to 5 below.
            float depth = beamDepth + (float) (distance * depthFactor);
            if (depth < 0f) {
                depth = -depth;
            }

            float x = getPingSettings().pingIndexToX(other);
            float y = getZSettings().depthToY(depth, other);
            lsb.addPoint(x, y);
        };
        // Requested sampled pings are processed in order, then the range's end ping is added so
        // the last ping in range is always included.
        getInterpretationSettings().getPingSampler().getRequestedPingIndices().forEach(processor);
        processor.accept(getInterpretationSettings().getPingRange().end());
        lsb.endLineStrip();
        // A null current point means no point was ever added, for example when every ping was out
        // of range, so nothing is drawn.
        if (path.getCurrentPoint() == null) {
            return null;
        }
        return new TrackDisplayData(this, path);
    }
}
