/*
 * Shows the shared mouseover geographic position as a 5-pixel red point in the current ping's 3D
 * model space. registerListeners must be called for any update to happen. After that, changes to
 * the mouseover position, the frozen flag or the interpolated ping recompute the position through
 * a coalescing listener and trigger a repaint. The point is hidden while a candidate is
 * highlighted, unless the mouseover is frozen. It is also hidden when the ping, its position or
 * the mouse position is missing.
 */
package no.torteno.promus.lsss.view;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.lsss.LSSS;
import no.torteno.promus.common.geometry.TransformChain;
import no.torteno.promus.lsss.engine.TransformSource;
import no.torteno.promus.lsss.engine.ping.PingDataSource;
import no.torteno.promus.lsss.engine.ping.PingInterpolator;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Displays the mouseover point in the 3D view as a small red point.
 */
final class MouseoverPointNode extends JoglDisplayNode {

    private final LSSS lsss;
    private final PingDataSource model;
    private final PingInterpolator interpolator;
    private final TransformSource transformSource;
    private final CandidateHighlightModule host;
    /**
     * Null means nothing is drawn. It is written by updatePosition and read by draw.
     */
    private @Nullable Vec3 position;

    MouseoverPointNode(PingDataSource model, PingInterpolator interpolator,
            TransformSource transformSource, CandidateHighlightModule host) {
        lsss = host.getLSSS();
        this.model = model;
        this.interpolator = interpolator;
        this.transformSource = transformSource;
        this.host = host;
    }

    void registerListeners(ListenerRegistry registry) {
        registry.add(host.newCoalescingExecListener(this::updatePosition),
                List.of(lsss.getInterpretationSettings().mouseover().geoPos(),
                        lsss.getInterpretationSettings().mouseover().frozen(),
                        interpolator.changes()));
    }

    private void updatePosition() {
        GeoPoint mousePos = lsss.getInterpretationSettings().mouseover().getGeoPos();
        Ping p = interpolator.currentPing();
        GeoPoint pingPos = p != null ? p.getPingIndex().getGeographicalPosition() : null;
        if (p != null && pingPos != null && mousePos != null
                && (host.getHighlightedCandidate() == null || lsss.getInterpretationSettings().mouseover().isFrozen())) {
            // Approximate metric offset on the earth's surface from the ping's position to the
            // mouse position.
            Point2D offset = Earth.getApproximateOffset(pingPos, mousePos);
            var transform = new PingTransformWithTangent(model.getPings(), p);
            // The per-ping transform chained with the shared source transform. Untransforming the
            // offset maps it from ping-relative coordinates into the model space being drawn.
            var ingoing = new TransformChain(transform, transformSource.getTransform());
            var transPos = ingoing.forPing(p);
            position = transPos.untransformPoint(new Vec3(offset));
        } else {
            position = null;
        }
        repaint();
    }

    @Override
    protected void draw(GL2 gl) {
        // Copied to a local so that the null check and the vertex call use the same value.
        Vec3 pos = position;
        if (pos == null) {
            return;
        }
        gl.glPointSize(5f);
        gl.glColor3f(1f, 0f, 0f);
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex3f(pos.x(), pos.y(), pos.z());
        gl.glEnd();
    }
}
