/*
 * Renders the current ping as a fan image and maps between this node's range-unit model space and
 * eye space. The sample texture, colour lookup texture and angle block belong to the PingNode
 * owner. init prepares them against this node's shader. draw binds the angle block, the samples on
 * texture unit 0 and the colour map on unit 1, draws the quad, and releases them in reverse.
 * modelToEye and eyeToModel scale by the half range and shift y by UNIT, and pickModelPoint uses
 * them to intersect a ray with the image plane.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.lsss.gui.VisualUtils;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.Shader;
import no.torteno.tools.jogl.UniformBlockFloat;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2DFloat;
import no.torteno.tools.math.linalg.LinalgUtils;
import no.torteno.tools.math.linalg.Ray;
import no.torteno.tools.math.linalg.Vec3;

/** Displays the current ping image. */
final class PingImageNode extends JoglDisplayNode {

    private final PingNode owner;

    private final Shader shader = new Shader();

    PingImageNode(PingNode owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables) {
        String vert = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        String frag = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombePing.frag");
        this.shader.init(gl, disposables, vert, frag);
        // Maps the fragment shader's "color" output to draw buffer 0.
        gl.glBindFragDataLocation(this.shader.getProgramID(), 0, "color");
        // Textures and the block are owned by the PingNode but are created here, against this
        // node's GL context and shader.
        this.owner.getSampleTexture().init(gl, disposables);
        this.owner.getColorLookup().init(gl, disposables);
        this.owner.getAngleBlock().init(gl, disposables, this.shader);
    }

    private void setUniforms(PingMetrics metrics) {
        float maxRange = metrics.maxRange();
        float E = metrics.halfRange();
        this.shader.addFloatParam("xscale", E);
        this.shader.addFloatParam("xoffset", 0);
        this.shader.addFloatParam("yscale", E);
        this.shader.addFloatParam("yoffset", -QuadRenderer.UNIT); // Aligning the quad so the depth 0 is where the actual transducer is.
        this.shader.addFloatParam("minR", 0);
        this.shader.addFloatParam("maxR", maxRange);
        // The fan limits come from the first and last beam angles, normalised the same way as in
        // the blind-zone and grid shaders.
        this.shader.addFloatParam("minTheta", VisualUtils.normalizeAngle(this.owner.getBeamAngles().getStart()));
        this.shader.addFloatParam("maxTheta", VisualUtils.normalizeAngle(this.owner.getBeamAngles().getEnd()));
        // The angle count is the size of the beam angle list, and the sample count comes from the
        // view metrics.
        this.shader.addIntParam("numAngles", this.owner.getBeamAngles().getAngles().size());
        this.shader.addIntParam("numSamples", metrics.sampleCount());
        // These sampler indices must match the texture units used in draw: samples on GL_TEXTURE0
        // and the colour map on GL_TEXTURE1.
        this.shader.addIntParam("texture2d", 0);
        this.shader.addIntParam("colormap", 1);
    }

    @Override
    protected void draw(GL2 gl) {
        PingMetrics metrics = this.owner.getViewState();
        Texture2DFloat sampleTexture = this.owner.getSampleTexture();
        Texture1DInt colorLookup = this.owner.getColorLookup();
        UniformBlockFloat angleBlock = this.owner.getAngleBlock();
        setUniforms(metrics);
        // The angle block and both textures are bound before shader.use so the draw reads the
        // current ping data.
        angleBlock.bindBuffer(gl);
        sampleTexture.bindTexture(gl, GL.GL_TEXTURE0);
        colorLookup.bindTexture(gl, GL.GL_TEXTURE1);
        this.shader.use(gl);
        QuadRenderer.drawQuad(gl, new Vec3(metrics.scale(), QuadRenderer.UNIT, QuadRenderer.UNIT));
        this.shader.release(gl);
        colorLookup.releaseTexture(gl, GL.GL_TEXTURE1);
        sampleTexture.releaseTexture(gl, GL.GL_TEXTURE0);
        angleBlock.releaseBuffer(gl);
    }

    private Vec3 toPlotSpace(Vec3 modelPoint) {
        float E = this.owner.getViewState().halfRange();
        // Inverse of the local step of modelToEye: it turns quad coordinates into range units. For
        // example, with E = 50, the quad point (0.5, 0) becomes (0.5, -1) and then (25, -50).
        return modelPoint.plus(0, -QuadRenderer.UNIT, 0).times(E, E, QuadRenderer.UNIT);
    }

    @Override
    public Vec3 modelToEye(Vec3 modelPoint) {
        float E = this.owner.getViewState().halfRange();
        // Model (range) units are divided by E and shifted up by UNIT, then passed through the
        // parent. For example, with E = 50, (25, -50) becomes (0.5, -1) and then (0.5, 0).
        Vec3 point = modelPoint.times(1 / E, 1 / E, QuadRenderer.UNIT).plus(0, QuadRenderer.UNIT, 0);
        JoglGroupNode p = this.getParent();
        return p != null ? p.modelToEye(point) : point;
    }

    @Override
    public Vec3 eyeToModel(Vec3 eyePoint) {
        float E = this.owner.getViewState().halfRange();
        JoglGroupNode p = this.getParent();
        // Applies the steps in the inverse order: the parent's transform first, then the local
        // shift and scale.
        Vec3 point = p != null ? p.eyeToModel(eyePoint) : eyePoint;
        return point.plus(0, -QuadRenderer.UNIT, 0).times(E, E, QuadRenderer.UNIT);
    }

    Vec3 pickModelPoint(Ray ray) {
        Vec3 e1 = new Vec3(0, QuadRenderer.UNIT, 0); // Model point at the plot origin
        Vec3 e2 = new Vec3(0, 0, QuadRenderer.UNIT); // The z direction is unit in model space
        // The plane passes through the plot origin in eye space
        Vec3 origin = this.modelToEye(toPlotSpace(e1));
        // The plane normal is the transformed z direction
        Vec3 normal = this.modelToEye(toPlotSpace(e1.plus(e2))).minus(origin);
        // Finding the intersection with the z = 0 plane
        Vec3 point = LinalgUtils.planeIntersection(ray, origin, normal.unit());
        // (-1, -1, -1) is returned when planeIntersection finds no intersection.
        if (point != null) {
            return this.eyeToModel(point);
        }
        return new Vec3(-1, -1, -1);
    }

}
