/*
 * Renders a 3D texture as a stack of translucent slices through a box. setCorners supplies the box
 * corners. Each draw projects the corners onto the direction from the box center to the eye,
 * builds marching-cube polygons at levels spaced evenly between the smallest and largest
 * projection, and draws every slice textured through the shader with alpha blending. The 3D
 * texture and the colormap must be set on the base class before drawing.
 */
package no.torteno.promus.lsss.morphology;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.Max;
import no.torteno.tools.Min;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.volumetric.BaseVolumeDisplayer;
import no.torteno.tools.jogl.volumetric.MarchingCube;
import no.torteno.tools.math.linalg.Vec3;

public final class ShaderVolumeDisplayer extends BaseVolumeDisplayer {
    /**
     * An empty array makes doDisplay return at once, so nothing renders until setCorners has run.
     */
    private Vec3[] corners = new Vec3[0];

    public ShaderVolumeDisplayer(
            String vert,
            String frag
    ) {
        super(vert, frag);
    }

    public void setCorners(
            Vec3[] corners) {
        this.corners = corners;
    }

    @Override
    protected void doDisplay(
            GL2 gl) {
        if (corners.length == 0) {
            return;
        }
        var unitZ = new Vec3(0,0,1);
        var eye = eyeToModel(unitZ);        
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        // corners[0] and corners[6] are treated as opposite corners. The scale is the reciprocal
        // of each extent, so a box 10 wide in x gets an xscale of 0.1.
        var diff = corners[6].minus(corners[0]);
        var scale = new Vec3(1/diff.x(), 1/diff.y(), 1/diff.z());
        var center = corners[0].plus(corners[6].minus(corners[0]).times(0.5f));
        // ray runs from the box center toward the eye, so the slices face the viewer.
        var ray = eye.minus(center).unit();
        var cornervals = computeCornerParams(
                this.corners, center, ray);
        var max = Max.of(cornervals, 0, cornervals.length-1);
        var min = Min.of(cornervals, 0, cornervals.length-1);
        float freq = 500;

        setShaderParams(corners[0], scale);
        bindTextures(gl);
        // The step is (max-min)/500, so the slice count does not depend on the box size. When max
        // equals min the loop does not run.
        for(float val = min; val < max; val += ((max - min)/freq)) {
            MarchingCube cubes = new MarchingCube(val, corners,
                    cornervals);
            drawTexturedPolygons(cubes.getPolys(), gl, Vec3.ZERO);
        }
        unbindTextures(gl);
        gl.glDisable(GL.GL_BLEND);
    }

    private void setShaderParams(
            Vec3 offset, Vec3 scale) {
        shader.addFloatParam("xscale", scale.x());        
        shader.addFloatParam("xoffset", -offset.x());
        shader.addFloatParam("yscale", scale.y());        
        shader.addFloatParam("yoffset", -offset.y());
        shader.addFloatParam("zscale", scale.z());        
        shader.addFloatParam("zoffset", -offset.z());
        shader.addIntParam("nz", texture3D.getActualZDim());
        // Sampler units 0 and 1 must match the GL_TEXTURE0 and GL_TEXTURE1 units that bindTextures
        // uses.
        shader.addIntParam("texture3d", 0);
        shader.addIntParam("colormap", 1);
    }

    private void bindTextures(GL2 gl) {
        texture3D.bindTexture(gl, GL.GL_TEXTURE0);
        texture1D.bindTexture(gl, GL.GL_TEXTURE1);
        shader.use(gl);
    }

    private void unbindTextures(GL2 gl) {
        // Textures are released in the reverse of their binding order.
        texture1D.releaseTexture(gl, GL.GL_TEXTURE1);
        texture3D.releaseTexture(gl, GL.GL_TEXTURE0);
        shader.release(gl);
    }

    @Override
    protected void initAllTextures(
            GL2 gl,
            List<JoglDisposable> disposables) {
        this.texture3D.init(gl, disposables);
        this.texture1D.init(gl, disposables);
    }

    @Override
    protected void draw(
            GL2 gl) {
        if (disabled) {
            return;
        }

        // Pushing and popping the matrix keeps any matrix change made in doDisplay away from later
        // nodes.
        gl.glPushMatrix();
        doDisplay(gl);
        gl.glPopMatrix();
    }
}
