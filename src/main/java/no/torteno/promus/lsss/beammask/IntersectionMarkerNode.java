/*
 * Draws a cross of three axis-aligned line segments centred on the slice displayer's intersection
 * point. The arm length follows the current ping's maximum range and grows while the modifier
 * parameter is true. Both inputs arrive through subscriptions made in the constructor, and each
 * update stores the value and requests a repaint.
 */
package no.torteno.promus.lsss.beammask;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;

import no.torteno.korona.data.util.DataUtils;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.volumetric.SliceDisplayer;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.BooleanParameter;

import no.torteno.promus.lsss.engine.state.PingSource;

final class IntersectionMarkerNode extends JoglDisplayNode {

    private final SliceDisplayer sliceDisplayer;
    private float range;
    private boolean enlarged;

    IntersectionMarkerNode(BooleanParameter pressedModifier, SliceDisplayer sliceDisplayer, PingSource pingSource) {
        pressedModifier.subscribe(this::setEnlarged);
        // The current value is read once here so the marker has the right size before the first
        // change event arrives.
        enlarged = pressedModifier.getBooleanValue();
        this.sliceDisplayer = sliceDisplayer;
        pingSource.getChangeManager().addListener((Listener) () -> {
            var ping = pingSource.getCurrentPing();
            // When there is no ping, the previous range is kept. Until the first ping arrives the
            // range stays 0, so the cross collapses to a point.
            if (ping == null) {
                return;
            }
            setRange(DataUtils.getMaxRange(ping));
        });
    }

    private void setRange(float range) {
        this.range = range;
        repaint();
    }

    private void setEnlarged(boolean val) {
        enlarged = val;
        repaint();
    }

    @Override
    protected void draw(GL2 gl) {
        gl.glColor3fv(FloatBuffer.wrap(SliceDisplayer.getIntersectionPointColor()
                .getColorComponents(null)));
        Vec3 intcenter = sliceDisplayer.getIntersectionPoint();
        // vw is the half-length of each arm. A range of 50 gives 5 normally and 30 when enlarged,
        // and each axis segment spans 2·vw.
        float vw = (enlarged ? 0.6f : 0.1f) * range;
        gl.glLineWidth(2f);
        // GL_LINES joins each consecutive vertex pair, so the six vertices give three separate
        // segments, one along each axis.
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex3f(intcenter.x() - vw, intcenter.y(), intcenter.z());
        gl.glVertex3f(intcenter.x() + vw, intcenter.y(), intcenter.z());
        gl.glVertex3f(intcenter.x(), intcenter.y() - vw, intcenter.z());
        gl.glVertex3f(intcenter.x(), intcenter.y() + vw, intcenter.z());
        gl.glVertex3f(intcenter.x(), intcenter.y(), intcenter.z() - vw);
        gl.glVertex3f(intcenter.x(), intcenter.y(), intcenter.z() + vw);
        gl.glEnd();
    }
}
