package no.torteno.tools.jogl.volumetric;

import com.jogamp.opengl.GL2;

import no.torteno.tools.math.linalg.Vec3;

/**
 * Direct volume rendering: the volume is drawn as slices facing the eye, back to front, blended by the shader's
 * alpha; fewer slices while the user moves the view.
 */
public final class DVRDisplayer extends VolumeDisplayer {

	private static final int SLICES = 256;
	private static final int INTERACTIVE_SLICES = 64;

	public DVRDisplayer(String vertexSource, String fragmentSource) {
		super(vertexSource, fragmentSource);
	}

	@Override
	protected void doDisplay(GL2 gl) {
		Vec3 eye = mapModelToNoc(eyeToModel(Vec3.ZERO));
		if (eye.length() == 0) {
			return;
		}
		Vec3 towardsEye = eye.unit();
		float[] params = computeCornerParams(CUBE, Vec3.ZERO, towardsEye);
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (float p : params) {
			min = Math.min(min, p);
			max = Math.max(max, p);
		}
		int slices = isUserInteractiveMode() ? INTERACTIVE_SLICES : SLICES;
		float step = (max - min) / slices;
		beginShading(gl);
		// The slices are mostly transparent: they keep out of the depth buffer, so that what is drawn after shows
		gl.glDepthMask(false);
		for (int i = 0; i < slices; i++) {
			drawTexturedPolygons(new MarchingCube(min + (i + 0.5f) * step, CUBE, params).getPolys(), gl, Vec3.ZERO);
		}
		gl.glDepthMask(true);
		endShading(gl);
	}
}
