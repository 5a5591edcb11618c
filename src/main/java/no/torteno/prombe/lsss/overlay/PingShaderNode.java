/*
 * Draws the ping outline by running a shader over a single quad. init loads the vertex and
 * fragment sources from classpath resources and builds the shader, so it has to run before draw.
 * Each draw reads the owner's current metrics and beam angles, sets the range, angle and scaling
 * parameters, then draws a quad widened by the metrics' scale between use and release.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.lsss.gui.VisualUtils;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.Shader;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.node.JoglOrthographicModule;
import no.torteno.tools.math.linalg.Vec3;

final class PingShaderNode extends JoglDisplayNode {

    private final PingOutlineNode owner;
    private final Shader shader = new Shader();

    PingShaderNode(PingOutlineNode owner) {
        this.owner = owner;
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposable) {
        final String vertexShader = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        final String fragmentShader = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombePingOutline.frag");
        shader.init(gl, disposable, vertexShader, fragmentShader);
    }

    private void setShaderParams(PingMetrics metrics) {
        final float _maxR = metrics.maxRange();
        final float halfRange = metrics.halfRange();

        // Both axes are scaled by the same half range.
        shader.addFloatParam("xscale", halfRange);
        shader.addFloatParam("xoffset", 0.0f);
        shader.addFloatParam("yscale", halfRange);
        shader.addFloatParam("yoffset", -1.0f);
        shader.addFloatParam("minR", 0.0f);
        shader.addFloatParam("maxR", _maxR);
        // Start and end angles come from the owner's beam angles at draw time, not from the
        // metrics.
        shader.addFloatParam("minTheta", VisualUtils.normalizeAngle(owner.getBeamAngles().getStart()));
        shader.addFloatParam("maxTheta", VisualUtils.normalizeAngle(owner.getBeamAngles().getEnd()));
        final JoglOrthographicModule ortho = owner.getContext().getOrthoModule();
        // Converts a fixed 75 into model units using the vertical clipping extent per unit of the
        // module height; e.g. an extent of 2 and a height of 600 give 75 * 2 / 600 = 0.25.
        final float delta = 75f * ortho.getClippingPlanes().y().getSize() / ortho.getHeight();
        shader.addFloatParam("delta", delta);
    }

    @Override
    protected void draw(GL2 gl) {
        final PingMetrics metrics = owner.getViewState();
        setShaderParams(metrics);
        shader.use(gl);
        // The quad's x extent is the metrics' scale, 2 * max(|cos start|, |cos end|); beams from
        // -60° to 60° give 2 * 0.5 = 1.
        QuadRenderer.drawQuad(gl, new Vec3(metrics.scale(), 1.0f, 1.0f));
        shader.release(gl);
    }

}
