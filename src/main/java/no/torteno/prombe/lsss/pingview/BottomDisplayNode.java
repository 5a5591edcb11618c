/*
 * Draws the bottom surface's vertex buffer as one lit triangle strip, with the light placed at the
 * surface's bottom point, and init prepares that buffer before the first draw.
 */
package no.torteno.prombe.lsss.pingview;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.jogl.VertexBufferFloat;
import no.torteno.tools.jogl.node.JoglDisplayNode;

final class BottomDisplayNode extends JoglDisplayNode {

    private static final float[] ambientColor = {0.8f, 0.8f, 0.8f, 1f};
    private static final float[] specularColor = {0.9f, 0.9f, 0.4f, 1f};

    private final BottomSurface surface;

    BottomDisplayNode(BottomSurface surface) {
        this.surface = surface;
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables) {
        surface.getVertexBuffer().init(gl, disposables);
    }

    @Override
    protected void draw(GL2 gl) {
        float[] bottomPoint = surface.getBottomPoint();

        VertexBufferFloat vertexBuffer = surface.getVertexBuffer();
        // Lighting is turned on only around this draw and turned off again after the buffer is
        // released, so nodes drawn later are not lit by it.
        JoglUtils.enableLight(gl, ambientColor, bottomPoint, specularColor);
        vertexBuffer.bindBuffer(gl);
        // The buffer holds separate strips joined by repeated vertices, so a single
        // GL_TRIANGLE_STRIP call draws all of them.
        vertexBuffer.draw(gl, GL2.GL_TRIANGLE_STRIP);
        vertexBuffer.releaseBuffer(gl);
        JoglUtils.disableLight(gl);
    }

}
