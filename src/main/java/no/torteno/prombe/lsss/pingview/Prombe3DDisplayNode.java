/*
 * Volume-renders the ping data by slicing: init loads a vertex, geometry and fragment shader and
 * sets up each buffer and texture that draw uses. Each draw binds the volume texture, color map
 * and mask on texture units 0, 1 and 2 and sets the shader uniforms. It then draws the left
 * buffer's triangles once per clipping depth, stepping by planeDistance across the eye-space depth
 * range of the sink's corners, with alpha blending so the slices build up. Everything bound is
 * released afterwards in reverse order.
 */
package no.torteno.prombe.lsss.pingview;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.lsss.gui.VisualUtils;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.Shader;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.texture.Texture3DFloat;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.FloatRangeBuilder;

final class Prombe3DDisplayNode extends JoglDisplayNode {

    /**
     * Eye-space step between slices; a depth range of 2 gives about 20 passes, so halving the step
     * doubles the draw calls.
     */
    private static final float planeDistance = 0.1f;

    private final PingModule model;
    private final Shader shader = new Shader();

    Prombe3DDisplayNode(PingModule model) {
        this.model = model;
        setTransparent();
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> objectList) {
        String vertexSource = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombe3d.vert");
        String geometrySource = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombe3d.geom");
        String fragmentSource = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombe3d.frag");
        shader.init(gl, objectList, vertexSource, geometrySource, fragmentSource);
        // Maps the fragment shader output named color to draw buffer 0.
        gl.glBindFragDataLocation(shader.getProgramID(), 0, "color");

        // 36315: GL_GEOMETRY_INPUT_TYPE_EXT, 36316: GL_GEOMETRY_OUTPUT_TYPE_EXT, 36314: GL_GEOMETRY_VERTICES_OUT_EXT
        gl.glProgramParameteri(shader.getProgramID(), 36315, GL.GL_TRIANGLES);
        gl.glProgramParameteri(shader.getProgramID(), 36316, GL.GL_TRIANGLES);
        // With this setting, each input triangle may become at most 12 output vertices in the
        // geometry shader.
        gl.glProgramParameteri(shader.getProgramID(), 36314, 12);

        // Each buffer and texture that draw binds is initialised here first.
        model.getLeftBuffer().init(gl, objectList);
        model.getRightBuffer().init(gl, objectList);
        model.getTopBuffer().init(gl, objectList);
        model.getBottomBuffer().init(gl, objectList);
        model.getPingSource().getVolumeTexture().init(gl, objectList);
        model.getPingSource().getMaskTexture().init(gl, objectList);
        model.getAngleBlock().init(gl, objectList, shader);
        model.getColorTexture().init(gl, objectList);
    }

    /**
     * Transforms each corner to eye space and keeps the range of their z values, which bounds
     * where the slices can fall.
     */
    private FloatRange depthRange(List<Vec3> positions) {
        FloatRangeBuilder builder = new FloatRangeBuilder();
        positions.forEach(pos -> builder.expand(modelToEye(pos).z()));
        return builder.toFloatRange();
    }

    @Override
    protected void draw(GL2 gl) {
        // With a count of one or less, draw returns before binding anything, so nothing needs
        // releasing.
        if (model.getCount() <= 1) {
            return;
        }
        Texture3DFloat volumeTexture = model.getPingSource().getVolumeTexture();
        int numSamples = volumeTexture.getActualZDim();
        setUniforms(numSamples);
        // Unit numbers must match the sampler values in setUniforms: volume 0, color map 1, mask
        // 2.
        model.getPingSource().getMaskTexture().bindTexture(gl, GL.GL_TEXTURE2);
        model.getColorTexture().bindTexture(gl, GL.GL_TEXTURE1);
        model.getAngleBlock().bindBuffer(gl);
        volumeTexture.bindTexture(gl, GL.GL_TEXTURE0);
        model.getLeftBuffer().bindBuffer(gl);
        model.getRightBuffer().bindBuffer(gl, GL.GL_TEXTURE1);
        model.getTopBuffer().bindBuffer(gl, GL.GL_TEXTURE0);
        model.getBottomBuffer().bindBuffer(gl, GL.GL_TEXTURE2);

        // Example: corner eye z from -50 to -10 yields about 400 slices at a step of 0.1.
        FloatRange range = depthRange(model.getSink().getCorners());
        // Standard alpha blending composites each slice over those drawn before it, in order of
        // increasing eye z.
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        shader.use(gl);
        // Only fClippingDepth changes between passes; the same left-buffer triangles are drawn
        // each time.
        for (float depth = range.min(); depth < range.max(); depth += planeDistance) {
            shader.bindFloatParam(gl, "fClippingDepth", depth);
            model.getLeftBuffer().draw(gl, GL.GL_TRIANGLES);
        }
        shader.release(gl);
        gl.glDisable(GL.GL_BLEND);
        // Releases mirror the binds in reverse order, with the same texture unit passed to each
        // buffer and texture.
        model.getBottomBuffer().releaseBuffer(gl, GL.GL_TEXTURE2);
        model.getTopBuffer().releaseBuffer(gl, GL.GL_TEXTURE0);
        model.getRightBuffer().releaseBuffer(gl, GL.GL_TEXTURE1);
        model.getLeftBuffer().releaseBuffer(gl);
        volumeTexture.releaseTexture(gl, GL.GL_TEXTURE0);
        model.getAngleBlock().releaseBuffer(gl);
        model.getColorTexture().releaseTexture(gl, GL.GL_TEXTURE1);
        model.getPingSource().getMaskTexture().releaseTexture(gl, GL.GL_TEXTURE2);
    }

    /**
     * Runs on every draw, so model changes to ranges, sizes or angles reach the shader on the next
     * frame.
     */
    private void setUniforms(int numSamples) {
        shader.addIntParam("texture3d", 0); // TEXTURE0 (volume)
        shader.addIntParam("colormap", 1); // TEXTURE1 (color list)
        shader.addIntParam("mask", 2); // TEXTURE2 (mask texture)
        shader.addIntParam("numSamples", numSamples);
        shader.addFloatParam("maxRange", model.getMaxValue());
        shader.addFloatParam("maxXDim", model.getMaxWidth());
        shader.addFloatParam("maxYDim", model.getMaxHeight());
        shader.addFloatParam("planeDistance", planeDistance);
        shader.addFloatParam("minTheta",
                VisualUtils.normalizeAngles(model.getBeamAngles().getMinAngles()));
        shader.addFloatParam("maxTheta",
                VisualUtils.normalizeAngles(model.getBeamAngles().getMaxAngles()));
        // The count of beam angles, alongside the normalized minimum and maximum edge angles
        // above.
        shader.addIntParam("numAngles", model.getBeamAngles().getAngles().size());
        shader.addFloatParam("colormapLowerCutoff", model.getContinuousValue());
    }

}
