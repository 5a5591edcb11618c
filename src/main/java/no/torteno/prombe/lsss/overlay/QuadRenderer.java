package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.math.linalg.Vec3;

/** Draws a quad in a simplified, view-aligned, orthographic setting. */
final class QuadRenderer {

    static final float UNIT = 1;

    /**
     * The corners go around the rim in order. Any crossed order would draw a bowtie with GL_QUADS.
     */
    private static final List<Vec3> CORNERS = List.of(
            new Vec3(-UNIT, -UNIT, 0),
            new Vec3(+UNIT, -UNIT, 0),
            new Vec3(+UNIT, +UNIT, 0),
            new Vec3(-UNIT, +UNIT, 0));

    private QuadRenderer() {}

    /**
     * Draws the quad, starting in (-{@value #UNIT}, -{@value #UNIT}) and ending in (+{@value #UNIT}, +{@value #UNIT}).
     * 
     * @param size Scale.
     */
    static void drawQuad(GL2 gl, Vec3 size) {
        gl.glBegin(GL2.GL_QUADS);
        emitCorner(gl, 0, size);
        emitCorner(gl, 1, size);
        emitCorner(gl, 2, size);
        emitCorner(gl, 3, size);
        gl.glEnd();
    }

    private static void emitCorner(GL2 gl, int i, Vec3 size) {
        Vec3 p = CORNERS.get(i);
        // Every corner has z = 0, so size.z() never matters. For example, size (2, 3, z) gives
        // corners (±2, ±3, 0).
        gl.glVertex3f(p.x() * size.x(), p.y() * size.y(), p.z() * size.z());
    }
}
