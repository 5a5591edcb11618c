/*
 * Draws the range and angle grid over the same quad and coordinate frame as the ping image, using
 * the ping vertex shader and a grid fragment shader. The tick values come from the layer's two
 * uniform blocks; their sizes become numRanges and numAngles, and the layer's active bounds limit
 * the grid. init must initialise both blocks against this node's shader before the first draw. In
 * draw, the blocks are bound before the shader runs and released in reverse order afterwards.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.ResourceUtils;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.Shader;
import no.torteno.tools.jogl.UniformBlockFloat;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.node.JoglOrthographicModule;
import no.torteno.tools.math.linalg.Vec3;

/**
 * A node for displaying a grid over the sonar image. It uses the same quad and coordinate frame as {@link PingImageNode}.
 */
final class GridNode extends JoglDisplayNode {

    private final GridLayer layer;

    private final Shader shader = new Shader();

    GridNode(GridLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables) {
        String vert = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        String frag = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombeGrid.frag");
        this.shader.init(gl, disposables, vert, frag);
        // Maps the fragment shader's "color" output to draw buffer 0.
        gl.glBindFragDataLocation(this.shader.getProgramID(), 0, "color");
        // The blocks belong to the layer but are initialised against this node's shader program,
        // so they are set up once in this node's init.
        this.layer.getAngleBlock().init(gl, disposables, this.shader);
        this.layer.getRangeBlock().init(gl, disposables, this.shader);
    }

    private void setUniforms(PingMetrics metrics, int numRanges, int numAngles, RangeAngleBounds data) {
        float E = metrics.halfRange();
        this.shader.addFloatParam("xscale", E);
        this.shader.addFloatParam("xoffset", 0.0f);
        this.shader.addFloatParam("yscale", E);
        this.shader.addFloatParam("yoffset", -1.0f); // Aligning the quad so the depth 0 is where the actual transducer is.

        // Taken from the block sizes, so both are 0 after updateBlocks has uploaded empty arrays.
        this.shader.addIntParam("numRanges", numRanges);
        this.shader.addIntParam("numAngles", numAngles);

        this.shader.addFloatParam("minRange", data.minRange());
        this.shader.addFloatParam("maxRange", data.maxRange());
        this.shader.addFloatParam("minTheta", data.minTheta());
        this.shader.addFloatParam("maxTheta", data.maxTheta());

        // Converting a pixel to a length, with an arbitrary factor for scaling the pointer size
        JoglOrthographicModule onm = this.layer.getContext().getOrthoModule();
        // Length of 75 pixels in view units. For example, a clip height of 2 over 600 pixels gives
        // 0.25.
        float delta = 75.0f * onm.getClippingPlanes().y().getSize() / onm.getHeight();
        this.shader.addFloatParam("delta", delta);
    }

    @Override
    protected void draw(GL2 gl) {
        // Blending is enabled for this draw only and disabled at the end.
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        PingMetrics metrics = this.layer.getViewState();
        UniformBlockFloat rangeBlock = this.layer.getRangeBlock();
        UniformBlockFloat angleBlock = this.layer.getAngleBlock();
        setUniforms(metrics, rangeBlock.getSize(), angleBlock.getSize(), this.layer.getActiveBounds());
        // Both blocks must be bound before shader.use and the quad draw so the shader reads the
        // current ticks; they are released in reverse order afterwards.
        rangeBlock.bindBuffer(gl);
        angleBlock.bindBuffer(gl);
        this.shader.use(gl);
        QuadRenderer.drawQuad(gl, new Vec3(metrics.scale(), QuadRenderer.UNIT, QuadRenderer.UNIT));
        this.shader.release(gl);
        angleBlock.releaseBuffer(gl);
        rangeBlock.releaseBuffer(gl);
        gl.glDisable(GL.GL_BLEND);
    }

}
