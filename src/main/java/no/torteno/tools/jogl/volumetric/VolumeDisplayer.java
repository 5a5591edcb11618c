package no.torteno.tools.jogl.volumetric;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.texture.Texture3DByte;

/**
 * A volume of ping samples in a fan of beams, drawn by a ping shader. The shader gets the 3D sample texture on
 * unit 0 ({@code texture3d}), the colour map on unit 1 ({@code colormap}), the school mask on unit 2
 * ({@code mask}), the fan's angles in radians ({@code startDepth}, {@code endDepth}, {@code startAngle},
 * {@code endAngle}), the range {@code scale} and the sample slices ({@code nz}, {@code zOffset}).
 */
public abstract class VolumeDisplayer extends BaseVolumeDisplayer {

	private Texture3DByte mask = new Texture3DByte();
	private volatile float[] angles = {0, 0, 0, 0};
	private volatile boolean interactive;

	protected VolumeDisplayer(String vertexSource, String fragmentSource) {
		super(vertexSource, fragmentSource);
	}

	public void setVolumeSchoolMask(Texture3DByte mask) {
		this.mask = mask;
		repaint();
	}

	/** Sets the fan's vertical (depth) and horizontal angle limits, in radians. */
	public void setAngles(float startDepth, float endDepth, float startAngle, float endAngle) {
		this.angles = new float[] {startDepth, endDepth, startAngle, endAngle};
		repaint();
	}

	/** Draws faster and coarser while the user moves the view. */
	public void setUserInteractiveMode(boolean interactive) {
		this.interactive = interactive;
		repaint();
	}

	public boolean isUserInteractiveMode() {
		return interactive;
	}

	@Override
	protected void initAllTextures(GL2 gl, List<JoglDisposable> disposables) {
		super.initAllTextures(gl, disposables);
		mask.init(gl, disposables);
	}

	/** Sets the ping shader's uniforms, binds the textures and puts the shader to use. */
	protected void beginShading(GL2 gl) {
		float[] a = angles;
		shader.addIntParam("texture3d", 0);
		shader.addIntParam("colormap", 1);
		shader.addIntParam("mask", 2);
		shader.addFloatParam("startDepth", a[0]);
		shader.addFloatParam("endDepth", a[1]);
		shader.addFloatParam("startAngle", a[2]);
		shader.addFloatParam("endAngle", a[3]);
		shader.addFloatParam("scale", getScaleFactor());
		shader.addIntParam("nz", texture3D.getActualZDim());
		shader.addIntParam("zOffset", texture3D.getZOffset());
		texture3D.bindTexture(gl, GL.GL_TEXTURE0);
		texture1D.bindTexture(gl, GL.GL_TEXTURE1);
		mask.bindTexture(gl, GL.GL_TEXTURE2);
		shader.use(gl);
	}

	protected void endShading(GL2 gl) {
		shader.release(gl);
		mask.releaseTexture(gl, GL.GL_TEXTURE2);
		texture1D.releaseTexture(gl, GL.GL_TEXTURE1);
		texture3D.releaseTexture(gl, GL.GL_TEXTURE0);
	}
}
