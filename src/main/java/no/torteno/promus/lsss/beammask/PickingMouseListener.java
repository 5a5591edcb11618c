/*
 * Turns a mouse click in the volume view into a picked sample of the current ping. The click
 * position becomes a centred screen offset, RayBuilder turns that offset into a near-plane point
 * in eye space, and the displayer maps the eye origin and that point into model space to form a
 * ray. pickVoxel then scans each power sample that passes the grow-parameter fan, ring, range and
 * depth limits and lies within 10 units of the ray. Of these, it keeps the one with the highest
 * log Sv inside the transfer function's effective range. A found point is handed to the pick
 * target, which is then notified.
 */
package no.torteno.promus.lsss.beammask;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.common.scene.PickTarget;
import no.torteno.promus.display.VolumeView;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.promus.lsss.engine.GridSettings;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.tools.jogl.volumetric.VolumeDisplayer;
import no.torteno.tools.math.linalg.LinalgUtils;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Ray;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

final class PickingMouseListener extends MouseAdapter {
    private final PingSource pingSource;
    private final GeometrySettings dataSource;
    private final GridSettings transformSource;
    private final TransferFunction transferFunction;
    private final PromusSchoolAnalysisModule sceneSettings;
    final VolumeView view;
    private final PickTarget pickTarget;

    PickingMouseListener(PickTarget pickTarget, VolumeView view, PingSource pingSource, GeometrySettings dataSource, GridSettings transformSource, TransferFunction transferFunction, PromusSchoolAnalysisModule sceneSettings) {
        this.pickTarget = pickTarget;
        this.view = view;
        this.pingSource = pingSource;
        this.dataSource = dataSource;
        this.transformSource = transformSource;
        this.transferFunction = transferFunction;
        this.sceneSettings = sceneSettings;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (this.pingSource.getCurrentPing() == null) {
            return;
        }
        Point point = event.getPoint();
        float width = this.view.getPerspectiveModule().getWidth();
        float height = this.view.getPerspectiveModule().getHeight();
        // Gives offsets in [-0.5, 0.5] from the view centre, with y flipped so up is positive; a
        // click at (0, 0) in an 800 by 600 view gives ndcX -0.5 and ndcY 0.5.
        float ndcX = (float)point.getX() / width - 0.5f;
        float ndcY = -((float)point.getY() / height - 0.5f);
        RayBuilder rb = new RayBuilder(this);
        rb.setNdc(ndcX, ndcY);
        Vec3 direction = rb.toRayDirection();
        VolumeDisplayer displayer = this.view.getDisplayer();
        // The eye sits at the eye-space origin, so mapping zero gives the ray start in model
        // space, and subtracting it from the mapped near-plane point leaves the direction.
        Vec3 origin = displayer.eyeToModel(Vec3.ZERO);
        Vec3 rayDir = displayer.eyeToModel(direction).minus(origin);
        Ray pickingLine = new Ray(origin, rayDir);
        Vec3 picked = this.pickVoxel(pickingLine);
        if (picked != null) {
            this.pickTarget.pick(picked);
            this.pickTarget.notifyPicked();
        }
    }

    // Returns the sample near the ray with the strongest Sv inside the current grow limits.
    private @Nullable Vec3 pickVoxel(Ray pickingLine) {
        Ping ping = this.pingSource.getCurrentPing();
        if (ping == null) {
            return null;
        }
        BeamGridPingItem sounderGeometry = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (sounderGeometry == null) {
            return null;
        }
        GrowParameters gsp = this.sceneSettings.getGrowParameters();
        // Fan and ring limits are floored to whole indices; a fan equal to the upper limit is
        // rejected, while a ring equal to its upper limit is accepted.
        int minChannel = (int)Math.floor(gsp.horizontalFan.getValue().min());
        int maxChannel = (int)Math.floor(gsp.horizontalFan.getValue().max());
        int minRing = (int)Math.floor(gsp.verticalFan.getValue().min());
        int maxRing = (int)Math.floor(gsp.verticalFan.getValue().max());
        float minRange = gsp.growingRange.getValue().min();
        float maxRange = gsp.growingRange.getValue().max();
        float minDepth = gsp.depthRange.getValue().min();
        float maxDepth = gsp.depthRange.getValue().max();
        FloatRange sv = this.transferFunction.getColorConverterContainer().getSV().getSettings().getEffectiveRange();
        // Combines the ping's navigation transform with the grid's world transform; only its z
        // component is used below, to get the depth of each sample.
        Matrix4 toModel = ((PingTransform)new PingTransformWithTangent(this.dataSource.getDataFileSet(), ping)).getTransform(ping).multiply(this.transformSource.getGeometry().getWorldTransform(ping)).toMatrix4();
        Vec3 closestPoint = null;
        float closestSv = Float.NEGATIVE_INFINITY;
        int maxDistance = 10;
        for (PowerData power : ping.getNonNullPowerDatas().toList()) {
            int channel = power.getChannel();
            int fan = sounderGeometry.rowOf(channel);
            if (fan < minChannel || fan >= maxChannel) continue;
            // Ring numbers from the geometry are shifted up by one before comparing with the
            // vertical fan limits.
            int ring = sounderGeometry.columnOf(channel) + 1;
            if (ring < minRing || ring > maxRing) continue;
            float[] logSvData = power.getLogSv();
            for (int s = 0; s < power.getCount(); s++) {
                float sampleRange = power.getSampleRange(s);
                if (sampleRange < minRange || sampleRange > maxRange) continue;
                Vec3 samplePoint = sounderGeometry.vectorAt(sampleRange, channel);
                // Depth is the negated model z of the sample, so a sample at model z -25 has depth
                // 25.
                float d = -toModel.multiplyPosGetZ(samplePoint);
                if (d < minDepth || d > maxDepth || !(LinalgUtils.distanceToLine(samplePoint, pickingLine) < maxDistance)) continue;
                float value = logSvData[s];
                // The strict comparison keeps the earliest of equal values, and a NaN value fails
                // both tests and is skipped.
                if (!sv.contains(value) || !(value > closestSv)) continue;
                closestSv = value;
                closestPoint = samplePoint;
            }
        }
        return closestPoint;
    }
}
