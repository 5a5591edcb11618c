/*
 * Draws the blind zone as an alpha-blended overlay. A quad is drawn with the shared ping vertex
 * shader and a blind-zone fragment shader. The fragment shader receives a range band from 0 to the
 * configured blind zone and the beam fan limits as uniforms. Uniforms are set again from the
 * layer's current view metrics on every draw, so only init has to run before the first draw.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.lsss.gui.VisualUtils;
import no.torteno.prombe.config.TransducerSettings;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.Shader;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.node.JoglOrthographicModule;
import no.torteno.tools.math.linalg.Vec3;

/**
 * A node for displaying the blind zone. It uses the same quad and coordinate frame as {@link PingImageNode}.
 */
final class BlindZoneNode extends JoglDisplayNode {

    private final BlindZoneLayer layer;

    private final TransducerSettings settings;

    private final Shader shader = new Shader();

    BlindZoneNode(BlindZoneLayer layer) {
        super();
        this.layer = layer;
        // Only the settings object is kept; blindZone is read on each draw, so a changed value
        // shows without rebuilding the node.
        this.settings = layer.getEngine().getTransferConfig();
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables) {
        String vert = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        String frag = ResourceUtils.getString("no/torteno/prombe/korona/resources/shaders/prombeBlindZone.frag");
        shader.init(gl, disposables, vert, frag);
    }

    private void setUniforms(PingMetrics metrics) {
        // E is half the displayed range. Scaling both axes by it maps the quad's unit coordinates
        // to range units, which is the frame the shader tests minR and maxR in.
        float E = metrics.halfRange();
        shader.addFloatParam("xscale", E);
        shader.addFloatParam("xoffset", 0.0f);
        shader.addFloatParam("yscale", E);
        shader.addFloatParam("yoffset", -1.0f); // Aligning the quad so the depth 0 is where the actual transducer is.

        shader.addFloatParam("minR", 0.0f);
        // The band runs from the transducer (0) out to the configured blind-zone range.
        shader.addFloatParam("maxR", this.settings.blindZone.getFloatValue());
        shader.addFloatParam("minTheta", VisualUtils.normalizeAngle(this.layer.getBeamAngles().getStart()));
        shader.addFloatParam("maxTheta", VisualUtils.normalizeAngle(this.layer.getBeamAngles().getEnd()));

        // Converting a pixel to a length, with an arbitrary factor for scaling the pointer size
        JoglOrthographicModule onm = this.layer.getContext().getOrthoModule();
        // Length in view units covered by 75 pixels: the vertical clip extent divided by the
        // viewport height gives the length of one pixel. For example, a clip height of 2 over 600
        // pixels gives 75 * 2 / 600 = 0.25.
        float delta = 75.0f * onm.getClippingPlanes().y().getSize() / onm.getHeight();
        shader.addFloatParam("delta", delta);
    }

    @Override
    protected void draw(GL2 gl) {
        PingMetrics metrics = this.layer.getViewState();
        setUniforms(metrics);
        // Blending is enabled only around this draw and disabled afterwards, so nodes drawn later
        // are not blended by accident.
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        shader.use(gl);
        // The quad's x extent follows metrics.scale(), while y and z stay at UNIT, the same as the
        // ping image quad.
        QuadRenderer.drawQuad(gl, new Vec3(metrics.scale(), QuadRenderer.UNIT, QuadRenderer.UNIT));
        shader.release(gl);
        gl.glDisable(GL.GL_BLEND);
    }

}
