/*
 * Places two depth lines for a ping. updatePing builds the ping's world transform from the data
 * file set, geographic position and grid geometry. It then maps the points at the range's minimum
 * and maximum depth, and the transducer's unit z axis, back into model space and hands them to
 * LineNode as plane data. setPlanes passes an origin point and normal on to LineNode, which turns
 * them into clipped segments.
 */
package no.torteno.promus.lsss.display;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.GridSettings;
import no.torteno.promus.display.TransducerPose;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

/**
 * Draws two lines on surface.
 */
public final class LineDisplay extends AbstractDisplay {

    private final LineNode node = new LineNode(this);

    public LineDisplay(EngineContext engine) {
        super(engine);

        getGroup().addChild(node);
    }

    public void updatePing(Ping ping, EngineContext engine) {
        // Compute the ping's transform
        GridSettings settings = new GridSettings(engine.getDataManager());
        TransducerPose pt = new TransducerPose(
                new PingTransformWithTangent(
                        engine.getEchogramState().getDataFileSet(),
                        ping.getPingIndex().getGeographicalPosition()),
                settings.getGeometry());
        TRS xform = pt.computeWorldTransform(ping);

        // Transform points with that
        Vec3 a = xform.untransformPoint(new Vec3(0, 0, -range.min()));
        Vec3 b = xform.untransformPoint(new Vec3(0, 0, -range.max()));
        // The difference of two untransformed points gives the direction of the local z axis in
        // model space, normalized to unit length.
        Vec3 v = xform.untransformPoint(new Vec3(0, 0, 1)).minus(
                xform.untransformPoint(new Vec3(0, 0, 0))).unit();

        node.setPlanes(a, b, v);
    }

    public void setPlanes(Vec3 point, Vec3 p0, Vec3 v) {
        node.updateLines(point, p0, v);
    }

}
