/*
 * Draws the current ping's beam fan on the map as a filled polygon. recomputeDisplayData reads the
 * cursor's current ping and gets its world pose from the transducer geometry. It maps that pose
 * into map pixels with a view transform and traces the transducer point plus one end point per
 * beam. The path goes to PingBeamDisplayData. It recomputes whenever the map area, the grid
 * settings or the ping cursor change.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.GridSettings;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

public final class PingBeamMapOverlay extends BaseMapOverlay {
    private final GeometrySettings pingIndexState;
    private final PingSource cursorState;
    private final GridSettings trackState;

    public PingBeamMapOverlay(ModuleInfo<PromusPlugin> moduleInfo, MapModule owner) {
        super(moduleInfo, owner);
        EngineContext engine = moduleInfo.plugin().getEngine();
        trackState = engine.getGridSettings();
        pingIndexState = engine.getEchogramState();
        cursorState = engine.getEchogramInfo();
    }

    @Override
    protected void onEnable(ListenerRegistry listenerRegistry) {
        listenerRegistry.add(createRecomputeListener(), List.of(
            getMapModule().getGeographicalAreaChangeManager(),
            trackState.getChangeManager(),
            cursorState.getChangeManager()
        ));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        // Each early return gives no display data, so nothing is drawn. That happens with no
        // current ping, no position, a position outside the visible map rectangle, or no beam grid
        // item in the ping configuration.
        var ping = cursorState.getCurrentPing();
        if (ping == null) {
            return null;
        }
        var pingIndex = ping.getPingIndex();
        var firstCoordinate = pingIndex.getGeographicalPosition();
        if (firstCoordinate == null) {
            return null;
        }
        if (!getMapModule().getGeoRect().contains(firstCoordinate)) {
            return null;
        }
        var pingConfiguration = ping.getPingConfiguration();
        var beamConfig = pingConfiguration.getConfigurationItem(BeamGridPingItem.class);
        if (beamConfig == null) {
            return null;
        }
        var metersPerDegree = Earth.getMetersPerGeoDegree(getMapModule().getGeoCenter());
        // Pixels per meter: the view height divided by the meters spanned by the visible latitude
        // extent. For example, 600 px over 0.01 degrees at 111000 m per degree (1110 m) gives
        // about 0.54 px per meter.
        float scale = (float) getHeight() /
            (float) (metersPerDegree.getLatitude() * getMapModule().getLatitudeExtent());

        // The ping's position in pixels becomes the translation of the view transform below, so
        // the fan is anchored at the ping on the map.
        var pos = getMapModule().getGeoTransform().geoToPix(firstCoordinate);

        // Builds the transducer's world transform for this ping from the data file set and the
        // grid geometry.
        var pingTransform = new PingTransformWithTangent(pingIndexState.getDataFileSet(), ping);
        var trs = new TransducerPose(pingTransform, trackState.getGeometry()).computeWorldTransform(ping);

        // Rotate 180 degrees around x so that the transform matches the screen's downward y axis.
        var viewTrs = new TRS(new Vec3(pos), Matrix3.createRotation(180.0, new Vec3(1, 0, 0)), scale);
        // The pose and the view mapping are merged into one transform, so each beam vector below
        // lands in pixels with a single transformPoint call.
        trs = viewTrs.multiply(trs);

        // The transducer origin in pixels is the apex of the fan; the path starts and ends there.
        var position = trs.transformPoint(Vec3.ZERO);

        float maxRange = ping.getPingData().getDataRange();
        var beamPoints = new Path2D.Float();
        beamPoints.moveTo(position.x(), position.y());
        // beamRange runs from beamCount down to 1; with 3 beams it takes 3, 2 and 1. Each beam
        // adds the pixel point of vectorAt at the ping's full data range.
        for (int beamIndex = 0; beamIndex < beamConfig.getBeamCount(); beamIndex++) {
            var beamRange = beamConfig.getBeamCount() - beamIndex;
            var sampleRange = beamConfig.vectorAt(maxRange, beamRange);
            var point = trs.transformPoint(sampleRange);
            beamPoints.lineTo(point.x(), point.y());
        }
        // Returning to the apex closes the fan, so the fill covers the area between the apex and
        // the beam ends.
        beamPoints.lineTo(position.x(), position.y());

        return new PingBeamDisplayData(this, beamPoints);
    }
}
