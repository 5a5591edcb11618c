/*
 * Draws outlines of beam masks for one ping in OpenGL immediate mode. drawBeams sets up one pushed
 * matrix that scales by the ping spacing and rotates by the ping rotation plus its start angle. It
 * works out the angular width of one grid column and hands each mask set to drawBeam. drawBeam
 * treats each mask as a sector and its indexes as radial toggle points. It draws a chord at each
 * index and radial edges where neighbouring sectors differ.
 */
package no.torteno.school.ui;

import com.jogamp.opengl.GL2;

import java.util.stream.Stream;

import no.torteno.korona.util.masking.BeamMask;
import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.tools.Utils;

import org.jspecify.annotations.Nullable;

/**
 * Actual code doing the beam drawing.
 *
 */
final class BeamDrawer {

    private BeamDrawer() {
    }

    /**
     * Scaling by the spacing lets sample indexes act directly as radii. glRotated takes degrees,
     * so the raw start angle goes there, while the column width uses radians. Example: 0 to 90
     * degrees over 64 columns gives about 0.0245 rad per column.
     */
    static void drawBeams(GL2 gl, Ping ping, Stream<BeamMaskSet> beams) {
        gl.glPushMatrix();
        AngleRange angleRange = ping.getAngleRange();
        double range = Math.toRadians(angleRange.getEnd()), a0 = Math.toRadians(angleRange.getStart());
        float s = ping.getSpacing();
        gl.glScalef(s, s, 1);
        gl.glRotated(ping.getRotation() + angleRange.getStart(), 0, 0, 1);
        double angle = (range - a0) / ping.getGrid().getColumnCount();
        beams.forEach(beam -> drawBeam(gl, beam, angle));
        gl.glPopMatrix();
    }

    /**
     * Sector j spans angle*j to angle*(j+1), and null entries are empty sectors. The previous
     * sector starts as the last one, so sector 0 is compared with it and the ring closes.
     */
    private static void drawBeam(GL2 gl, BeamMaskSet mask, double angle) {
        gl.glBegin(GL2.GL_LINES);
        int samples = mask.getSampleCount();
        @Nullable BeamMask[] masks = mask.getMasks();
        BeamMask previous = masks[masks.length - 1];
        for (int j = 0; j < masks.length; j++) {
            BeamMask current = masks[j];
            double a = angle * j, dx = Math.cos(a), dy = Math.sin(a);
            if (current != null) {
                // Each index becomes a chord across the sector at that radius, from its start edge
                // to its end edge.
                double da = a + angle, cx = Math.cos(da), cy = Math.sin(da);
                // Draw circle sector.
                for (int i : current.getCompactBeamMask().getIndexes()) {
                    gl.glVertex2d(dx * i, dy * i);
                    gl.glVertex2d(cx * i, cy * i);
                }
            }
            // Draw radial lines - compare current and previous circle sector.
            int[] pi = previous != null ? previous.getCompactBeamMask().getIndexes() : Utils.EMPTY_INT_ARRAY;
            int[] ci = current != null ? current.getCompactBeamMask().getIndexes() : Utils.EMPTY_INT_ARRAY;
            // A sorted merge of both index lists, assuming ascending order; an exhausted list
            // reports samples, which ends the loop. Each step flips one toggle, so equal toggles
            // afterwards mean the sectors differed over start to end, and that span is drawn.
            // Example: previous [2, 5] and current [3, 5] with 8 samples draws only radius 2 to 3.
            for (int pii = 0, cii = 0, previousToggle = 0, currentToggle = 0, start = 0; start < samples;) {
                int pv = pii < pi.length ? pi[pii] : samples, cv = cii < ci.length ? ci[cii] : samples, end;
                if (pv < cv) {
                    end = pv;
                    ++pii;
                    previousToggle = previousToggle == 0 ? 1 : 0;
                } else {
                    end = cv;
                    ++cii;
                    currentToggle = currentToggle == 0 ? 1 : 0;
                }
                if (previousToggle == currentToggle && start != end) {
                    gl.glVertex2d(start * dx, start * dy);
                    gl.glVertex2d(end * dx, end * dy);
                }
                start = end;
            }
            previous = current;
        }
        gl.glEnd();
    }
}
