/*
 * Draws the depth range as two volume surfaces for a ping. The constructor creates both nodes with
 * the same displayer, intensity flag, fragment stipple snippet and scale expression, and adds the
 * lower node to the group before the upper. updatePing builds the ping's world transform and maps
 * the minimum- and maximum-depth points on the transducer axis into normalized coordinates through
 * the displayer. Each node then receives the ping and its own corner point, with the shared axis
 * direction.
 */
package no.torteno.promus.lsss.display;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.promus.lsss.beammask.VolumeSurfaceNode;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.GridSettings;
import no.torteno.promus.display.TransducerPose;
import no.torteno.tools.jogl.volumetric.VolumeDisplayer;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

/**
 * Draws two volume surfaces
 */
public final class VolumeDisplay extends AbstractDisplay {

    private final VolumeSurfaceNode upperVolume;
    private final VolumeSurfaceNode lowerVolume;
    private final VolumeDisplayer displayer;

    public VolumeDisplay(EngineContext engine, VolumeDisplayer displayer, boolean intensity) {
        super(engine);
        this.displayer = displayer;

        // The shader snippet discards a fragment when both its x and y, taken modulo 20, exceed 4.
        // Only bands 4 units wide every 20 units stay visible, which gives a grid pattern.
        String stipple = "   bvec3 gt = greaterThan(mod(xyz, vec3(20.0, 20.0, 20.0)), vec3(4.0, 4.0, 4.0));\n"
                + "   bool pattern = gt.x && gt.y;\n"
                + "   if (pattern) discard;\n";
        String scale = "0.8 * rad/(2.0*maxR), 0.8 * rad/(2.0*maxR), 1.0";

        upperVolume = new VolumeSurfaceNode(this.displayer, intensity, stipple, scale);
        lowerVolume = new VolumeSurfaceNode(this.displayer, intensity, stipple, scale);

        getGroup().addChild(lowerVolume);
        getGroup().addChild(upperVolume);
    }

    public void updatePing(Ping volumePing, EngineContext engine) {
        // Compute the ping's transform
        GridSettings settings = new GridSettings(engine.getDataManager());
        TransducerPose pt = new TransducerPose(
                new PingTransformWithTangent(
                        engine.getEchogramState().getDataFileSet(),
                        volumePing.getPingIndex().getGeographicalPosition()),
                settings.getGeometry());
        TRS xform = pt.computeWorldTransform(volumePing);

        // Transform points with that
        Vec3 a = displayer.mapModelToNoc(xform.untransformPoint(new Vec3(0, 0, -range.min())));
        Vec3 b = displayer.mapModelToNoc(xform.untransformPoint(new Vec3(0, 0, -range.max())));
        Vec3 v = xform.untransformPoint(new Vec3(0, 0, 1)).minus(xform.untransformPoint(new Vec3(0, 0, 0))).unit();

        // Each node is updated from the ping before its corner parameters are set.
        upperVolume.updateFromPing(volumePing);
        lowerVolume.updateFromPing(volumePing);

        upperVolume.updateCornerParams(a, v);
        lowerVolume.updateCornerParams(b, v);
    }
}
