/*
 * OpenGL display node that draws the school mask of SchoolDisplayModule. Init compiles the ping
 * shaders and initializes the owner's mask texture, colormap and angle block in this GL context.
 * Each draw sets the shader uniforms from the current view metrics and beam angles, then binds the
 * three resources. It draws one blended quad and releases the resources in reverse order.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.lsss.gui.VisualUtils;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.Shader;
import no.torteno.tools.jogl.UniformBlockFloat;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2DByte;
import no.torteno.tools.math.linalg.Vec3;

final class SchoolShaderNode extends JoglDisplayNode {
    private final SchoolDisplayModule owner;
    private final Shader shader = new Shader();

    SchoolShaderNode(SchoolDisplayModule owner) {
        this.owner = owner;
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables) {
        String vertexCode = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        String fragmentCode = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombePing.frag");
        shader.init(gl, disposables, vertexCode, fragmentCode);
        // Routes the fragment output "color" to draw buffer 0. The angle block init below takes
        // the shader, so shader.init must come first.
        gl.glBindFragDataLocation(shader.getProgramID(), 0, "color");
        owner.updateVisibility().init(gl, disposables);
        owner.getColormapTexture().init(gl, disposables);
        owner.getAngleBlock().init(gl, disposables, shader);
    }

    private void setShaderParams(PingMetrics metrics) {
        float maxSampleR = metrics.maxRange();
        float yScale = metrics.halfRange();

        // Uniforms are set again on every draw, so changed metrics or beam angles show on the next
        // frame without any extra hook.
        shader.addFloatParam("xscale", yScale);
        shader.addFloatParam("xoffset", 0);
        shader.addFloatParam("yscale", yScale);
        shader.addFloatParam("yoffset", -1);

        shader.addFloatParam("minR", 0);
        shader.addFloatParam("maxR", maxSampleR);
        shader.addFloatParam("minTheta", VisualUtils.normalizeAngle(owner.getBeamAngles().getStart()));
        shader.addFloatParam("maxTheta", VisualUtils.normalizeAngle(owner.getBeamAngles().getEnd()));
        shader.addIntParam("numAngles", owner.getBeamAngles().getAngles().size());
        shader.addIntParam("numSamples", metrics.sampleCount());

        // Sampler values 0 and 1 must match the texture units GL_TEXTURE0 and GL_TEXTURE1 that
        // draw binds the mask and colormap to.
        shader.addIntParam("texture2d", 0);
        shader.addIntParam("colormap", 1);
    }

    @Override
    protected void draw(GL2 gl) {
        PingMetrics metrics = owner.getViewState();
        Texture2DByte visibility = owner.updateVisibility();
        Texture1DInt colormap = owner.getColormapTexture();
        UniformBlockFloat angleBlock = owner.getAngleBlock();

        setShaderParams(metrics);

        // Mixes the quad's output with what is already drawn, weighted by the source alpha.
        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

        angleBlock.bindBuffer(gl);
        visibility.bindTexture(gl, GL2.GL_TEXTURE0);
        colormap.bindTexture(gl, GL2.GL_TEXTURE1);

        shader.use(gl);
        // Stretches the quad in x by metrics.scale(), while y and z stay at 1.
        QuadRenderer.drawQuad(gl, new Vec3(metrics.scale(), 1, 1));
        shader.release(gl);

        colormap.releaseTexture(gl, GL2.GL_TEXTURE1);
        visibility.releaseTexture(gl, GL2.GL_TEXTURE0);
        angleBlock.releaseBuffer(gl);
        gl.glDisable(GL2.GL_BLEND);
    }
}
